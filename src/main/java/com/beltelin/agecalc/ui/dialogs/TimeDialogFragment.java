/*
 * Builds a time picker from the title and Calendar kept in the fragment's arguments, in the
 * device's 12- or 24-hour mode. When a time is set, a copy of that Calendar gets the new hour and
 * minute, keeps its date and seconds, and goes to the listener if one is set.
 */
package com.beltelin.agecalc.ui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.beltelin.agecalc.interfaces.TimeDialogFragmentListener;

import java.util.Calendar;

/**
 * A time picker that starts at the given Calendar and hands the chosen time to its listener.
 */
public class TimeDialogFragment extends PickerDialogFragment implements TimePickerDialog.OnTimeSetListener {

	private TimeDialogFragmentListener mListener;

	public static TimeDialogFragment newInstance(Context context, int titleRes, Calendar calendar) {
		return withArguments(new TimeDialogFragment(), context, titleRes, calendar);
	}

	public void setTimeDialogFragmentListener(TimeDialogFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = getCalendar();
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), this,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
		dialog.setTitle(getTitle());
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar cal = getCalendar();
		// The picker reports 0 to 23 in either mode, e.g. 14 for 2 PM, so HOUR_OF_DAY is set
		// rather than HOUR.
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		if (mListener != null) {
			mListener.timeDialogFragmentDateSet(cal);
		}
	}
}

/*
 * Builds a date picker from the title and Calendar kept in the fragment's arguments. When a date
 * is set, a copy of that Calendar gets the new year, month and day, keeps its time of day, and
 * goes to the listener. The listener is a field, not an argument, so it must be set on the
 * instance.
 */
package com.beltelin.agecalc.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.beltelin.agecalc.interfaces.DateDialogFragmentListener;

import java.util.Calendar;

/**
 * A date picker that starts at the given Calendar and hands the chosen date to its listener.
 */
public class DateDialogFragment extends PickerDialogFragment implements DatePickerDialog.OnDateSetListener {

	private DateDialogFragmentListener mListener;

	public static DateDialogFragment newInstance(Context context, int titleRes, Calendar calendar) {
		return withArguments(new DateDialogFragment(), context, titleRes, calendar);
	}

	public void setDateDialogFragmentListener(DateDialogFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = getCalendar();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(getTitle());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar cal = getCalendar();
		cal.set(year, month, day);
		// Without a listener the chosen date is dropped.
		if (mListener != null) {
			mListener.dateDialogFragmentDateSet(cal);
		}
	}
}

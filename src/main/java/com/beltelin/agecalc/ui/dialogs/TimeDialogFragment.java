package com.beltelin.agecalc.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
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
public class TimeDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	private static final String ARG_TITLE = "title";
	private static final String ARG_CALENDAR = "calendar";

	private TimeDialogFragmentListener mListener;

	public static TimeDialogFragment newInstance(Context context, int titleRes, Calendar calendar) {
		TimeDialogFragment fragment = new TimeDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, context.getString(titleRes));
		args.putSerializable(ARG_CALENDAR, calendar);
		fragment.setArguments(args);
		return fragment;
	}

	public void setTimeDialogFragmentListener(TimeDialogFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = (Calendar) getArguments().getSerializable(ARG_CALENDAR);
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), this,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
		dialog.setTitle(getArguments().getString(ARG_TITLE));
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar cal = (Calendar) ((Calendar) getArguments().getSerializable(ARG_CALENDAR)).clone();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		if (mListener != null) {
			mListener.timeDialogFragmentDateSet(cal);
		}
	}
}

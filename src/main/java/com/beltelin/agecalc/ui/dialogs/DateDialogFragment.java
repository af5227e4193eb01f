package com.beltelin.agecalc.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.beltelin.agecalc.interfaces.DateDialogFragmentListener;

import java.util.Calendar;

/**
 * A date picker that starts at the given Calendar and hands the chosen date to its listener.
 */
public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private static final String ARG_TITLE = "title";
	private static final String ARG_CALENDAR = "calendar";

	private DateDialogFragmentListener mListener;

	public static DateDialogFragment newInstance(Context context, int titleRes, Calendar calendar) {
		DateDialogFragment fragment = new DateDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, context.getString(titleRes));
		args.putSerializable(ARG_CALENDAR, calendar);
		fragment.setArguments(args);
		return fragment;
	}

	public void setDateDialogFragmentListener(DateDialogFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = (Calendar) getArguments().getSerializable(ARG_CALENDAR);
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(getArguments().getString(ARG_TITLE));
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar cal = (Calendar) ((Calendar) getArguments().getSerializable(ARG_CALENDAR)).clone();
		cal.set(year, month, day);
		if (mListener != null) {
			mListener.dateDialogFragmentDateSet(cal);
		}
	}
}

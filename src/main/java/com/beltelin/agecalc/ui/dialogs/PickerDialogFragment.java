package com.beltelin.agecalc.ui.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;

/**
 * The arguments that the date and time pickers share: their title and the Calendar they start at.
 */
abstract class PickerDialogFragment extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_CALENDAR = "calendar";

	static <T extends PickerDialogFragment> T withArguments(T fragment, Context context, int titleRes,
			Calendar calendar) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, context.getString(titleRes));
		args.putSerializable(ARG_CALENDAR, calendar);
		fragment.setArguments(args);
		return fragment;
	}

	String getTitle() {
		return getArguments().getString(ARG_TITLE);
	}

	/**
	 * A copy of the Calendar the picker starts at.
	 */
	Calendar getCalendar() {
		return (Calendar) ((Calendar) getArguments().getSerializable(ARG_CALENDAR)).clone();
	}
}

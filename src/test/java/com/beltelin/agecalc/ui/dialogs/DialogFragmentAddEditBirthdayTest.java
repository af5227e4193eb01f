/*
 * Tests the dialog that adds a birthday, opened from the facts screen's menu. fill acts as a user
 * would: it types the name, opens and confirms the date picker and then the time picker, and
 * returns the save button for the test to click. The first test checks the stored row, that the
 * first birthday becomes main and the next does not, and that facts open for the new id. The
 * second test checks the names and moments the dialog refuses.
 */
package com.beltelin.agecalc.ui.dialogs;

import static com.beltelin.agecalc.TestData.column;
import static com.beltelin.agecalc.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltelin.agecalc.R;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.ui.Activity_Birthday_Facts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentAddEditBirthdayTest {

	@Test
	public void addedBirthdaysAreStoredTheFirstAsMainAndTheirFactsOpen() throws Exception {
		Activity_Birthday_Facts activity = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get();
		// Saving starts the facts screen for the id of the new row.
		fill(activity, openAddDialog(activity), "Ann", 1990, Calendar.APRIL, 14, 10, 30).performClick();
		Intent facts = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_Birthday_Facts.class.getName(), facts.getComponent().getClassName());
		assertEquals(column(AgeCalcContract.Birthdays.CONTENT_URI, "_id", null),
				"" + facts.getLongExtra(DialogFragmentAddEditBirthday.InitBundle.BIRTHDAY_ID, 0));
		// B_month keeps the Calendar month, so April is stored as 3, not 4.
		assertEquals("Ann 1 1990 3 14 10 30",
				column(AgeCalcContract.Birthdays.CONTENT_URI, "B_name||' '||B_main||' '||B_year||' '||B_month||' '||B_day||' '||B_hour||' '||B_minute", null));

		fill(activity, openAddDialog(activity), "Bob", 1985, Calendar.DECEMBER, 25, 14, 5).performClick();
		// Only the first birthday stored becomes main; Bob is stored with 0.
		assertEquals("Ann 1,Bob 0", column(AgeCalcContract.Birthdays.CONTENT_URI, "B_name||' '||B_main", null));
	}

	@Test
	public void emptyNamesOtherCharactersAndFutureMomentsAreRefused() throws Exception {
		Activity_Birthday_Facts activity = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get();
		View dialog = openAddDialog(activity);
		fill(activity, dialog, "", 1990, Calendar.APRIL, 14, 10, 30).performClick();
		// An empty name stores nothing, so the table stays empty.
		assertEquals("", column(AgeCalcContract.Birthdays.CONTENT_URI, "_id", null));

		EditText name = (EditText) dialog.findViewById(R.id.edittextBirthdayName);
		// The name field filters what is typed: text with a hyphen is dropped entirely, while
		// letters, spaces and digits are kept.
		name.setText("Ann-Marie");
		assertEquals("", name.getText().toString());
		name.setText("Ann Marie 2");
		assertEquals("Ann Marie 2", name.getText().toString());

		// A moment one day ahead is in the future. It is refused with a toast, nothing is stored,
		// and no screen is started.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		fill(activity, dialog, "Ann", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0).performClick();
		assertEquals(activity.getString(R.string.error_future_birthday), ShadowToast.getTextOfLatestToast());
		assertEquals("", column(AgeCalcContract.Birthdays.CONTENT_URI, "_id", null));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static View openAddDialog(Activity_Birthday_Facts activity) throws Exception {
		// Taps the action bar's add item. idle(0) lets the dialog fragment commit before it is
		// looked up.
		shadowOf(activity).clickMenuItem(R.id.menu_action_add_birthday);
		idle(0);
		return activity.getFragmentManager().findFragmentByTag("addbirthdaydialog").getView();
	}

	/**
	 * Types the name and picks the date and time as a person does; returns the save button.
	 */
	static View fill(Activity activity, View dialog, String name, int year, int month, int day,
			int hour, int minute) throws Exception {
		((TextView) dialog.findViewById(R.id.edittextBirthdayName)).setText(name);
		dialog.findViewById(R.id.dateText).performClick();
		idle(0);
		// Both pickers use the same tag, so the date picker must be confirmed before the time
		// picker is looked up.
		DatePickerDialog date = (DatePickerDialog) ((DateDialogFragment) activity.getFragmentManager()
				.findFragmentByTag("date picker dialog fragment")).getDialog();
		// The month is zero-based, as in Calendar.
		date.updateDate(year, month, day);
		// The positive button hands the picked date to the dialog; idle(0) lets the picker close.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		dialog.findViewById(R.id.timeText).performClick();
		idle(0);
		TimePickerDialog time = (TimePickerDialog) ((TimeDialogFragment) activity.getFragmentManager()
				.findFragmentByTag("date picker dialog fragment")).getDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		return dialog.findViewById(R.id.buttonPositive);
	}
}

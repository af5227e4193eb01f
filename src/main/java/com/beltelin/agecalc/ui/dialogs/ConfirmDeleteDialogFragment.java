/*
 * Asks the user to confirm deleting one birthday row, identified by the id given to newInstance.
 * showDeleteBirthdayDialog replaces any dialog under the same tag, and onCreate reads the id and
 * picks a style from the current theme. onCreateDialog queries the row for its name and main flag.
 * A main birthday only gets an explanatory message. Any other birthday gets a delete button that
 * removes the row through the content resolver on a new thread while a progress dialog shows.
 */
package com.beltelin.agecalc.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import com.beltelin.agecalc.R;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.provider.AgeCalcQueries;
import com.beltelin.agecalc.ui.AgeCalcPreferences;

/**
 * Dialog that confirms deleting a birthday.
 */

public class ConfirmDeleteDialogFragment extends DialogFragment
{
	/**
	 * Stays 0 when there are no arguments; the same value feeds both the query and the delete.
	 */
	private long id = 0;

	public interface InitBundle
	{
		String	BIRTHDAY_ID	= "BIRTHDAY_ID";
	}

	public static ConfirmDeleteDialogFragment newInstance(long id)
	{
		ConfirmDeleteDialogFragment fragment = new ConfirmDeleteDialogFragment();
		Bundle args = new Bundle();
		args.putLong(InitBundle.BIRTHDAY_ID, id);
		fragment.setArguments(args);
		return fragment;
	}

	public static void showDeleteBirthdayDialog(FragmentManager fm, long id)
	{
		final FragmentTransaction ft = fm.beginTransaction();

		// Remove a dialog that is already showing
		final Fragment prev = fm.findFragmentByTag("deletebirthdaydialog");
		if (prev != null)
		{
			ft.remove(prev);
		}

		// Because the transaction is on the back stack, Back reverses it, dismissing this dialog
		// and re-adding any dialog removed above.
		ft.addToBackStack(null);
		final DialogFragment newFragment = ConfirmDeleteDialogFragment.newInstance(id);
		// show adds the fragment under the tag and commits ft, so the removal and the add take
		// effect together.
		newFragment.show(ft, "deletebirthdaydialog");
	}

	public ConfirmDeleteDialogFragment()
	{
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			id = getArguments().getLong(InitBundle.BIRTHDAY_ID);
		}

		// Pick the dialog style matching the current theme
		if (AgeCalcPreferences.THEME == R.style.Theme_AgeCalc_DarkBlue)
		{
			// A theme of 0 leaves the dialog on its default theme when the dark blue app theme is
			// active.
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		}
		else if (AgeCalcPreferences.THEME == R.style.Theme_AgeCalc_Light)
		{
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AgeCalc_Light_Dialog);
		}
		else
		{
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AgeCalc_Dialog);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		getArguments().getString("id");
		String name = "";
		boolean isMainBirthday = false;

		// The id is concatenated into the selection with no sort order; the returned cursor may be
		// null, which the check below handles.
		Cursor c = getActivity().getContentResolver().query(
																AgeCalcContract.Birthdays.CONTENT_URI,
																AgeCalcQueries.BirthdaysQuery.PROJECTION,
																"_id=" + this.id,
																null,
																null);

		if (c != null)
		{
			// Only the first row is read; if none matches, name stays "" and isMainBirthday stays
			// false, so the delete prompt is offered with an empty name.
			if (c.moveToNext())
			{
				// Any nonzero value in the main column counts as the main birthday.
				if (c.getInt(AgeCalcQueries.BirthdaysQuery.B_main) != 0)
				{
					isMainBirthday = true;
				}
				else
				{
					isMainBirthday = false;
				}
				name = c.getString(AgeCalcQueries.BirthdaysQuery.B_name);
			}
			c.close();
		}

		// The negative button has a null listener, so pressing it just dismisses the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setNegativeButton(
																								getString(R.string.dont_delete_birthday),
																								null);

		// A main birthday gets no positive button, so it cannot be deleted from this dialog.
		if (isMainBirthday)
		{
			dialog.setMessage(getString(R.string.cant_delete_birthday, name));
		}
		else
		{
			dialog.setMessage(
								getString(R.string.confirm_delete, name))
					.setPositiveButton(
										getString(R.string.delete_birthday),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{

												// Delete on a background thread while a progress dialog shows
												final ProgressDialog progress = new ProgressDialog(getActivity());
												progress.setCancelable(false);
												progress.show();
												// The delete runs off the main thread so the content
												// resolver call does not block the UI. The resolver is
												// taken here: once the dialog is dismissed the fragment
												// is detached and getActivity() returns null.
												final ContentResolver resolver = getActivity().getContentResolver();
												new Thread(new Runnable()
												{
													@Override
													public void run()
													{
														// The id is bound as a string selection argument;
														// for example, 42 becomes "42".
														resolver.delete(
																									AgeCalcContract.Birthdays.CONTENT_URI,
																									"_id = ? ",
																									new String[]
																									{ "" + id });
														// The progress dialog is dismissed once delete
														// returns, whatever number of rows it removed.
														progress.dismiss();
													}
												}).start();
											}
										});

		}
		// Everything set on the builder above is applied here, and the resulting AlertDialog
		// becomes the fragment's dialog.
		return dialog.create();
	}
}

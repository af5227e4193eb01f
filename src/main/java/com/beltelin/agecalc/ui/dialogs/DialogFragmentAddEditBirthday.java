/*
 * Shows a dialog that creates a birthday row or edits an existing one through the app's content
 * provider, then opens the birthday facts screen for that row. A caller goes through
 * showAddEditBirthdayDialog or newInstance with a birthday id. onCreate reads the id back from the
 * arguments, and when it differs from Constants.NEW_BIRTHDAY, onCreateView loads that row and
 * pre-fills the name, date and time. The date and time pickers write into the shared
 * enteredBirthday object and set the isSetDate and isSetTime flags. The save button needs both
 * flags, a non-empty name and a moment that is not in the future before it inserts with a
 * time-based id or updates by id, starts the facts activity and dismisses.
 */
package com.beltelin.agecalc.ui.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.Constants;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.dataliberation.model.Birthday;
import com.beltelin.agecalc.interfaces.DateDialogFragmentListener;
import com.beltelin.agecalc.interfaces.TimeDialogFragmentListener;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.provider.AgeCalcQueries;
import com.beltelin.agecalc.ui.Activity_Birthday_Facts;
import com.beltelin.agecalc.ui.AgeCalcPreferences;
import com.beltelin.agecalc.util.Utils;

import java.util.Calendar;

/**
 * Dialog used for adding or editing birthday entry
 */
public class DialogFragmentAddEditBirthday extends DialogFragment {
    private static final String BIRTHDAY_ID = "birthdayID";
    private static final String TAG = DialogFragmentAddEditBirthday.class
            .getSimpleName();
    /**
     * Row id being edited, or Constants.NEW_BIRTHDAY for an add; it stays 0 if the fragment was
     * created without arguments.
     */
    long id;
    /**
     * Both flags start false, so a new birthday cannot be saved until the user has picked a date
     * and a time; edit mode sets both to true after pre-filling.
     */
    boolean isSetDate = false;
    boolean isSetTime = false;
    private static final Object BUNDLE_BIRTHDAY_QUALIFIER = "=";
    /**
     * The same key names the fragment argument and the intent extra handed to
     * Activity_Birthday_Facts.
     */
    public interface InitBundle {
        String BIRTHDAY_ID = "BIRTHDAY_ID";
    }

    public DialogFragmentAddEditBirthday() {
    }

    /**
     * Putting the id in the arguments Bundle lets onCreate read it again when the system recreates
     * the fragment, which a constructor parameter would not allow.
     */
    public static DialogFragmentAddEditBirthday newInstance(long birthdayID) {
        DialogFragmentAddEditBirthday f = new DialogFragmentAddEditBirthday();

        Bundle args = new Bundle();
        args.putLong(InitBundle.BIRTHDAY_ID, birthdayID);
        f.setArguments(args);

        return f;
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * copy is on screen. addToBackStack lets Back pop it, and show commits the transaction.
     */
    public static void showAddEditBirthdayDialog(FragmentManager fm, long id) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("addbirthdaydialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragmentAddEditBirthday mDialog = newInstance(id);
        mDialog.show(ft, "addbirthdaydialog");
    }

    private EditText mBirthdayName;
    /**
     * Single mutable birthday shared by the edit-mode loader, both picker callbacks and the save
     * handler; each picker also reads it to seed its initial value.
     */
    private Birthday enteredBirthday = new Birthday(2000, 0, 1, 0, 0, 0);

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The id must be read here, before onCreateView, because the view code branches on it.
        if (getArguments() != null) {
            id = getArguments().getLong(InitBundle.BIRTHDAY_ID);
        }
        // Dialog style follows the app theme chosen in AgeCalcPreferences; a theme argument of 0
        // lets DialogFragment pick its default dialog theme.
        if (AgeCalcPreferences.THEME == R.style.Theme_AgeCalc_DarkBlue) {
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        } else if (AgeCalcPreferences.THEME == R.style.Theme_AgeCalc_Light) {
            setStyle(DialogFragment.STYLE_NO_TITLE,
                    R.style.Theme_AgeCalc_Light_Dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AgeCalc_Dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not applied;
        // DialogFragment attaches the returned view itself.
        View layout = inflator.inflate(R.layout.layout_dialog_add_birthday,
                null);
        final TextView tv_dateText = (TextView) layout
                .findViewById(R.id.dateText);
        final TextView tv_timeText = (TextView) layout
                .findViewById(R.id.timeText);
        mBirthdayName = (EditText) layout
                .findViewById(R.id.edittextBirthdayName);

        if (id != Constants.NEW_BIRTHDAY) {
            TextView dialogTitle = (TextView) layout
                    .findViewById(R.id.textviewAddBirthdaydialogTitle);
            dialogTitle.setText(getString(R.string.birthday_update));
            ContentResolver cr = getActivity().getContentResolver();
            // Selects the single row whose _id matches; the id is a long, so the selection string
            // holds only digits and an optional sign.
            Cursor editBirthday = cr.query(AgeCalcContract.Birthdays.CONTENT_URI,
                    AgeCalcQueries.BirthdaysQuery.PROJECTION,
                    "_id=" + id, null, null);
            // With no cursor or no matching row, enteredBirthday keeps the default from its field
            // initialiser, and the fields below show that instead.
            int count = ((editBirthday != null) ? editBirthday.getCount() : 0);
            if (count > 0 && editBirthday != null && editBirthday.moveToNext()) {
                enteredBirthday = new Birthday(editBirthday.getLong(AgeCalcQueries.BirthdaysQuery.B_id),
                        editBirthday.getString(AgeCalcQueries.BirthdaysQuery.B_name),
                        editBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_main),
                        editBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_widget),
                        editBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_year),
                        editBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_month),
                        editBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_day),
                        editBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_hour),
                        editBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_minute),
                        0);
            }
            // The cursor is closed right after copying its values into enteredBirthday, since
            // nothing later reads it.
            if (editBirthday != null) {
                editBirthday.close();
            }
            mBirthdayName.setText(enteredBirthday.getName());
            // Day is zero-padded to two digits and followed by the month string and year; day 5 of
            // year 1990 gives "05 <month>, 1990".
            String month_day = (enteredBirthday.getDay() < 10) ? "0"
                    + enteredBirthday.getDay() : ""
                    + enteredBirthday.getDay();
            month_day += (" " + enteredBirthday.getMonthString());
            String y = ", " + enteredBirthday.getYear();
            month_day += y;
            tv_dateText.setText(month_day);
            // Marks the loaded date and time as already set, so an unchanged edit can still be
            // saved.
            isSetDate = true;
            String am_pm;
            // AM for hours 0 to 11 and PM for 12 to 23 of the 24-hour value.
            if (enteredBirthday.getHour() < 12) {
                am_pm = "AM";
            } else {
                am_pm = "PM";
            }
            // The hour is on the 12-hour clock before the AM/PM suffix, so 14:05 shows as "02:05
            // PM", 0:07 as "12:07 AM" and 9:07 as "09:07 AM".
            String hour = (enteredBirthday.getHour12() < 10) ? "0"
                    + enteredBirthday.getHour12() : ""
                    + enteredBirthday.getHour12();
            String minute = (enteredBirthday.getMinute() < 10) ? "0"
                    + enteredBirthday.getMinute() : ""
                    + enteredBirthday.getMinute();
            hour = hour + ":" + minute + " " + am_pm;
            tv_timeText.setText(hour);
            isSetTime = true;
        }
        // Restricts typed or pasted name input to letters, digits and whitespace; see
        // CharAndDigitInputFilter.
        mBirthdayName.setFilters(new InputFilter[] { new CharAndDigitInputFilter() });
        tv_dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the birthday's current date; its callback copies year,
                // zero-based month and day back into enteredBirthday and redraws the label in the
                // same padded format as edit mode.
                DateDialogFragment ddf = DateDialogFragment.newInstance(
                        getActivity(), R.string.add_birthday,
                        enteredBirthday.getInstance());
                ddf.setDateDialogFragmentListener(new DateDialogFragmentListener() {
                    @Override
                    public void dateDialogFragmentDateSet(Calendar date) {
                        enteredBirthday.setYear(date.get(Calendar.YEAR));
                        enteredBirthday.setMonth(date.get(Calendar.MONTH));
                        enteredBirthday
                                .setDay(date.get(Calendar.DAY_OF_MONTH));
                        String month_day = (enteredBirthday.getDay() < 10) ? "0"
                                + enteredBirthday.getDay() : ""
                                + enteredBirthday.getDay();
                        month_day += (" " + enteredBirthday.getMonthString());
                        String y = ", " + enteredBirthday.getYear();
                        month_day += y;
                        tv_dateText.setText(month_day);
                        isSetDate = true;
                    }
                });
                ddf.show(getFragmentManager(), "date picker dialog fragment");
            }
        });
        tv_timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Time picker seeded from enteredBirthday; the callback stores the 24-hour hour
                // and minute and clears seconds, so a saved birthday never keeps a seconds value.
                TimeDialogFragment ddf = TimeDialogFragment.newInstance(getActivity(),
                        R.string.add_birthtime, enteredBirthday.getInstance());
                ddf.setTimeDialogFragmentListener(new TimeDialogFragmentListener() {
                    @Override
                    public void timeDialogFragmentDateSet(Calendar date) {
                        enteredBirthday.setHour(date
                                .get(Calendar.HOUR_OF_DAY));
                        enteredBirthday.setMinute(date
                                .get(Calendar.MINUTE));
                        enteredBirthday.setSecond(0);
                        String am_pm;
                        // The suffix comes from the picker's Calendar.AM_PM field, while the hour
                        // digits come from enteredBirthday.getHour12().
                        if (date.get(Calendar.AM_PM) == Calendar.AM) {
                            am_pm = "AM";
                        } else {
                            am_pm = "PM";
                        }
                        String hour = (enteredBirthday.getHour12() < 10) ? "0"
                                + enteredBirthday.getHour12() : ""
                                + enteredBirthday.getHour12();
                        String minute = (enteredBirthday.getMinute() < 10) ? "0"
                                + enteredBirthday.getMinute() : ""
                                + enteredBirthday.getMinute();
                        hour = hour + ":" + minute + " " + am_pm;
                        tv_timeText.setText(hour);
                        isSetTime = true;
                    }
                });
                ddf.show(getFragmentManager(), "date picker dialog fragment");
            }
        });
        Button buttonNegative = (Button) layout.findViewById(R.id.buttonNegative);
        buttonNegative.setText(android.R.string.cancel);
        // Cancel only dismisses; nothing is written, and enteredBirthday changes are lost along
        // with the fragment.
        buttonNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button buttonPositive = (Button) layout.findViewById(R.id.buttonPositive);
        // The positive button label matches the mode, either update or add.
        if (id != Constants.NEW_BIRTHDAY) {
            buttonPositive.setText(R.string.birthday_update);
        } else {
            buttonPositive.setText(R.string.add_birthday);
        }
        buttonPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the name is empty or either flag is unset, the click does nothing and shows
                // no message.
                if (mBirthdayName.getText().length() != 0 && isSetDate && isSetTime) {
                    // Compares epoch milliseconds of the birthday against now, so a birth later
                    // today is also rejected with a toast.
                    if (enteredBirthday.getCal().getTime().getTime() > Calendar.getInstance().getTime().getTime()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_future_birthday), Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.trackDataPoint(getActivity(),
                                Analytics.ACTIONS.CENSUS,
                                Analytics.LABELS.BIRTH_YEAR,
                                "" + enteredBirthday.getYear());
                        // Month is sent plus one because the stored month comes from
                        // Calendar.MONTH, which is zero-based; March is stored as 2 and reported
                        // as "3".
                        Utils.trackDataPoint(getActivity(),
                                Analytics.ACTIONS.CENSUS,
                                Analytics.LABELS.BIRTH_MONTH,
                                "" + (enteredBirthday.getMonth() + 1));
                        Utils.trackDataPoint(getActivity(),
                                Analytics.ACTIONS.CENSUS,
                                Analytics.LABELS.BIRTH_DAY,
                                "" + enteredBirthday.getDay());
                        Utils.trackBirthPoint(
                                getActivity(),
                                Analytics.LABELS.BIRTHS_ALL,
                                enteredBirthday.getYear() + ", "
                                        + enteredBirthday.getMonthString() + " "
                                        + enteredBirthday.getDay());
                        Utils.trackBirthPoint(
                                getActivity(),
                                Analytics.LABELS.BIRTHS_MONTHDAY,
                                enteredBirthday.getMonthString() + ", "
                                        + enteredBirthday.getDay());
                        // The widget flag is reset to 0 on every save, both insert and update.
                        enteredBirthday.setWidget(0);
                        String birthdayName = mBirthdayName.getText().toString();
                        ContentValues values = new ContentValues();
                        long birthdayID = id;
                        // NEW_BIRTHDAY chooses the insert path; any other id updates that row.
                        if (birthdayID == Constants.NEW_BIRTHDAY) {
                            Cursor dispBirthday = getActivity().getContentResolver()
                                    .query(AgeCalcContract.Birthdays.CONTENT_URI,
                                            AgeCalcQueries.BirthdaysQuery.PROJECTION,
                                            null, null, null);
                            // This count-based value only decides the main flag: with an empty
                            // table the count is 0, so the value is 1 and the birthday becomes
                            // main. The row's real id is assigned below.
                            birthdayID = dispBirthday.getCount() + 1;
                            dispBirthday.close();
                            // The first birthday added becomes the main one
                            if (1 == birthdayID) {
                                enteredBirthday.setMain(1);
                            } else {
                                enteredBirthday.setMain(0);
                            }
                            // The new row's _id is the current time in milliseconds, and the same
                            // value is passed to the facts activity so it opens the birthday just
                            // inserted.
                            long genBirthdayID = Calendar.getInstance().getTimeInMillis();
                            values.put("_id",
                                    genBirthdayID);
                            values.put("B_name", birthdayName);
                            values.put("B_main",
                                    enteredBirthday.getMain());
                            values.put("B_widget",
                                    enteredBirthday.getWidget());
                            values.put("B_year",
                                    enteredBirthday.getYear());
                            values.put("B_month",
                                    enteredBirthday.getMonth());
                            values.put("B_day",
                                    enteredBirthday.getDay());
                            values.put("B_hour",
                                    enteredBirthday.getHour());
                            values.put("B_minute",
                                    enteredBirthday.getMinute());
                            values.put("B_second",
                                    enteredBirthday.getSecond());
                            getActivity().getContentResolver().insert(
                                    AgeCalcContract.Birthdays.CONTENT_URI,
                                    values);
                            // The table is queried again after the insert so the reported usage
                            // figure includes the new birthday.
                            dispBirthday = getActivity().getContentResolver()
                                    .query(AgeCalcContract.Birthdays.CONTENT_URI,
                                            AgeCalcQueries.BirthdaysQuery.PROJECTION,
                                            null, null, null);
                            Utils.trackDataPoint(
                                    getActivity(),
                                    Analytics.ACTIONS.USAGE,
                                    Analytics.LABELS.BIRTHS_COUNT,
                                    ""+dispBirthday.getCount());
                            dispBirthday.close();
                            Intent intent = new Intent(getActivity(),
                                    Activity_Birthday_Facts.class);
                            intent.putExtra(InitBundle.BIRTHDAY_ID,
                                    genBirthdayID);
                            // With CLEAR_TOP, an Activity_Birthday_Facts already in the task is
                            // brought forward and the activities above it are finished, instead of
                            // stacking another copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // The dialog is dismissed only after the activity start has been
                            // requested, while getActivity() is still attached.
                            dismiss();
                        } else {
                            // The update writes every column, including _id with its unchanged
                            // value, and keeps the main flag that was loaded from the row.
                            values.put("_id", birthdayID);
                            values.put("B_name", birthdayName);
                            values.put("B_main",
                                    enteredBirthday.getMain());
                            values.put("B_widget",
                                    enteredBirthday.getWidget());
                            values.put("B_year",
                                    enteredBirthday.getYear());
                            values.put("B_month",
                                    enteredBirthday.getMonth());
                            values.put("B_day",
                                    enteredBirthday.getDay());
                            values.put("B_hour",
                                    enteredBirthday.getHour());
                            values.put("B_minute",
                                    enteredBirthday.getMinute());
                            values.put("B_second",
                                    enteredBirthday.getSecond());
                            // The row is addressed by appending the id to the content URI, so no
                            // selection string is passed.
                            Uri uri = ContentUris.withAppendedId(
                                    AgeCalcContract.Birthdays.CONTENT_URI,
                                    birthdayID);
                            getActivity().getContentResolver().update(uri, values, null, null);
                            Intent intent = new Intent(getActivity(), Activity_Birthday_Facts.class);
                            intent.putExtra(InitBundle.BIRTHDAY_ID, birthdayID);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dismiss();
                        }
                    }
                }
            }
        });
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Checks every character of the inserted range source[start, end): a single
     * letter-digit-whitespace violation returns an empty string, which drops the whole insertion,
     * for example a paste of "Ann!" adds nothing. Returning null accepts the input as is.
     */
    public static class CharAndDigitInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) &&
                        !Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    }
}

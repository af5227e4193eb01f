/*
 * Counts down to a birthday's next anniversary and to the next whole thousand days of age. The
 * BIRTHDAY_ID argument picks the birthday; Constants.BIRTHDAYID_NOT_SET shows an add-birthday view
 * instead. Otherwise onCreateView builds MileStones and a ViewHolder and sets isDateSet. onStart
 * then starts a one-second Timer whose task recomputes on the timer thread under the MileStones
 * lock. The task posts to a main-thread Handler, which shows the values under the same lock.
 * onStop cancels the timer, and isStatsRunning keeps a second timer from starting.
 */
package com.beltelin.agecalc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.Constants;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.dataliberation.model.Birthday;
import com.beltelin.agecalc.ui.dialogs.DialogFragmentAddEditBirthday;
import com.beltelin.agecalc.util.Utils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Milestones extends Fragment {

    private static final String TAG = "Fragment_Milestones";

    ViewHolder milestonesview;
    Timer updateStatsTimer;
    /**
     * isDateSet becomes true only when a real birthday was loaded, so onStart starts no timer for
     * the add-birthday view.
     */
    boolean isStatsRunning = false;
    boolean isDateSet = false;

    /**
     * Placeholder dated now until onCreateView replaces it; its name is what showMileStones and
     * updateLineOne print.
     */
    Birthday birthday = new Birthday(Calendar.getInstance());

    MileStones milestones;


    public static Fragment_Milestones newInstance(long BIRTHDAY_ID) {
        Fragment_Milestones fragment = new Fragment_Milestones();
        Bundle args = new Bundle();
        args.putLong(InitBundle.BIRTHDAY_ID, BIRTHDAY_ID);
        fragment.setArguments(args);
        return fragment;
    }

    private long birthdayID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments birthdayID keeps its default of 0.
        if (getArguments() != null) {
            birthdayID = getArguments().getLong(InitBundle.BIRTHDAY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v_stats_fragment;
        if (birthdayID == Constants.BIRTHDAYID_NOT_SET) {
            // No birthday given: show the view for adding one

            v_stats_fragment = inflater.inflate(R.layout.layout_common_add_birthday, container, false);

            v_stats_fragment.findViewById(R.id.emptyViewBirthdays).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the add/edit dialog in new-birthday mode on the activity's framework
                    // FragmentManager.
                    DialogFragmentAddEditBirthday.showAddEditBirthdayDialog(getActivity().getFragmentManager(), Constants.NEW_BIRTHDAY);
                }
            });

        } else {
            v_stats_fragment = inflater.inflate(R.layout.layout_fragment_milestones, container, false);

            // Wraps the result of Utils.getBirthday in the Birthday copy constructor.
            birthday = new Birthday(Utils.getBirthday(getActivity(), birthdayID));
            milestones = new MileStones(birthday);
            milestonesview = new ViewHolder(v_stats_fragment);
            isDateSet = true;

        }

        return v_stats_fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isStatsRunning && isDateSet) {
            isStatsRunning = true;
            updateLineOne();
            updateStatsTimer = new Timer();
            // Delay 0 gives a first tick at once. The Handler is created here on the main thread,
            // so its posts run on the UI looper.
            updateStatsTimer.scheduleAtFixedRate(new UpdateMilestonesTask(new Handler()), 0, Constants.ONE_SECOND);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.trackDataPoint(getActivity(), Analytics.ACTIONS.USAGE, Analytics.ACTIONS.USAGE, Analytics.LABELS.MILESTONES);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (isStatsRunning) {
            isStatsRunning = false;
            // A cancelled Timer cannot be reused, which is why onStart creates a new one each
            // time; purge drops the cancelled task from its queue.
            updateStatsTimer.cancel();
            updateStatsTimer.purge();
        }
    }

    /**
     * Fields are written by getMileStones on the timer thread and read by showMileStones on the UI
     * thread; both hold this instance's lock.
     */
    private class MileStones {

        private Birthday enteredBirthday;
        private Birthday nextBirthday; //Next birthday adjusted to latest
        private Birthday milestoneBirthday;
        private long total_days;
        private long milestone_day;
        private long milestone_day_next_days;
        private long milestone_day_next_hour;
        private long milestone_day_next_minute;
        private long milestone_day_next_second;
        private long next_days;
        private long next_hour;
        private long next_minute;
        private long next_second;

        /**
         * Moves the birthday into the current year and, if that date has already passed, into the
         * next one.
         */
        public MileStones(Birthday birthday) {
            Calendar _cal = Calendar.getInstance();
            enteredBirthday = new Birthday(birthday);
            nextBirthday = new Birthday(birthday);
            milestoneBirthday = new Birthday(birthday);
            nextBirthday.setYear(_cal.get(Calendar.YEAR));
            if (nextBirthday.getCal().before(_cal)) {
                nextBirthday.setYear(nextBirthday.getYear() + 1);
            }
            // the next milestone is the next multiple of 1000 days of age
            total_days = (int) ((_cal.getTime().getTime() - enteredBirthday.getCal().getTime().getTime()) / Constants.ONE_DAY);
            // For an age of 12345 days, the milestone is 13000 and total_days becomes 655. At
            // exactly 12000 days, the next milestone is 13000, a full 1000 days ahead.
            milestone_day = total_days + 1000 - (total_days % 1000);
            total_days = 1000 - total_days % 1000;
            // The milestone is now plus the remaining days, keeping the current time of day rather
            // than the birth time.
            _cal.add(Calendar.DATE, (int) total_days);
            milestoneBirthday = new Birthday(_cal);
        }

        public synchronized void getMileStones() {
            Calendar _cal = Calendar.getInstance();
            long milestoneDate = _cal.getTime().getTime();

            // Milliseconds until the next birthday; the loop below moves it forward a year at a
            // time while that is negative.
            next_second = -_cal.getTime().getTime() + nextBirthday.getCal().getTime().getTime();

            milestone_day_next_second = -milestoneDate + milestoneBirthday.getCal().getTime().getTime();
            while (next_second < 0) {
                nextBirthday.setYear(nextBirthday.getYear() + 1);
                next_second = -_cal.getTime().getTime() + nextBirthday.getCal().getTime().getTime();
            }

            // Splits the interval by whole days, then hours, minutes and seconds. With those
            // lengths in milliseconds, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
            next_days = next_second / Constants.ONE_DAY;
            next_second = next_second % Constants.ONE_DAY;
            next_hour = next_second / Constants.ONE_HOUR;
            next_second = next_second % Constants.ONE_HOUR;
            next_minute = next_second / Constants.ONE_MINUTE;
            next_second = next_second % Constants.ONE_MINUTE;
            next_second = next_second / Constants.ONE_SECOND;


            // Once the milestone moment has passed, the target is recomputed from the current age
            // and advanced to the following thousand.
            while (milestone_day_next_second < 0) {
                total_days = (int) ((_cal.getTime().getTime() - enteredBirthday.getCal().getTime().getTime()) / Constants.ONE_DAY);
                milestone_day = total_days + 1000 - (total_days % 1000);
                total_days = 1000 - total_days % 1000;
                _cal.add(Calendar.DATE, (int) total_days);
                milestoneBirthday = new Birthday(_cal);
                milestone_day_next_second = -milestoneDate + milestoneBirthday.getCal().getTime().getTime();
            }
            // Same split as for the birthday countdown.
            milestone_day_next_days = milestone_day_next_second / Constants.ONE_DAY;
            milestone_day_next_second = milestone_day_next_second % Constants.ONE_DAY;
            milestone_day_next_hour = milestone_day_next_second / Constants.ONE_HOUR;
            milestone_day_next_second = milestone_day_next_second % Constants.ONE_HOUR;
            milestone_day_next_minute = milestone_day_next_second / Constants.ONE_MINUTE;
            milestone_day_next_second = milestone_day_next_second % Constants.ONE_MINUTE;
            milestone_day_next_second = milestone_day_next_second / Constants.ONE_SECOND;
        }
    }

    private class UpdateMilestonesTask extends TimerTask {

        Handler uiUpdateHandler;

        public UpdateMilestonesTask(Handler uiUpdateHandler) {
            super();
            this.uiUpdateHandler = uiUpdateHandler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread so the arithmetic stays off the UI thread.
            milestones.getMileStones();
            uiUpdateHandler.post(new Runnable() {
                public void run() {
                    try {
                        // After the fragment detaches, getActivity() returns null and this call
                        // throws. The exception is caught and logged, so a late tick does not
                        // crash.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Taking the lock that getMileStones holds keeps the display from
                                // mixing values from two ticks.
                                synchronized (milestones) { showMileStones(); }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "UpdateMilestonesTask: " + e.getMessage());
                    }
                }
            });
        }
    }

    public interface InitBundle {
        String BIRTHDAY_ID = "BIRTHDAY_ID";
    }

    /**
     * Finds each countdown TextView once so the per-second refresh only sets text.
     */
    public static class ViewHolder {

        TextView tv_based;
        TextView tv_next_days;
        TextView tv_next_hours;
        TextView tv_next_minutes;
        TextView tv_next_seconds;
        TextView tv_milestone_day;
        TextView tv_milestone_day_next_days;
        TextView tv_milestone_day_next_hours;
        TextView tv_milestone_day_next_minutes;
        TextView tv_milestone_day_next_seconds;


        public ViewHolder(View view) {
            tv_next_days = (TextView) view.findViewById(R.id.next_days);
            tv_next_hours = (TextView) view.findViewById(R.id.next_hours);
            tv_next_minutes = (TextView) view.findViewById(R.id.next_minutes);
            tv_next_seconds = (TextView) view.findViewById(R.id.next_seconds);
            tv_based = (TextView) view.findViewById(R.id.based);
            tv_milestone_day = (TextView) view.findViewById(R.id.milestone_day);


            tv_milestone_day_next_days = (TextView) view.findViewById(R.id.day_milestone_days);
            tv_milestone_day_next_hours = (TextView) view.findViewById(R.id.day_milestone_hours);
            tv_milestone_day_next_minutes = (TextView) view.findViewById(R.id.day_milestone_minutes);
            tv_milestone_day_next_seconds = (TextView) view.findViewById(R.id.day_milestone_seconds);

        }


    }

    /**
     * Must run on the UI thread, as the Handler and runOnUiThread ensure.
     */
    private void showMileStones() {
        milestonesview.tv_next_seconds.setText(milestones.next_second + "");
        milestonesview.tv_next_minutes.setText(milestones.next_minute + "");
        milestonesview.tv_next_hours.setText(milestones.next_hour + "");
        milestonesview.tv_next_days.setText(milestones.next_days + "");

        milestonesview.tv_milestone_day.setText(birthday.getName().toUpperCase() + " WILL BE " + milestones.milestone_day + " DAYS OLD IN");

        milestonesview.tv_milestone_day_next_days.setText(milestones.milestone_day_next_days + "");
        milestonesview.tv_milestone_day_next_hours.setText(milestones.milestone_day_next_hour + "");
        milestonesview.tv_milestone_day_next_minutes.setText(milestones.milestone_day_next_minute + "");
        milestonesview.tv_milestone_day_next_seconds.setText(milestones.milestone_day_next_second + "");

    }

    /**
     * Runs once per onStart rather than every tick; an empty name leaves the line blank.
     */
    private void updateLineOne() {
        String name = "";
        if (!"".equals(birthday.getName())) {
            name = birthday.getName().toUpperCase() + "'s NEXT BIRTHDAY IS IN";
        }

        milestonesview.tv_based.setText(name);

    }

}

/*
 * Shows a live, once-a-second count of one birthday's age, both as calendar parts from years down
 * to seconds and as totals in weeks, days, hours, minutes and seconds. The birthday row id arrives
 * in the arguments. When it equals the not-set constant, an add-birthday prompt appears instead
 * and the counter never starts. onStart computes the first values and starts a Timer. Each tick
 * recomputes on the timer thread and posts showStats to the UI thread, both locking the same Stats
 * instance, and onStop cancels the timer.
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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.Constants;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.dataliberation.model.Birthday;
import com.beltelin.agecalc.events.AgeCalcEvent;
import com.beltelin.agecalc.ui.dialogs.DialogFragmentAddEditBirthday;
import com.beltelin.agecalc.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Statistics extends Fragment {

    private static final String TAG = "Fragment_Statistics";
    public static final int MAX_NAME_LENGTH = 15;
    /**
     * statsview and stats are created only in the birthday branch of onCreateView and stay null
     * otherwise. Each use is reached only when isDateSet or isStatsRunning is true.
     */
    ViewHolder statsview;
    Stats stats;
    Timer updateStatsTimer;
    Birthday birthday;
    /**
     * isStatsRunning stops onStart from starting a second timer while one runs; isDateSet records
     * that the birthday layout and Stats exist.
     */
    boolean isStatsRunning = false;
    boolean isDateSet = false;
    private long birthdayID;

    public Fragment_Statistics() {
        // Starts from the current time, so birthday is never null even when no stored birthday is
        // loaded.
        birthday = new Birthday(Calendar.getInstance());
    }
    /**
     * Stores the id in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads it back.
     */
    public static Fragment_Statistics newInstance(long birthdayID){
        Fragment_Statistics fragment_Statistics = new Fragment_Statistics();
        Bundle args = new Bundle();
        args.putLong(InitBundle.BIRTHDAY_ID,birthdayID);
        fragment_Statistics.setArguments(args);
        return fragment_Statistics;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // Without arguments, birthdayID keeps its default of 0.
            birthdayID = getArguments().getLong(InitBundle.BIRTHDAY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v_stats_fragment = null;

        // An unset id selects the add-prompt layout; the statistics views and Stats are built only
        // in the else branch.
        if(birthdayID== Constants.BIRTHDAYID_NOT_SET){
            v_stats_fragment = inflater.inflate(R.layout.layout_common_add_birthday,container,false);

            // SETUP THE EMPTY VIEW - DEFINED IN THE XML
            v_stats_fragment.findViewById(R.id.emptyViewBirthdays)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the add dialog through the activity's fragment manager with
                            // the new-birthday id.
                            DialogFragmentAddEditBirthday.showAddEditBirthdayDialog(getActivity().getFragmentManager(), Constants.NEW_BIRTHDAY);
                        }
                    });
        }
        else {
            v_stats_fragment = inflater.inflate(R.layout.layout_fragment_birthday_facts, container, false);
            isDateSet = true;
            statsview = new ViewHolder(v_stats_fragment);
            // Loads the stored birthday for this id; Stats then copies its fields.
            birthday = new Birthday(Utils.getBirthday(getActivity(),birthdayID));
            stats = new Stats(birthday);
        }
        return v_stats_fragment;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs only once per start/stop cycle, and only when a birthday is shown.
        if(!isStatsRunning && isDateSet){
            isStatsRunning = true;
            updateLineOne();
            // A new Timer is made on each start because a cancelled Timer cannot schedule tasks
            // again.
            updateStatsTimer = new Timer();
            // Values are computed once before scheduling so showStats has data at once. The
            // Handler is created here on the main thread, so its posts run there. A delay of 0
            // gives the first tick at once, then one every Constants.ONE_SECOND.
            stats.getStats(birthday);
            updateStatsTimer.scheduleAtFixedRate(new UpdateStatsTask(new Handler()), 0, Constants.ONE_SECOND);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(isDateSet) {
            // Slides the two header lines in from opposite sides each time the fragment resumes.
            YoYo.with(Techniques.SlideInLeft).duration(700).playOn(statsview.tv_based);
            YoYo.with(Techniques.SlideInRight).duration(700).playOn(statsview.tv_age_you_are);
        }
        // Posted on every resume, whether or not a birthday is shown.
        EventBus.getDefault().post(new AgeCalcEvent(105));

        Utils.trackDataPoint(getActivity(), Analytics.ACTIONS.USAGE, Analytics.ACTIONS.USAGE, Analytics.LABELS.STATISTICS);
    }

    @Override
    public void onStop(){
        super.onStop();
        // cancel stops further ticks and purge removes the cancelled task from the timer's queue.
        // Clearing the flag lets the next onStart build a fresh timer.
        if(isStatsRunning) {
            isStatsRunning = false;
            updateStatsTimer.cancel();
            updateStatsTimer.purge();
        }
    }

    private void updateLineOne(){
        String hour,minute;
        // Pads the 24-hour hour and the minute to two digits; for example 7 and 5 give "07" and
        // "05".
        hour = (birthday.getHour()< 10? "0"+ birthday.getHour():""+ birthday.getHour());
        minute = (birthday.getMinute()< 10? "0"+ birthday.getMinute():""+ birthday.getMinute());
        String name_age = "";
        String name = birthday.getName();
        // An empty name leaves both prefixes empty, so the age line is blank and the date line
        // starts with the month.
        if(!"".equals(name)){
            // A name longer than 15 characters is cut to its first 15 before being upper-cased.
            name = name.length()> Fragment_Statistics.MAX_NAME_LENGTH?name.substring(0,Fragment_Statistics.MAX_NAME_LENGTH):name;
            name_age = name.toUpperCase()+"'s AGE IS";
            name = name.toUpperCase()+"'s BIRTHDAY, ";
        }
        // The header reads: name prefix, month string, day, year, then HH:mm and a trailing comma
        // and space.
        statsview.tv_based.setText(name+birthday.getMonthString() + " "+birthday.getDay() +", "+birthday.getYear()+" "+hour+":"+minute+", ");
        statsview.tv_age_you_are.setText(name_age);
    }

    /**
     * Runs on the Timer's own thread once a second. It posts the display and then recomputes, so a
     * tick shows either the previous values or the new ones, depending on which runs first.
     */
    private class UpdateStatsTask extends TimerTask
    {
        Handler uiUpdateHandler;

        public UpdateStatsTask(Handler handler)
        {
            uiUpdateHandler = handler;
        }

        public void run() //this runs in a non-ui thread
        {
            uiUpdateHandler.post(new Runnable() //make sure it runs in ui-thread
            {
                public void run()
                {
                    try{
                        // This code already runs on the UI thread, so runOnUiThread runs the
                        // runnable at once. Locking stats takes the same monitor as the
                        // synchronized getStats, so a half-updated set of values is never shown.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                synchronized (stats) { showStats(); }
                            }
                        });
                    }catch (Exception e){
                        // getActivity() returns null once the fragment is detached; the resulting
                        // exception is logged and that tick is skipped.
                        Log.e(TAG ,"UpdateStatsTask: "+ e.getMessage());
                    }
                }
            });
            stats.getStats(birthday);
       }
    }

    /**
     * Must run on the UI thread. It reads the private Stats fields directly, which the enclosing
     * class is allowed to do.
     */
    public void showStats(){
        statsview.tv_age_current_years.setText(""+ stats.age_years);
        statsview.tv_age_current_months.setText(""+ stats.age_months);
        statsview.tv_age_current_days.setText(""+ stats.age_days);
        statsview.tv_age_current_hours.setText(""+ stats.age_hours);
        statsview.tv_age_current_minutes.setText(""+ stats.age_minutes);
        statsview.tv_age_current_seconds.setText(""+ stats.age_seconds);
        statsview.tv_total_weeks.setText(""+ stats.total_weeks);
        statsview.tv_total_days.setText(""+ stats.total_days);
        statsview.tv_total_hours.setText(""+ stats.total_hours);
        statsview.tv_total_minutes.setText(""+ stats.total_minutes);
        statsview.tv_total_seconds.setText(""+ stats.total_seconds);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up each TextView once, so each tick only sets text.
     */
    public static class ViewHolder{
        TextView tv_age_you_are;
        TextView tv_total_days,tv_total_hours,tv_total_weeks,tv_total_minutes,tv_total_seconds;
        TextView tv_age_current_years,tv_age_current_months,tv_age_current_days,tv_age_current_hours,tv_age_current_minutes,tv_age_current_seconds;
        TextView tv_based;

        public ViewHolder(View v_stats_fragment){
            tv_age_you_are          = (TextView) v_stats_fragment.findViewById(R.id.youare);

            tv_age_current_years    = (TextView) v_stats_fragment.findViewById(R.id.age_current_years);
            tv_age_current_months   = (TextView) v_stats_fragment.findViewById(R.id.age_current_months);
            tv_age_current_days     = (TextView) v_stats_fragment.findViewById(R.id.age_current_days);
            tv_age_current_hours    = (TextView) v_stats_fragment.findViewById(R.id.age_current_hours);
            tv_age_current_minutes  = (TextView) v_stats_fragment.findViewById(R.id.age_current_minutes);
            tv_age_current_seconds  = (TextView) v_stats_fragment.findViewById(R.id.age_current_seconds);

            tv_total_days           = (TextView) v_stats_fragment.findViewById(R.id.total_days);
            tv_total_hours          = (TextView) v_stats_fragment.findViewById(R.id.total_hours);
            tv_total_weeks          = (TextView) v_stats_fragment.findViewById(R.id.total_weeks);
            tv_total_minutes        = (TextView) v_stats_fragment.findViewById(R.id.total_minutes);
            tv_total_seconds        = (TextView) v_stats_fragment.findViewById(R.id.total_seconds);
            tv_based                = (TextView) v_stats_fragment.findViewById(R.id.based);

        }
    }

    /**
     * Holds a copy of the birth date and time taken at construction, plus the last computed age.
     * getStats refreshes the age parts and totals from the current clock.
     */
    private static class Stats {
        private int age_seconds,age_minutes,age_hours,age_days,age_months,age_years;
        private int total_minutes,total_hours,total_days,total_weeks;
        // A long: past about 68 years of age the seconds no longer fit in an int.
        private long total_seconds;
        private int second,minute,hour,day,month;
        public int year;
        public  Stats(Birthday birthday){
            // These fields, not the getStats argument, drive the field-by-field subtraction; the
            // argument is used only for the millisecond total.
            year = birthday.getYear();
            month = birthday.getMonth();
            day = birthday.getDay();
            hour = birthday.getHour();
            minute = birthday.getMinute();
            second = birthday.getSecond();
        }

        public synchronized void getStats(Birthday birthday){

            Calendar _cal = Calendar.getInstance();
            int cur_minute = _cal.get(Calendar.MINUTE);
            int cur_hour = _cal.get(Calendar.HOUR_OF_DAY);
            int cur_day = _cal.get(Calendar.DAY_OF_MONTH);
            int cur_month = _cal.get(Calendar.MONTH);
            int cur_year = _cal.get(Calendar.YEAR);
            // Milliseconds from the birth instant to now; a future birthday makes this negative,
            // and so makes the totals negative.
            long total_age = (_cal.getTime().getTime()-birthday.getCal().getTime().getTime()) ;

                age_years = year;
                age_months = month;
                age_days = day;
                age_hours = hour;
                age_minutes = minute;
                // age_seconds is taken directly as the current second of the minute.
                age_seconds = _cal.get(Calendar.SECOND);

                // SUBTRACT FIELD BY FIELD, BORROWING FROM THE NEXT LARGER UNIT
                if(age_minutes<=cur_minute){
                    // Worked case: birth minute 50 at current minute 10 gives 60 + 10 − 50 = 20
                    // minutes. The carry raises the birth hour by one before the hour step.
                    age_minutes =  cur_minute - age_minutes;
                }else{
                    age_minutes = 60+cur_minute - age_minutes;
                    age_hours++;
                }
                // The same borrow applies to hours: birth hour 22 at current hour 3 gives 24 + 3 −
                // 22 = 5, carrying one into days.
                if(age_hours<=cur_hour){
                    age_hours =  cur_hour - age_hours;
                }else{
                    age_hours = 24+cur_hour - age_hours;
                    age_days++;
                }

                if(age_days<=cur_day){
                    age_days =  cur_day - age_days;
                }else{

                    // The borrowed month is the one before the current month, and a birth day past
                    // its end counts from its last day. For example, birth day 25 and current day 5
                    // of March give 28 + 5 − 25 = 8 in a common year.
                    Calendar borrowed = (Calendar) _cal.clone();
                    borrowed.add(Calendar.MONTH, -1);
                    age_days = Math.max(borrowed.getActualMaximum(Calendar.DAY_OF_MONTH), age_days)+cur_day - age_days;
                    age_months++;
                }
                if(age_months<=cur_month){
                    age_months =  cur_month - age_months;
                }else{

                    // Birth month 10 at current month 2 gives 12 + 2 − 10 = 4 months and carries
                    // one year.
                    age_months = 12+cur_month - age_months;
                    age_years++;
                }
                if(age_years<=cur_year){
                    age_years =  cur_year - age_years;
                }else{
                    // A birth year still above the current year after carrying means the date lies
                    // in the future, and -1 flags that.
                    age_years =  -1;
                }

                // Totals come from the millisecond difference. For example, a week is
                // 1000·60·60·24·7 = 604,800,000 ms.
                total_weeks     = (int)(total_age/Constants.ONE_WEEK);
                // Integer division drops partial units; for example an age of 10 days and 5 hours
                // yields 1 week and 10 days.
                total_days      = (int)(total_age/Constants.ONE_DAY);
                total_hours     = (int)(total_age/Constants.ONE_HOUR);
                total_minutes   = (int)(total_age/Constants.ONE_MINUTE);
                // Kept as a long, while the other totals are cast to int.
                total_seconds   = total_age/Constants.ONE_SECOND;


        }
    }

    public interface InitBundle{
        /**
         * Argument key shared by newInstance and onCreate.
         */
        String BIRTHDAY_ID = "BIRTHDAY_ID";
    }
}

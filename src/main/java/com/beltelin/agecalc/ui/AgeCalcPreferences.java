/*
 * Runs the settings screen, which takes one of two paths. When the launch intent carries one of
 * the three PREFS actions, or the platform is older than Honeycomb, the activity inflates a single
 * preferences XML itself. Otherwise the headers from R.xml.settings lead to SettingsFragment,
 * which inflates the basic, advanced or about XML chosen by its "settings" argument. Both paths
 * use the same static setup methods to attach listeners to the theme, analytics and cache
 * preferences and to fill summaries. The activity and the fragment each register with the default
 * SharedPreferences in onStart and unregister in onStop, and they refresh summaries as keys
 * change.
 */
package com.beltelin.agecalc.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.settings.DisplaySettings;
import com.beltelin.agecalc.util.ImageProvider;
import com.beltelin.agecalc.util.Utils;
import com.uwetrottmann.androidutils.AndroidUtils;

import java.util.Arrays;
import java.util.List;

/**
 * {@link SharedPreferences} constants and a {@link PreferenceActivity} displaying the settings
 * screen.
 */
public class AgeCalcPreferences extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_DATABASEIMPORTED = "com.beltelin.agecalc.dbimported";

    public static final String KEY_HIDEIMAGES = "hideimages";

    /**
     * Key of the time offset list; when it changes, its summary is rebuilt through
     * R.string.pref_offsetsummary with the chosen entry.
     */
    public static final String KEY_OFFSET = "com.beltelin.agecalc.timeoffset";

    public static final String KEY_SECURE = "com.beltelin.agecalc.secure";

    private static final String TAG = "Settings";

    private static final String KEY_ABOUT = "aboutPref";

    private static final String KEY_CLEAR_CACHE = "clearCache";

    private static final String ACTION_PREFS_BASIC = "com.beltelin.agecalc.PREFS_BASIC";

    private static final String ACTION_PREFS_ADVANCED = "com.beltelin.agecalc.PREFS_ADVANCED";

    private static final String ACTION_PREFS_ABOUT = "com.beltelin.agecalc.PREFS_ABOUT";

    /**
     * onCreate reads this before super.onCreate, so the style applies before any view is inflated;
     * being a mutable static, a value assigned at run time applies to every later creation of this
     * screen.
     */
    public static int THEME = R.style.Theme_AgeCalc;

    /**
     * Sends the label under the category TAG ("Settings") through Utils.trackClick.
     */
    private static void fireTrackerEvent(Context context, String label) {
        Utils.trackClick(context, TAG, label);
    }

    /**
     * Used by both the activity and SettingsFragment. Both preferences are cast to ListPreference
     * below, so the basic XML must declare them as list preferences or a ClassCastException
     * follows.
     */
    protected static void setupBasicSettings(final Activity activity, final Intent startIntent,
            Preference languagePref, Preference themePref) {
        // restart the activity stack so the new theme is applied
        themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the new theme, logs it, then rebuilds the task so every screen is
                // recreated with the new style.
                if (DisplaySettings.KEY_THEME.equals(preference.getKey())) {
                    Utils.updateTheme((String) newValue);
                    Utils.trackDataPoint(activity, Analytics.ACTIONS.PREFERENCES, Analytics.LABELS.THEME, (String) newValue);
                    // TaskStackBuilder.startActivities clears the current task and starts
                    // Activity_Birthday_Facts with this settings intent on top. After the restart,
                    // Back from settings therefore returns to the main screen.
                    TaskStackBuilder.create(activity).addNextIntent(new Intent(activity, Activity_Birthday_Facts.class)).addNextIntent(startIntent).startActivities();
                }
                // Returning true lets the preference persist newValue, even for a key other than
                // the theme.
                return true;
            }
        });
        // Summaries are set once here; later edits are refreshed by onSharedPreferenceChanged.
        setListPreferenceSummary((ListPreference) themePref);
        setListPreferenceSummary((ListPreference) languagePref);
    }

    protected static void setupAdvancedSettings(final Context context,
            Preference enableGAnalyticsPref, Preference clearCachePref) {
        clearCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Empties both the ImageProvider cache and its external-storage cache before
                // confirming with a short toast.
                ImageProvider.getInstance(context).clearCache();
                ImageProvider.getInstance(context).clearExternalStorageCache();
                Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        });

        enableGAnalyticsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean handled = false;
                // Any other key returns false, which rejects the change so it is not saved. A
                // checked box means analytics on, so the opt-out flag is its inverse.
                if (preference.getKey().equals("enableGAnalytics")) {
                    boolean isEnabled = (Boolean) newValue;
                    GoogleAnalytics.getInstance(context).setAppOptOut(!isEnabled);
                    handled = true;
                }
                return handled;
            }
        });
    }

    protected static void setupAboutSettings(final Context context, Preference versionPref) {

        String versionFinal = Utils.getVersion(context);

        // For example, a version string "1.4" gives the summary "v1.4 (Database v2)".
        String versionDisplay = String.format("v%s (Database v2)", versionFinal);

        versionPref.setSummary(versionDisplay);
    }

    /**
     * Shows the currently selected entry of a {@link ListPreference} as its summary.
     */
    public static void setListPreferenceSummary(ListPreference pref) {
        // Escape percent symbol since they indicate a format string
        // otherwise.
        pref.setSummary(pref.getEntry().toString().replaceAll("%", "%%"));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, or views built during creation would use
        // the manifest style.
        setTheme(THEME);
        super.onCreate(savedInstanceState);

        // A null or unknown action adds nothing here on Honeycomb and later; onBuildHeaders then
        // fills the screen with headers instead.
        final String action = getIntent().getAction();
        if (action != null && action.equals(ACTION_PREFS_BASIC)) {
            addPreferencesFromResource(R.xml.settings_basic);

            setupBasicSettings(this, this.getIntent(), findPreference("language"),
                    findPreference(DisplaySettings.KEY_THEME));
        } else if (action != null && action.equals(ACTION_PREFS_ADVANCED)) {
            addPreferencesFromResource(R.xml.settings_advanced);
            setupAdvancedSettings(this, findPreference("enableGAnalytics"),
                    findPreference(KEY_CLEAR_CACHE));
        } else if (action != null && action.equals(ACTION_PREFS_ABOUT)) {
            addPreferencesFromResource(R.xml.settings_about);
            setupAboutSettings(this, findPreference(KEY_ABOUT));
        } else if (!AndroidUtils.isHoneycombOrHigher()) {
            addPreferencesFromResource(R.xml.settings_legacy);
        }

        setupActionBar();
    }

    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        assert actionBar != null;
        // The Up affordance is handled in onOptionsItemSelected as a plain Back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_logo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(final String fragmentName) {
        // Only SettingsFragment may be created from a header or intent extra; any other fragment
        // name is refused.
        return SettingsFragment.class.getName().equals(fragmentName);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(11)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // An intent for one screen shows its preferences (see onCreate). With headers the
        // activity makes no PreferenceManager, and addPreferencesFromResource would throw.
        if (!Arrays.asList(ACTION_PREFS_BASIC, ACTION_PREFS_ADVANCED, ACTION_PREFS_ABOUT)
                .contains(getIntent().getAction())) {
            loadHeadersFromResource(R.xml.settings, target);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();

        // Registration uses the application context's default preferences, the same store the
        // fragment listens to. onStop removes it, so changes made while stopped are not delivered.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Paired with reportActivityStop in onStop so the analytics session covers only the
        // visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private static void resetAndRunNotificationsService(Context context) {
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Back jumps up to Activity_Birthday_Facts with the shrink animation.
        // Returning true consumes the event; other keys return false for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NavUtils.navigateUpTo(this, new Intent(Intent.ACTION_MAIN).setClass(this, Activity_Birthday_Facts.class));
            overridePendingTransition(R.anim.shrink_enter, R.anim.shrink_exit);
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Up pops this screen like Back instead of rebuilding the parent.
            case android.R.id.home:
                super.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        // These keys are cast to ListPreference, so each must be a list in the XML. findPreference
        // returns null when the key is not on the screen the activity itself inflated, as under
        // headers, where the fragment's own listener does the refresh.
        if ("com.beltelin.agecalc.upcominglimit".equals(key)
                || "language".equals(key)
                || "numberformat".equals(key)
                || DisplaySettings.KEY_THEME.equals(key)
                || "com.beltelin.agecalc.notifications.threshold".equals(
                key)) {
            Preference pref = findPreference(key);
            if (pref != null) {
                setListPreferenceSummary((ListPreference) pref);
            }
        }

        if ("language".equals(key)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }

        // The entry text is inserted into the pref_offsetsummary format string, so the summary
        // reads the chosen offset inside that sentence.
        if (key.equals(KEY_OFFSET)) {
            Preference pref = findPreference(key);
            if (pref != null) {
                ListPreference lp = (ListPreference) pref;
                lp.setSummary(getString(R.string.pref_offsetsummary, lp.getEntry()));

                // reset and run notification services
                resetAndRunNotificationsService(this);
            }
        }
        // Reacts only if the threshold preference is on this screen.
        if ("com.beltelin.agecalc.notifications.threshold".equals(key)) {
            Preference pref = findPreference(key);
            if (pref != null) {
                // reset and run notification services
                resetAndRunNotificationsService(this);
            }
        }
        if ("com.beltelin.agecalc.autoupdate".equals(key)) {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
        }
    }

    /**
     * Shows the basic, advanced or about settings, chosen by the "settings" argument.
     */
    @TargetApi(11)
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * The fragment requires arguments with a "settings" string: a missing bundle or a switch
         * on a null String throws NullPointerException, and an unrecognised value inflates
         * nothing.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            Bundle args = getArguments();
            final String settings = args.getString("settings");

            switch (settings) {
                case "basic":
                    addPreferencesFromResource(R.xml.settings_basic);
                    // The hosting activity's intent becomes the top of the rebuilt stack after a
                    // theme change, so the same settings entry reopens.
                    setupBasicSettings(this.getActivity(), this.getActivity().getIntent(),
                            findPreference("language"), findPreference(DisplaySettings.KEY_THEME));
                    break;
                case "advanced":
                    addPreferencesFromResource(R.xml.settings_advanced);
                    setupAdvancedSettings(this.getActivity(), findPreference("enableGAnalytics"),
                            findPreference(KEY_CLEAR_CACHE));
                    break;
                case "about":
                    addPreferencesFromResource(R.xml.settings_about);
                    setupAboutSettings(this.getActivity(), findPreference(KEY_ABOUT));
                    break;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onStart() {
            super.onStart();

            // While this fragment is started it receives changes as well as the activity. Its
            // findPreference resolves keys on the fragment's own screen, which the activity's
            // lookups cannot reach under headers.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onStop() {
            super.onStop();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            prefs.unregisterOnSharedPreferenceChangeListener(this);

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                final String key) {
            // Mirrors the activity's handler; the two copies must stay in step when keys are
            // added.
            if ("com.beltelin.agecalc.upcominglimit".equals(key)
                    || "language".equals(key)
                    || "numberformat".equals(key)
                    || DisplaySettings.KEY_THEME.equals(key)
                    || "com.beltelin.agecalc.notifications.threshold".equals(
                    key)) {
                Preference pref = findPreference(key);
                if (pref != null) {
                    setListPreferenceSummary((ListPreference) pref);
                }
            }

            if (key.equals(KEY_OFFSET)) {
                Preference pref = findPreference(key);
                if (pref != null) {
                    ListPreference lp = (ListPreference) pref;
                    lp.setSummary(getString(R.string.pref_offsetsummary, lp.getEntry()));

                    // reset and run notification services
                    resetAndRunNotificationsService(getActivity());
                }
            }
            if ("com.beltelin.agecalc.notifications.threshold".equals(key)) {
                Preference pref = findPreference(key);
                if (pref != null) {
                    // reset and run notification services
                    resetAndRunNotificationsService(getActivity());
                }
            }
            if ("com.beltelin.agecalc.autoupdate".equals(key)) {
                CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
            }
        }

    }
}

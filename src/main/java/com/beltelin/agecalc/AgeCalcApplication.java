/*
 * Sets up process-wide services when the app process starts: logging through an AnalyticsTree,
 * Crashlytics, the content provider authority, preference defaults, the theme and the Google
 * Analytics tracker. Static fields hold flags that other code reads and writes for the life of the
 * process.
 */
package com.beltelin.agecalc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.beltelin.agecalc.settings.DisplaySettings;
import com.beltelin.agecalc.util.ImageProvider;
import com.beltelin.agecalc.util.Utils;
import com.uwetrottmann.androidutils.AndroidUtils;

import timber.log.Timber;

public class AgeCalcApplication extends Application {

	public static String TAG = "AgeCalcApplication";

	public static String CONTENT_AUTHORITY;
	/**
	 * Mutable process-wide flags; they start false and go back to false whenever the process is
	 * recreated.
	 */
	public static boolean COIN_SPENT = false;

	public static boolean ADCOLONY_AVAILABLE = false;
	public static boolean VUNGLE_AVAILABLE = false;
	public static boolean REVMOB_AVAILABLE = false;
	public static boolean INMOBI_AVAILABLE = false;

	@SuppressLint("NewApi")
	public static void enableStrictMode() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Timber.plant(new AnalyticsTree());
		Crashlytics.start(this);

		// Must run before AgeCalcContract is first loaded, because its base URI reads this field
		// during static initialization and would otherwise hold null.
		CONTENT_AUTHORITY = getString(R.string.provider_authority);

		//prepare and set default preferences
		PreferenceManager.setDefaultValues(this, R.xml.settings_basic, false);
		// Like the call above, readAgain false writes defaults from the XML only the first time,
		// so values the user has changed survive later starts.
		PreferenceManager.setDefaultValues(this, R.xml.settings_advanced, false);
		Utils.updateTheme(DisplaySettings.getThemeIndex(this));

		GoogleAnalytics.getInstance(this).setAppOptOut(false);
		// The period is in seconds, so queued hits are sent about every 15 seconds.
		GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(15);
		// Creates the shared tracker now, so later getTracker calls return the cached instance.
		Analytics.getTracker(this);

		enableStrictMode();
	}

	@Override
	public void onLowMemory() {
		// Only devices older than Ice Cream Sandwich clear the image cache here; newer ones keep
		// it.
		if(!AndroidUtils.isICSOrHigher()) {
			ImageProvider.getInstance(this).clearCache();
		}
	}

}

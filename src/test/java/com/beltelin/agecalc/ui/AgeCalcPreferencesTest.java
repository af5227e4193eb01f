/*
 * Tests the settings activity, both as a header list and in the three screens its intent actions
 * open. open builds the activity with one of those actions. The basic screen shows the theme and
 * language summaries, the advanced screen toggles the analytics opt-out and runs a second action,
 * and the about screen shows the version. The theme test passes a new value through the change
 * listener, as the list dialog would. It then checks that the theme is stored, that the static
 * THEME changes, and that the screens restart with the new theme.
 */
package com.beltelin.agecalc.ui;

import static com.beltelin.agecalc.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgeCalcPreferencesTest {

	@Test
	public void settingsScreensDoTheirWork() throws Exception {
		AgeCalcPreferences headers = Robolectric.buildActivity(AgeCalcPreferences.class).setup().get();
		// Three headers, one for each action the later calls to open use.
		assertEquals(3, headers.getListAdapter().getCount());
		assertEquals("Basic", ((PreferenceActivity.Header) headers.getListAdapter().getItem(0)).getTitle(headers.getResources()));

		AgeCalcPreferences basic = open("com.beltelin.agecalc.PREFS_BASIC");
		assertEquals("Dark", basic.findPreference("com.beltelin.agecalc.theme").getSummary());
		assertEquals("English", basic.findPreference("language").getSummary());

		AgeCalcPreferences advanced = open("com.beltelin.agecalc.PREFS_ADVANCED");
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(advanced);
		// Counting from the tracker's current size keeps earlier hits out of the check.
		int hits = Analytics.getTracker(advanced).sentHits.size();
		// The first click on item 0 opts the app out and stores false under enableGAnalytics, so
		// the tracked click that follows adds no hit.
		advanced.getListView().performItemClick(null, 0, 0);
		assertTrue(analytics.getAppOptOut());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(advanced).getBoolean("enableGAnalytics", true));
		Utils.trackClick(advanced, "Settings", "Theme");
		assertEquals(hits, Analytics.getTracker(advanced).sentHits.size());
		// A second click opts back in, so the same tracked click now adds exactly one hit.
		advanced.getListView().performItemClick(null, 0, 0);
		assertFalse(analytics.getAppOptOut());
		Utils.trackClick(advanced, "Settings", "Theme");
		assertEquals(hits + 1, Analytics.getTracker(advanced).sentHits.size());

		advanced.getListView().performItemClick(null, 1, 1);
		// Item 1 confirms its work with a "Done" toast.
		assertEquals("Done", ShadowToast.getTextOfLatestToast());

		AgeCalcPreferences about = open("com.beltelin.agecalc.PREFS_ABOUT");
		assertEquals("v1.0 (Database v2)", about.findPreference("aboutPref").getSummary());

		// The host does not carry out navigateUpTo; the consumed key and the transition show the way.
		assertTrue(about.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(R.anim.shrink_enter, shadowOf(about).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void newThemeIsStoredAndRestartsTheScreensWithIt() throws Exception {
		AgeCalcPreferences basic = open("com.beltelin.agecalc.PREFS_BASIC");
		// As the theme list's dialog hands on a choice: the change listener first, then the value.
		ListPreference theme = (ListPreference) basic.findPreference("com.beltelin.agecalc.theme");
		// A listener that returned false would make a ListPreference drop the value. setValue then
		// writes it, as the dialog does after the listener accepts.
		assertTrue(theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "2"));
		theme.setValue("2");

		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(basic).getString("com.beltelin.agecalc.theme", null));
		assertEquals("Light", basic.findPreference("com.beltelin.agecalc.theme").getSummary());
		// THEME is static, so the new style also applies to screens built later, as the saved data
		// check below shows.
		assertEquals(R.style.Theme_AgeCalc_Light, AgeCalcPreferences.THEME);
		// The stack restarts: this settings screen on top of the facts screen.
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.beltelin.agecalc.PREFS_BASIC", settings.getAction());
		Intent facts = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_Birthday_Facts.class.getName(), facts.getComponent().getClassName());

		Activity_Saved_Data screen = Robolectric.buildActivity(Activity_Saved_Data.class).setup().get();
		// callGetThemeResId reads the theme the activity set on itself when it was created.
		assertEquals(R.style.Theme_AgeCalc_Light, (int) shadowOf(screen).callGetThemeResId());
	}

	private static AgeCalcPreferences open(String action) {
		return Robolectric.buildActivity(AgeCalcPreferences.class, new Intent(action)).setup().get();
	}
}

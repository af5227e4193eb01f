/*
 * Static helpers for the app. updateTheme picks a style into the shared AgeCalcPreferences.THEME,
 * which BaseTopActivity applies at creation. The tracking methods send analytics events with fixed
 * category and action pairs. The rest read the version name, look up a theme attribute and load
 * one Birthday by id through the content provider.
 */
package com.beltelin.agecalc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;

import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.dataliberation.model.Birthday;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.ui.AgeCalcPreferences;
import com.google.android.gms.analytics.HitBuilders;

public class Utils {

	/**
	 * Sets {@link AgeCalcPreferences#THEME} from a value of the theme list: "1" dark blue, "2"
	 * light, anything else the default dark theme.
	 */
	public static void updateTheme(String themeIndex) {
		// Comparing on the literal lets a null value fall through to the default theme.
		if ("1".equals(themeIndex)) {
			AgeCalcPreferences.THEME = R.style.Theme_AgeCalc_DarkBlue;
		} else if ("2".equals(themeIndex)) {
			AgeCalcPreferences.THEME = R.style.Theme_AgeCalc_Light;
		} else {
			AgeCalcPreferences.THEME = R.style.Theme_AgeCalc;
		}
	}

	public static void trackDataPoint(Context context, String category, String action, String label) {
		Analytics.getTracker(context).send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}

	public static void trackClick(Context context, String category, String label) {
		trackDataPoint(context, category, Analytics.ACTIONS.CLICK, label);
	}

	public static void trackAction(Context context, String action, String label) {
		// The action is sent as both category and action, e.g. "Share" gives category "Share" and
		// action "Share".
		trackDataPoint(context, action, action, label);
	}

	public static void trackBirthPoint(Context context, String action, String label) {
		trackDataPoint(context, Analytics.ACTIONS.CENSUS, action, label);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The version is an empty string when the package lookup fails.
			return "";
		}
	}

	/**
	 * The resource that the theme's attribute points at, e.g. a drawable.
	 */
	public static int resolveAttributeToResourceId(Resources.Theme theme, int attr) {
		TypedValue value = new TypedValue();
		// With resolveRefs true, a chain of references is followed to its final resource id.
		theme.resolveAttribute(attr, value, true);
		return value.resourceId;
	}

	/**
	 * The stored birthday with that id, or null when there is none.
	 */
	public static Birthday getBirthday(Context context, long id) {
		// The projection's order fixes the indexes read below: 0 is _id through 9 B_second.
		Cursor c = context.getContentResolver().query(
				AgeCalcContract.Birthdays.buildBirthdayUri(String.valueOf(id)),
				new String[] { "_id", "B_name", "B_main", "B_widget", "B_year", "B_month", "B_day",
						"B_hour", "B_minute", "B_second" },
				null, null, null);
		Birthday birthday = null;
		if (c != null) {
			// Only the first row is used; an empty result leaves null.
			if (c.moveToFirst()) {
				birthday = new Birthday(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3),
						c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9));
			}
			// Closed whether or not a row was found.
			c.close();
		}
		return birthday;
	}
}

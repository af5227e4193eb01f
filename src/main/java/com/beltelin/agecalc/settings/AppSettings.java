/*
 * Reads from the default shared preferences whether the navigation drawer was seen; false when
 * nothing is stored.
 */
package com.beltelin.agecalc.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppSettings {

	public static final String KEY_HAS_SEEN_NAV_DRAWER = "hasSeenNavDrawer";

	public static boolean hasSeenNavDrawer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(KEY_HAS_SEEN_NAV_DRAWER, false);
	}
}

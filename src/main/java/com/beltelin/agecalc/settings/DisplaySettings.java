package com.beltelin.agecalc.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class DisplaySettings {

	public static final String KEY_THEME = "com.beltelin.agecalc.theme";

	/**
	 * The chosen theme's value from the theme list, "0" when none is stored.
	 */
	public static String getThemeIndex(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_THEME, "0");
	}
}

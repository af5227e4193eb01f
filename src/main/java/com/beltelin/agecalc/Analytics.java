/*
 * Holds the string constants used as analytics actions and labels, and hands out one lazily
 * created Google Analytics tracker that the whole process shares.
 */
package com.beltelin.agecalc;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

	/**
	 * The constants are grouped in nested interfaces, so callers write Analytics.ACTIONS.CLICK or
	 * Analytics.LABELS.THEME.
	 */
	public interface ACTIONS {
		String CLICK = "CLICK";
		String MENU = "MENU";
		String PREFERENCES = "PREFERENCES";
		String USAGE = "USAGE";
		String CONTEXT = "CONTEXT";
		String AD = "AD";
		String NAVDRAWER = "NAVDRAWER";
		String CENSUS = "CENSUS";
	}

	public interface LABELS {
		String BIRTHS_COUNT = "Births Count";
		String THEME = "Theme";
		String MILESTONES = "Milestones";
		String SETTINGS = "Settings";
		String STATISTICS = "Statistics";
		String BIRTH_DAY = "Birth Day";
		String BIRTH_MONTH = "Birth Month";
		String BIRTH_YEAR = "Birth Year";
		String BIRTHDAY_FACTS = "Birthday Facts";
		String SAVED_DATA = "Saved Data";
		String TRIVIA = "Trivia";
		String CONTEXT_DELETE = "Delete Birthday";
		String CONTEXT_UPDATE = "Update Birthday";
		String CONTEXT_SETASMAIN = "Set Birthday As Main";
		String CONTEXT_SELECT = "Select Birthday";
		String ADCOLONY_AVAILABLE = "ADCOLONY_AVAILABLE";
		String ADCOLONY_UNAVAILABLE = "ADCOLONY_UNAVAILABLE";
		String VUNGLE_AVAILABLE = "VUNGLE_AVAILABLE";
		String VUNGLE_UNAVAILABLE = "VUNGLE_UNAVAILABLE";
		String BIRTHS_ALL = "BIRTHS ALL";
		String BIRTHS_MONTHDAY = "BIRTHS MONTH DAY";
	}

	/**
	 * Null until the first getTracker call; it is package-private, so code in this package could
	 * read it before it is set.
	 */
	static Tracker sTracker;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * trackers. The application context keeps the tracker from holding an activity, and
	 * R.xml.analytics supplies its settings.
	 */
	public static synchronized Tracker getTracker(Context context) {
		if (sTracker == null) {
			sTracker = GoogleAnalytics.getInstance(context.getApplicationContext())
					.newTracker(R.xml.analytics);
		}
		return sTracker;
	}
}

// Stand-in for the Google Analytics service (play-services-analytics), which no registry here
// serves. It sends nothing anywhere: its Trackers keep the hits they are sent, and drop them while
// the app is opted out.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private boolean mAppOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public boolean getAppOptOut() {
		return mAppOptOut;
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}

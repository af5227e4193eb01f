// Stand-in for the Google Analytics Tracker (see GoogleAnalytics): it keeps the hits it is sent,
// unless the app is opted out.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	private final GoogleAnalytics mAnalytics;

	Tracker(GoogleAnalytics analytics) {
		mAnalytics = analytics;
	}

	public synchronized void send(Map<String, String> hit) {
		if (!mAnalytics.getAppOptOut()) {
			sentHits.add(hit);
		}
	}
}

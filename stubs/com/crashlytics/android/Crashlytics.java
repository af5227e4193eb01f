// Stand-in for the Crashlytics crash reporting service, which no registry here serves.
// It reports nothing: the app's code runs as it would with the service.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}

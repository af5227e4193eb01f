package com.beltelin.agecalc;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

/**
 * Writes every log call to the log, and sends warnings and errors to analytics once the tracker
 * exists.
 */
public class AnalyticsTree extends Timber.DebugTree {

	@Override
	protected void log(int priority, String tag, String message, Throwable t) {
		super.log(priority, tag, message, t);
		if (priority >= Log.WARN && Analytics.sTracker != null) {
			Analytics.sTracker.send(new HitBuilders.EventBuilder()
					.setCategory("LOG")
					.setAction(tag)
					.setLabel(message)
					.build());
		}
	}
}

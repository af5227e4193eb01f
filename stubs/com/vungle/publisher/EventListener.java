// Stand-in for the Vungle ad service, which no registry here serves. It shows no ads.
package com.vungle.publisher;

public interface EventListener {

	void onAdEnd();

	void onAdStart();

	void onAdUnavailable(String reason);

	void onCachedAdAvailable();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}

// Stand-in for the Vungle ad service, which no registry here serves. It shows no ads.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

	private static final VunglePub sInstance = new VunglePub();

	public static VunglePub getInstance() {
		return sInstance;
	}

	public void init(Context context, String appId) {
	}

	public void setEventListener(EventListener listener) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void playAd() {
	}
}

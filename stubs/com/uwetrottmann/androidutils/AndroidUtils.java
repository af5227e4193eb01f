// Stand-in for uwetrottmann's AndroidUtils, which no registry here serves: real checks of the SDK level.
package com.uwetrottmann.androidutils;

import android.os.Build;

public class AndroidUtils {

	public static boolean isICSOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isHoneycombOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

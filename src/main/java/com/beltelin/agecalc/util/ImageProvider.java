package com.beltelin.agecalc.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.beltelin.agecalc.R;
import com.koushikdutta.ion.Ion;

import java.io.IOException;

import timber.log.Timber;

/**
 * Loads posters through Ion and clears Ion's image caches.
 */
public class ImageProvider {

	private static ImageProvider sInstance;

	private final Context mContext;

	private ImageProvider(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageProvider(context);
		}
		return sInstance;
	}

	/**
	 * Shows the image at the URL, or the missing-image placeholder while it loads or when there is
	 * no URL.
	 */
	public void loadPosterThumb(ImageView imageView, String url) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.ic_image_missing);
		} else {
			Ion.with(imageView).placeholder(R.drawable.ic_image_missing).load(url);
		}
	}

	/**
	 * Empties the bitmaps held in memory.
	 */
	public void clearCache() {
		Ion.getDefault(mContext).getBitmapCache().clear();
	}

	/**
	 * Empties the downloaded images stored on disk.
	 */
	public void clearExternalStorageCache() {
		try {
			Ion.getDefault(mContext).configure().getResponseCache().clear();
		} catch (IOException e) {
			Timber.e(e, "Could not clear the image cache");
		}
	}
}

package com.galbenix.delivery.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.galbenix.ui.utils.ImageLoaderHelper;

/**
 * Image loading for the delivery lists, handed on to the app's ImageLoaderHelper.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void displayImage(String url, Activity activity, ImageView imageView) {
		ImageLoaderHelper.displayImage(url, imageView);
	}
}

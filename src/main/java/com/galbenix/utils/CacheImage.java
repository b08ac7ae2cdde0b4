package com.galbenix.utils;

import android.content.Context;

import java.io.File;

/**
 * Where pictures taken by the user (the parking photo) are kept.
 */
public class CacheImage {

	private static final String DIRECTORY_NAME = "images";

	private static CacheImage instance;

	public static synchronized CacheImage getInstance() {
		if (instance == null) {
			instance = new CacheImage();
		}
		return instance;
	}

	/**
	 * The app's external files folder when there is one (the camera app must be able to write
	 * there), else its private files folder. Created when missing.
	 */
	public File getCachingDir(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, DIRECTORY_NAME);
		dir.mkdirs();
		return dir;
	}
}

/*
 * A memory cache of PaddingBitmap objects keyed by string. Its capacity and the size of each entry
 * are both counted in bytes, using the bitmap's byte count.
 */
package com.galbenix.ui.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.util.LruCache;

import com.galbenix.TC2Application;
import com.galbenix.utils.PaddingBitmap;

@SuppressWarnings("deprecation")
public class GraphicDrawableLRUCache extends LruCache<String, PaddingBitmap> {

	public GraphicDrawableLRUCache(Context context) {
		super(getOptimalCacheSizeInBytes(context));
	}

	/**
	 * Reads the memory class in megabytes through the application context, not through the
	 * argument. It uses an eighth of that for 32, a sixteenth for 64 and a quarter for anything
	 * else. So 32 and 64 both give 4 MB, and 128 gives 32 MB.
	 */
	public static int getOptimalCacheSizeInBytes(Context context) {
		ActivityManager am = ((ActivityManager) TC2Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE));

		int memClass = 1024 * 1024 * am.getMemoryClass();

		int cacheSize = memClass;

		if (am.getMemoryClass() == 32)
		{
			cacheSize = memClass / 8;
		} else if (am.getMemoryClass() == 64) {
			cacheSize = memClass / 16;
		} else {
			cacheSize = memClass / 4;
		}

		return cacheSize;
	}

	@SuppressLint("NewApi")
	@Override
	public int sizeOf(String key, PaddingBitmap value) {
		return value.getBitmap().getByteCount();
	}

}

package com.galbenix.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class ImageUtils {

	/**
	 * A nine-patch image keeps its stretch areas and padding; any other bitmap becomes a plain
	 * bitmap drawable.
	 */
	public static Drawable drawableFromBitmap(Resources res, Bitmap bitmap, Rect padding, String srcName) {
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(res, bitmap, chunk, padding, srcName);
		}
		return new BitmapDrawable(res, bitmap);
	}
}

package com.galbenix.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes in the downloaded content are given in points of a screen 320 points wide. These scales
 * turn them into pixels of this screen: on a 1080 pixel wide screen one point is 3.375 pixels.
 */
public class ScalingUtils {

	private static final double DESIGN_WIDTH = 320.;

	private static final float DESIGN_TEXT_SIZE = 20f;

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	private static double scale() {
		DisplayMetrics metrics = metrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
	}

	public static double getImageScale() {
		return scale();
	}

	public static double getHeaderScale() {
		return scale();
	}

	public static double getButtonScale() {
		return scale();
	}

	/**
	 * The coach-mark overlays cover the whole screen height.
	 */
	public static double getOverlayScale() {
		return 1.;
	}

	/**
	 * Button text size in sp: 20 points scaled to the screen width in dp.
	 */
	public static float getScaledTextSize() {
		DisplayMetrics metrics = metrics();
		return (float) (DESIGN_TEXT_SIZE * scale() / metrics.density);
	}
}

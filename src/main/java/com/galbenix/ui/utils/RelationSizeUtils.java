/*
 * Turns the sizes given in content models into pixels within a given maximum width and height.
 */
package com.galbenix.ui.utils;

import android.util.Log;

public class RelationSizeUtils {
	private int maxWidth;
	private int maxHeight;
	
	public RelationSizeUtils(int maxWidth, int maxHeight) {
		Log.d("RelationSizeUtils", "maxWidth = " + maxWidth + " :: maxHeight = " + maxHeight);
		
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

	/**
	 * Values above 1 are pixels, rounded and capped at the maximum: 1200 with a maximum of 800
	 * gives 800. Values from 0 to 1 are fractions of the maximum: 0.5 gives 400 and 1 gives the
	 * full 800. Negative values give 0.
	 */
	public int getAbsoluteSize(double value, Orientation flagOrientation) {
		int size = 0;
		
		Log.d("RelationSizeUtils", "value" + value);
		
		if(value > 1) {
			size = (int)Math.round(value);
			
			size = Math.min(size, flagOrientation==Orientation.HORIZONTAL ? maxWidth : maxHeight);
		} else if(value >= 0) {
			size = (int)Math.round((flagOrientation==Orientation.HORIZONTAL ? maxWidth : maxHeight) * value);
		}
		
		return size;
	}
}

/*
 * Declares one callback for views whose background image is set from a Drawable.
 */
package com.galbenix.ui.tools;

import android.graphics.drawable.Drawable;

public interface CustomBackground {

	public void setImage(Drawable drawable);
}

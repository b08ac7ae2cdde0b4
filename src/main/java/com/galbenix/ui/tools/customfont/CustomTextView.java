/*
 * A TextView that applies the application's general typeface after each parent constructor. The
 * lookup is skipped while a layout editor draws the view. Otherwise the application context must
 * be a TC2Application.
 */
package com.galbenix.ui.tools.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galbenix.TC2Application;

public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		setCustomFontTypeface(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setCustomFontTypeface(context);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFontTypeface(context);
	}
	
	private void setCustomFontTypeface(Context context) {
		if (!isInEditMode()) {
			Typeface customTypeface = ((TC2Application) context.getApplicationContext()).getCustomFontTypeface();
			setTypeface(customTypeface);
		}
	}
}

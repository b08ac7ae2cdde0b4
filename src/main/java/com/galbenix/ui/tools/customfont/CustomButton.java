/*
 * A Button that applies the application's shared button typeface as it is built. Each constructor
 * calls the helper after the parent constructor. The application context must be a TC2Application,
 * and the lookup is skipped while a layout editor draws the view.
 */
package com.galbenix.ui.tools.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.galbenix.TC2Application;

public class CustomButton extends Button {
	public CustomButton(Context context) {
		super(context);
		setCustomFontTypeface(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFontTypeface(context);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFontTypeface(context);
	}
	
	private void setCustomFontTypeface(Context context) {
		if (!isInEditMode()) {
			Typeface customTypeface = ((TC2Application) context.getApplicationContext()).getCustomButtonFontTypeface();
			setTypeface(customTypeface);
		}
	}
}

/*
 * A CheckBox that applies the same button typeface as CustomButton, not the general one. Each
 * constructor calls the helper after the parent constructor. The application context must be a
 * TC2Application, except while a layout editor draws the view.
 */
package com.galbenix.ui.tools.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.galbenix.TC2Application;

public class CustomCheckBox extends CheckBox {
	public CustomCheckBox(Context context) {
		super(context);
		setCustomFontTypeface(context);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFontTypeface(context);
	}

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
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

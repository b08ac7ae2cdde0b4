/*
 * An EditText that applies the application's general typeface in every constructor. It has no
 * edit-mode check, so its application context must always be a TC2Application. It also sees keys
 * before the input method gets them.
 */
package com.galbenix.ui.tools.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galbenix.TC2Application;

public class CustomEditText extends EditText {
	public CustomEditText(Context context) {
		super(context);
		setCustomFontTypeface(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFontTypeface(context);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFontTypeface(context);
	}
	
	private void setCustomFontTypeface(Context context) {
		Typeface customTypeface = ((TC2Application) context.getApplicationContext()).getCustomFontTypeface();
		setTypeface(customTypeface);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// A back-key release returns false, so this view does not consume it. Every other key,
		// including the back press itself, goes to the parent's dispatchKeyEvent.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			return false; // Stop handling this event if back
		}
		return super.dispatchKeyEvent(event);
	}
}

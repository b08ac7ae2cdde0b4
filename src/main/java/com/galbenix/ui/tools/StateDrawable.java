package com.galbenix.ui.tools;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Background made from a single image that shows itself darkened while its owner is pressed, for
 * buttons that have no separate selected image.
 */
public class StateDrawable extends LayerDrawable {

	private final View owner;

	public StateDrawable(View owner, Drawable normal) {
		super(new Drawable[] { normal });
		this.owner = owner;
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean pressed = false;
		for (int state : states) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
				pressed = true;
			}
		}
		if (pressed) {
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
		owner.invalidate();
		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		return true;
	}
}

/*
 * Sets the view's layout height on each frame by linear interpolation between the heights given to
 * setParams, then asks for a new layout.
 */
package com.ixnedor.ui.maps;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another.
 */
public class ResizeAnimation extends Animation {
	private final View view;
	private int fromHeight;
	private int toHeight;

	public ResizeAnimation(View v) {
		view = v;
	}

	public void setParams(int fromHeight, int toHeight) {
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 100 to 300 at interpolatedTime 0.5 gives 200, and the cast truncates fractions.
		// Without setParams both heights are 0.
		view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}

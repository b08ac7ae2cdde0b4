package com.galbenix.ui.frame.animation;

import android.view.animation.Animation;

/**
 * The pair of animations of one frame transition: "in" for the page being shown and "out" for the
 * page being replaced. Either may be null (no animation).
 */
public class FrameAnimation {

	private Animation inAnimation;
	private Animation outAnimation;

	public Animation getInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public Animation getOutAnimation() {
		return outAnimation;
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	/**
	 * Sets the duration of both animations from the frame's transition time in seconds. A time of
	 * zero or less keeps the durations the animations were built with.
	 */
	public void setDuration(double seconds) {
		if (seconds <= 0) {
			return;
		}
		long millis = (long) (seconds * 1000);
		if (inAnimation != null) {
			inAnimation.setDuration(millis);
		}
		if (outAnimation != null) {
			outAnimation.setDuration(millis);
		}
	}
}

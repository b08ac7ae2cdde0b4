/*
 * Maps an integer transition code to a FrameAnimation that holds an in animation for the incoming
 * page and an out animation for the page being replaced. getNextPageAnimation serves forward moves
 * and getBackAnimation serves the return trip. For most codes the back pair mirrors the forward
 * pair. Codes 14 and 15 build a two-stage 3D rotation around the screen centre in code, and the
 * other handled codes load animation resources. No state is kept between calls.
 */
package com.galbenix.ui.frame.animation;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.galbenix.R;

public class AnimationFactory {
	/**
	 * anim1 becomes the in animation and anim2 the out animation. A code with no case, such as 0,
	 * 16, 17 or anything above 19, leaves both null. Codes 2 to 5 animate both pages. Codes 6 to 9
	 * slide the new page in while the old page gets hold_back. Codes 10 to 13 give the new page
	 * hold_back while the old page slides away.
	 */
	public static FrameAnimation getNextPageAnimation(int transition,
			Context context) {
		Animation anim1 = null, anim2 = null;
		switch (transition) {
		case 1:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.fade);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			break;
		case 2:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_left);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_left_hide);
			break;
		case 3:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_right);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_right_hide);
			break;
		case 4:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_down);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_down_hide);
			break;
		case 5:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_up);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.scroll_up_hide);
			break;
		case 6:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_left);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		case 7:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_right);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		case 8:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_up);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		case 9:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_down);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		case 10:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_left_hide);
			break;
		case 11:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_right_hide);
			break;
		case 12:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils
					.loadAnimation(context, R.anim.scroll_up_hide);
			break;
		case 13:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils
					.loadAnimation(context, R.anim.scroll_down_hide);
			break;
		case 14:
			// The centre is the integer half of the default display size, so a 1081-pixel-wide
			// screen gives centerX 540, not 540.5.
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			final float centerX = display.getWidth() / 2;
			final float centerY = display.getHeight() / 2;
			// Out stage: the old page turns from 0 to -90 degrees over 500 ms and decelerates.
			// fillAfter keeps it at the end angle instead of snapping back.
			Rotate3dAnimation rotation = new Rotate3dAnimation(0, -90, centerX,
					centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			anim2 = rotation;
			// In stage: its 500 ms start offset makes it begin just as the out stage ends. It
			// turns the new page from 90 to 0 degrees while accelerating, so both stages together
			// span 1000 ms.
			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
					false);
			rotation.setDuration(500);
			rotation.setStartOffset(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			anim1 = rotation;
			break;
		case 15:
			// display and rotation are declared under case 14. A switch shares one scope across
			// its cases, so this case can reuse the names but must assign them itself, because
			// jumping straight to case 15 skips case 14's initialisation.
			display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			final float centerX1 = display.getWidth() / 2;
			final float centerY1 = display.getHeight() / 2;
			// Mirror of case 14: the old page turns to +90 and the new page comes in from -90.
			rotation = new Rotate3dAnimation(0, 90, centerX1, centerY1, 310.0f,
					true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			anim2 = rotation;
			rotation = new Rotate3dAnimation(-90, 0, centerX1, centerY1,
					310.0f, false);
			rotation.setDuration(500);
			rotation.setStartOffset(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			anim1 = rotation;
			break;
		case 18:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
			break;
		case 19:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold);
			break;
		}
		// The FrameAnimation is built even for an unmatched code, so callers always get an object,
		// though its animations may be null.
		FrameAnimation animFrame = new FrameAnimation();
		animFrame.setInAnimation(anim1);
		animFrame.setOutAnimation(anim2);
		return animFrame;
	}

	/**
	 * Reverses getNextPageAnimation for the same code. Codes 2 to 5 swap direction: forward 2 uses
	 * scroll_left, back 2 uses scroll_right. Codes 6 to 9 take the hold_back-in pattern and 10 to
	 * 13 the hold_back-out pattern. Codes 14 and 15 swap rotation directions. Unmatched codes
	 * again give null animations.
	 */
	public static FrameAnimation getBackAnimation(int transition,
			Context context) {
		Animation anim1 = null, anim2 = null;
		switch (transition) {
		case 1:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.fade);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			break;
		case 2:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_right);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_right_hide);
			break;
		case 3:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_left);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_left_hide);
			break;
		case 4:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_up);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.scroll_up_hide);
			break;
		case 5:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_down);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_down_hide);
			break;
		case 6:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_right_hide);
			break;
		case 7:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils.loadAnimation(context,
					R.anim.scroll_left_hide);
			break;
		case 8:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils
					.loadAnimation(context, R.anim.scroll_down_hide);
			break;
		case 9:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.scroll_up_hide);
			break;
		case 10:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_right);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		case 11:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_left);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		case 12:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_down);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		case 13:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.scroll_up);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		// Same two-stage timing as the forward rotation, but with the angles of forward case 15:
		// the old page turns to +90 and the new page comes from -90.
		case 14:
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			final float centerX = display.getWidth() / 2;
			final float centerY = display.getHeight() / 2;
			Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX,
					centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			anim2 = rotation;
			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f,
					false);
			rotation.setDuration(500);
			rotation.setStartOffset(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			anim1 = rotation;
			break;
		case 15:
			display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			final float centerX1 = display.getWidth() / 2;
			final float centerY1 = display.getHeight() / 2;
			rotation = new Rotate3dAnimation(0, -90, centerX1, centerY1,
					310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			anim2 = rotation;
			rotation = new Rotate3dAnimation(90, 0, centerX1, centerY1, 310.0f,
					false);
			rotation.setDuration(500);
			rotation.setStartOffset(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			anim1 = rotation;
			break;
		// Unlike the forward table, 18 uses hold rather than hold_back as the in animation, and 19
		// uses hold_back rather than hold as the out animation.
		case 18:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.hold);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
			break;
		case 19:
			anim1 = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
			anim2 = AnimationUtils.loadAnimation(context, R.anim.hold_back);
			break;
		}
		FrameAnimation animFrame = new FrameAnimation();
		animFrame.setInAnimation(anim1);
		animFrame.setOutAnimation(anim2);
		return animFrame;
	}
}

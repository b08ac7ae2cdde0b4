/*
 * A RelativeLayout frame that can be set to exact pixel bounds and given a background image loaded
 * from a URL.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galbenix.ui.utils.ImageLoaderHelper;

public class MyFrameView extends RelativeLayout {

	public MyFrameView(Context context) {
		super(context);
	}

	public MyFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void resize(int maxWidth, int maxHeight) {
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = maxWidth;
		lp.height = maxHeight;
		this.setLayoutParams(lp);
	}

	public void setBackgroundImage(View root, String urlImage, int layout,
			int height) {
		// Only a URL longer than five characters is loaded, onto this frame; otherwise the
		// separate root view is made transparent. In both cases root's height is written into its
		// existing layout params, so root must already have params.
		if (urlImage != null && urlImage.length() > 5) {
			ImageLoaderHelper.displayImageAsBackground(urlImage, this);
		} else {
			root.setBackgroundColor(Color.TRANSPARENT);
		}

		root.getLayoutParams().height = height;
	}
}

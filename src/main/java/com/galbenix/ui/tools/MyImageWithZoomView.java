package com.galbenix.ui.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image element of an "ImageWithZoom" page: the image is shown as content and can be zoomed with
 * pinch and double-tap gestures.
 */
public class MyImageWithZoomView extends MyImageView {

	private PhotoViewAttacher attacher;

	public MyImageWithZoomView(Context context) {
		super(context);
	}

	@Override
	public void setImage(Drawable image) {
		setImageDrawable(image);
		if (attacher == null) {
			attacher = new PhotoViewAttacher(this);
		} else {
			attacher.update();
		}
	}
}

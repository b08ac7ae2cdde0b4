/*
 * Button whose background can come from one or two remote images. setDataModel sizes the button
 * and, when a normal image URL exists, clears the background and starts asynchronous loads. Two
 * listeners store the decoded bitmaps in shared fields and set the background once they have what
 * they need. With only a normal image, the background is a StateDrawable. With a selected image as
 * well, whichever listener finishes second builds a StateListDrawable. Without an image URL, the
 * DrawableSelector button style is used.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbenix.model.dyncontent.DynamicTableButton;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.CustomViewStyle;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Custom table button. Its background images can be loaded from an external
 * source (from an URI, like the web).
 */
public class MyTableButton extends Button {

	private DynamicTableButton dynModel;

	/**
	 * Both listeners read and write these bitmaps. setDataModel resets them to null before
	 * starting new loads.
	 */
	private Drawable drawableNormal = null;
	private Drawable drawableSelected = null;
	/**
	 * Tells the normal-image listener whether it must wait for the selected image.
	 */
	private boolean hasSelectedImage = false;
	public Context context = null;

	public MyTableButton(Context context) {
		
		super(context);
		
		this.context=context;

		// The default style stays until setDataModel supplies images.
		DrawableSelector.applyButtonStyle(this);

	}

	private ImageLoadingListener mNormalImageListner = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) { }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            drawableNormal = new BitmapDrawable(getResources(), loadedImage);
            // Without a selected image, the normal image alone makes the background as soon as it
            // loads.
            if (!hasSelectedImage) {
                StateDrawable sd = new StateDrawable(
                        MyTableButton.this, drawableNormal);
                MyTableButton.this.setBackgroundDrawable(sd);
                MyTableButton.this.setVisibility(View.VISIBLE);
            } else {
                // wait until the selected image has arrived as well
                if (drawableSelected != null) {
                    // This branch runs only if the selected image arrived first; otherwise the
                    // selected-image listener builds the background.
                    MyTableButton.this.setBackgroundDrawable(createCustomBackground(
                            drawableNormal, drawableSelected));
                    MyTableButton.this.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) { }
    };

	private ImageLoadingListener mSelectedImageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) { }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            drawableSelected = new BitmapDrawable(getResources(), loadedImage);
            // Both images must load before a two-image button gets a background. If the normal
            // image is still loading, its listener builds it later.
            if (drawableNormal != null) {
                MyTableButton.this.setBackgroundDrawable(createCustomBackground(
                        drawableNormal, drawableSelected));
                MyTableButton.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) { }
    };

	public void setDataModel(DynamicTableButton buttonModel) {

		this.dynModel = buttonModel;

		// Width and height are used as raw pixel values, with no dip conversion.
		final LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
				buttonModel.getWidth(), buttonModel.getHeight());

		this.setLayoutParams(clp);

		String imgRef = buttonModel.getImageUrl();
		String selImgRef = buttonModel.getSelectedImageUrl();
		// TextUtils.isEmpty treats both null and "" as empty.
		hasSelectedImage = !TextUtils.isEmpty(selImgRef);
		
		if (!TextUtils.isEmpty(imgRef)) {

			// the background is set once the images are loaded
			this.setBackgroundDrawable(null);
			drawableNormal = null;
			drawableSelected = null;

            ImageLoaderHelper.loadImage(imgRef, true, true, mNormalImageListner);
            if (hasSelectedImage) {
                ImageLoaderHelper.loadImage(selImgRef, true, true, mSelectedImageListener);
            }
			
			this.setTextColor(dynModel.getTextColor());

		} else {

			DrawableSelector.applyButtonStyle(this);

			// Plain ViewGroup.LayoutParams with the same size replace the LinearLayout params, so
			// no weight or gravity is carried.
			this.setLayoutParams(new ViewGroup.LayoutParams(buttonModel
					.getWidth(), buttonModel.getHeight()));

		}

		// In the image branch the button is shown here with a null background until the loads
		// finish.
		this.setVisibility(View.VISIBLE);

		this.initTextAlignment();
	}

	public void initTextAlignment() {
		this.setGravity(CustomViewStyle.getGravity(this.dynModel.getTextAlignment()));
	}

	protected StateListDrawable createCustomBackground(Drawable normal,
			Drawable pressed) {

		StateListDrawable background = new StateListDrawable();

		// StateListDrawable uses the first entry that matches. The empty state set matches
		// everything, so it must stay last. Checked, pressed, focused and selected states all show
		// the pressed image.
		background.addState(new int[] { android.R.attr.state_checked }, pressed);
		background.addState(new int[] { android.R.attr.state_pressed }, pressed);
		background.addState(new int[] { android.R.attr.state_focused }, pressed);
		background
				.addState(new int[] { android.R.attr.state_selected }, pressed);
		background.addState(new int[] {}, normal);

		return background;

	}

	public DynamicTableButton getDataModel() {
		return this.dynModel;
	}
}

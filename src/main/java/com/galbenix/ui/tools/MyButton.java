/*
 * A button whose size, images, text color and text alignment come from a button model.
 * setDataModel fixes the layout size and then picks one of three looks: normal and selected images
 * loaded asynchronously and combined into a state list, a single image shown as the background, or
 * the default style from DrawableSelector. The two image listeners share drawableNormal and
 * drawableSelected, and whichever finishes last builds the background, so arrival order does not
 * matter. resize later rescales the button against a parent's bounds and needs the model and the
 * LinearLayout parameters that setDataModel sets.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.CustomViewStyle;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.ui.utils.RelationSizeUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MyButton extends Button implements CustomView<DynamicButton> {
	private static final String TAG = MyButton.class.getSimpleName();

	public MyButton(Context context) {
		super(context);
		this.context = context;
		// Styling is skipped in the layout editor preview, where isInEditMode is true.
		if (!isInEditMode())
			DrawableSelector.applyButtonStyle(this);

	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			DrawableSelector.applyButtonStyle(this);

	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			DrawableSelector.applyButtonStyle(this);
	}

	private DynamicButton dynModel;

	private Drawable drawableNormal = null;
	private Drawable drawableSelected = null;

	/**
	 * Set only by the one-argument constructor; it stays null otherwise.
	 */
	public Context context = null;

	public void setDataModel(DynamicButton buttonModel) {
		dynModel = buttonModel;

		// Model width and height are used as raw pixels here; resize replaces them later.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonModel.getWidth(), buttonModel.getHeight());
		setLayoutParams(lp);

		String normalImageUrl = buttonModel.getImageUrl();
		String selectedImageUrl = buttonModel.getSelectedImageUrl();
		Log.d(TAG, "MyButton normalImageUrl = " + normalImageUrl);
		Log.d(TAG, "MyButton selectedImageUrl = " + selectedImageUrl);
		// Set before loading starts because the normal-image listener reads it to decide whether
		// to wait for the selected image.
		hasSelectedImage = !TextUtils.isEmpty(selectedImageUrl);

		if (!TextUtils.isEmpty(normalImageUrl) && !TextUtils.isEmpty(selectedImageUrl)) {
			// Clears the old background so the previous look does not show while the images load.
			setBackgroundDrawable(null);

			ImageLoaderHelper.loadImage(normalImageUrl, true, true, mNormalImageListner);
			if (hasSelectedImage)
				ImageLoaderHelper.loadImage(selectedImageUrl, true, true, mSelectedImageListener);
			setTextColor(dynModel.getTextColor());
		} else if (!TextUtils.isEmpty(normalImageUrl)) {
			setBackgroundDrawable(null);

			ImageLoaderHelper.displayImageAsBackground(normalImageUrl, this);

			setTextColor(dynModel.getTextColor());
		} else {
			// With no images, the default button style is reapplied, replacing any background left
			// from an earlier model.
			DrawableSelector.applyButtonStyle(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonModel.getWidth(), buttonModel.getHeight());
			setLayoutParams(params);
		}
		setVisibility(View.VISIBLE);
		initTextAlignment();
	}

	/**
	 * Needs a model to be set; CustomViewStyle maps the model's alignment to a Gravity value.
	 */
	public void initTextAlignment() {
		setGravity(CustomViewStyle.getGravity(dynModel.getTextAlignment()));
	}

	private boolean hasSelectedImage = false;

	private ImageLoadingListener mNormalImageListner = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// If no selected image is expected, the normal image alone goes into a StateDrawable.
			// Otherwise the background is built only once the selected image is also present.
			drawableNormal = new BitmapDrawable(MyButton.this.getResources(), loadedImage);
			if (!hasSelectedImage) {
				StateDrawable stateDrawable = new StateDrawable(MyButton.this, drawableNormal);
				setBackgroundDrawable(stateDrawable);
				setVisibility(View.VISIBLE);
			} else if (drawableSelected != null) {
				setBackgroundDrawable(createCustomBackground(drawableNormal, drawableSelected));
				setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	};

	private ImageLoadingListener mSelectedImageListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Stored even while the normal image is still loading. E.g. selected arrives first and
			// is stored, then the normal listener combines both when it completes.
			drawableSelected = new BitmapDrawable(getResources(), loadedImage);
			Log.d(TAG, "onLoadingComplete selectedDrawable");
			if (drawableNormal != null) {
				setBackgroundDrawable(createCustomBackground(drawableNormal, drawableSelected));
				setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * StateListDrawable uses the first entry whose states match, so the empty set must come last
	 * as the fallback; checked, pressed, focused or selected all show the selected image.
	 */
	protected StateListDrawable createCustomBackground(Drawable drawableEnable, Drawable drawableSelected) {
		StateListDrawable drawableBackground = new StateListDrawable();
		drawableBackground.addState(new int[] { android.R.attr.state_checked }, drawableSelected);
		drawableBackground.addState(new int[] { android.R.attr.state_pressed }, drawableSelected);
		drawableBackground.addState(new int[] { android.R.attr.state_focused }, drawableSelected);
		drawableBackground.addState(new int[] { android.R.attr.state_selected }, drawableSelected);
		drawableBackground.addState(new int[] {}, drawableEnable);
		return drawableBackground;
	}

	@Override
	public DynamicButton getDataModel() {
		return dynModel;
	}

	@Override
	public void resize(int maxWidth, int maxHeight) {
		Log.d("MyButton", "resize :: maxWidth = "+maxWidth+" :: maxHeight = "+maxHeight);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		// A model size of 0 by 0 means wrap the content.
		if (isEqual(dynModel.getWidth(), 0) && isEqual(dynModel.getHeight(), 0)) {
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {

			RelationSizeUtils sizeUtils = new RelationSizeUtils(maxWidth, maxHeight);

			// Model sizes are divided by the image scale before RelationSizeUtils maps them into
			// the given bounds; e.g. width 200 at scale 2 passes 100.
			double scale = dynModel.getImageScale(getContext());

			lp.width = sizeUtils.getAbsoluteSize(dynModel.getWidth() / scale, RelationSizeUtils.Orientation.HORIZONTAL);
			lp.height = sizeUtils.getAbsoluteSize(dynModel.getHeight() / scale, RelationSizeUtils.Orientation.VERTICAL);
		}
		Log.d("MyButton", "this is " + dynModel.getAlignment());
		setLayoutParams(lp);
	}

	/**
	 * Compares with a tolerance of 1e-7 so doubles that differ only by rounding count as equal.
	 */
	private boolean isEqual(double a, double b) {
		if (a == b) {
			return true;
		}

		return Math.abs(a - b) < 0.0000001D;
	}
}

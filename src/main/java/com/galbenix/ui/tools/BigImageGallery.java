/*
 * Shows a gallery model's images one at a time in a view flipper, moving to the next or previous
 * image on a horizontal fling with a slide animation. Only two inflated slides exist. The visible
 * one is tracked in currentView, and each move fills the hidden slide with the new image's title
 * and picture, flips to it, then swaps the reference. The image index wraps around at both ends.
 * setDataModel must be given a gallery with at least one image before setCurrentImage or any move,
 * since each of these reads the image list.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.model.dyncontent.DynamicGalleryImage;
import com.galbenix.ui.utils.ImageLoaderHelper;

public class BigImageGallery extends ViewFlipper implements CustomView<DynamicGallery> {

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private ViewGroup slide1;
	private ViewGroup slide2;
	/**
	 * Index into the gallery's image list of the image shown on currentView.
	 */
	private int currentImage;
	/**
	 * The slide now on screen; the other slide, returned by getExpectedSlide, is refilled before
	 * each flip.
	 */
	private ViewGroup currentView;
	private GestureDetector gestureDetector;
	private DynamicGallery gallery;

	public BigImageGallery(Context context) {
		super(context);
		initView();
	}

	public BigImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Context context = getContext();
		slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.scroll_left);
		slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.scroll_left_hide);
		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.scroll_right);
		slideRightOut = AnimationUtils.loadAnimation(context, R.anim.scroll_right_hide);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Touch listener that forwards raw events to the gesture detector so flings reach
		// MyGestureDetector; it is stored in gestureListener for whoever attaches it.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		slide1 = (ViewGroup) inflater.inflate(R.layout.gallery_big_image, null);
		slide2 = (ViewGroup) inflater.inflate(R.layout.gallery_big_image, null);

		// Child order 0 and 1 matters: with exactly two children, showNext and showPrevious both
		// switch to the other child, which is what getExpectedSlide assumes.
		addView(slide1, 0);
		addView(slide2, 1);
		currentView = slide1;
	}

	/**
	 * Refills the visible slide in place, with no flip or animation.
	 */
	public void setCurrentImage(int image) {
		currentImage = image;
		setContentSlide(currentView);
	}

	public int getCurrentImage() {
		return currentImage;
	}

	public void showNextImage() {
		setInAnimation(slideLeftIn);
		setOutAnimation(slideLeftOut);
		// Wraps past the last image; with 3 images, index 2 goes to 0.
		if (currentImage + 1 < gallery.getImageList().size()) {
			currentImage++;
		} else
			currentImage = 0;
		// The hidden slide is filled before showNext so the incoming animation already shows the
		// new image.
		setContentSlide(getExpectedSlide());
		this.showNext();
		changeCurrentView();
	}

	public void showPreviousImage() {
		setInAnimation(slideRightIn);
		setOutAnimation(slideRightOut);
		if (currentImage - 1 >= 0) {
			currentImage--;
		} else
			currentImage = gallery.getImageList().size() - 1;
		setContentSlide(getExpectedSlide());
		this.showPrevious();
		changeCurrentView();
	}

	/**
	 * Must run after the flip so currentView again names the slide on screen.
	 */
	private void changeCurrentView() {
		currentView = getExpectedSlide();
	}

	private ViewGroup getExpectedSlide() {
		return currentView == slide1 ? slide2 : slide1;
	}

	View.OnTouchListener gestureListener;

	/**
	 * Returns the same detector as getGestureDirection.
	 */
	public GestureDetector getSlideDetector() {
		return gestureDetector;
	}

	public void setContentSlide(ViewGroup currentView) {
		// The List get throws if currentImage is outside the image list, so the index must already
		// be in range.
		DynamicGalleryImage currentGalleryImage = gallery.getImageList().get(currentImage);

		ImageView bigImage = (ImageView) currentView.findViewById(R.id.image_gallery);
		TextView titleText = (TextView) currentView.findViewById(R.id.text_image_title);

		titleText.setText(currentGalleryImage.getTitle());

		ImageLoaderHelper.displayImage(currentGalleryImage.getImageUrl(), bigImage);

		currentView.refreshDrawableState();
	}

	public GestureDetector getGestureDirection() {
		return gestureDetector;
	}

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Positive when the finger moved left (start x greater than end x); e.g. 400 to 200
			// gives 200, which passes the 120 pixel threshold and shows the next image.
			int swipe = (int) (e1.getX() - e2.getX());
			// swipe left shows the next image, swipe right the previous one
			if (Math.abs(swipe) > 120) {
				if (swipe > 0) {
					showNextImage();
				} else {
					showPreviousImage();
				}
			}
			// Returning false leaves the fling reported as not consumed.
			return false;
		}
	}

	public void setDataModel(DynamicGallery dataModel) {
		gallery = dataModel;
	}

	public DynamicGallery getDataModel() {
		return gallery;
	}

	/**
	 * Ignores the size limits; the gallery keeps whatever size its layout gives it.
	 */
	@Override
	public void resize(int maxWidht, int maxHeight) {
	}
}

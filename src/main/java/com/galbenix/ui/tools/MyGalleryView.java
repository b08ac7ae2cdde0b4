/*
 * Shows the images of a DynamicGallery as a thumbnail strip and a BigImageGallery, both found
 * among this layout's children, with slideshow and full-screen buttons. Calls must go in order:
 * setDataModel looks up the child views, then setActivityContext supplies the Activity that the
 * adapters and the slideshow need. A java.util.Timer drives the slideshow every 3 seconds and
 * posts each step to the UI thread; it is cancelled on stop or when the view leaves the window.
 * Tapping a thumbnail moves the big view to that image, and full screen opens
 * FullScreenGalleryActivity at the selected position.
 */
package com.galbenix.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.model.dyncontent.DynamicGalleryImage;
import com.galbenix.ui.FullScreenGalleryActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.ui.utils.RelationSizeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyGalleryView extends LinearLayout implements View.OnClickListener, CustomView<DynamicGallery>{

	private Gallery galleryView;
	private BigImageGallery bigImageGallery;
	
	private Timer slideTimer;
	private Activity activity;
	private DynamicGallery dataModel;

	public MyGalleryView(Context context) {
		super(context);
	}
	
	public MyGalleryView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public void setDataModel(DynamicGallery model) {
		dataModel = model;
		initView();
	}

	@Override
	public DynamicGallery getDataModel() {
		return dataModel;
	}
	
	private void initView() {
		// Children are found by id, so the layout holding these ids must already be inflated into
		// this view when setDataModel runs. The big gallery gets the same model.
		bigImageGallery = (BigImageGallery) findViewById(R.id.big_image_gallery);
		bigImageGallery.setDataModel(dataModel);

		galleryView = (Gallery) findViewById(R.id.gallery_list);

		 galleryView.setBackgroundColor( Color.BLUE);
	     bigImageGallery.setBackgroundColor(Color.YELLOW);

		findViewById(R.id.button_slideshow).setOnClickListener(this);
		findViewById(R.id.button_full_screen).setOnClickListener(this);
	}

	public void setActivityContext(Activity activity) {
		this.activity = activity;
		// The adapter also acts as the thumbnail click listener, which moves the big view to the
		// tapped position.
		GalleryAdapter galleryAdapter = new GalleryAdapter(dataModel.getImageList(),activity);
		galleryView.setAdapter(galleryAdapter);
		galleryView.setOnItemClickListener(galleryAdapter);
	}
	
	@Override
	public void resize(int maxWidth, int maxHeight) {
		// Each resize replaces the adapter with a new one built with the stored activity, so
		// setActivityContext must have run first. The width and height are the model's relative
		// size resolved against the maxima by RelationSizeUtils.
		galleryView.setAdapter(new GalleryAdapter(dataModel.getImageList(),activity));
		RelationSizeUtils sizeUtils = new RelationSizeUtils(maxWidth, maxHeight);
		int width = sizeUtils.getAbsoluteSize(dataModel.getWidth(), RelationSizeUtils.Orientation.HORIZONTAL);
		int height = sizeUtils.getAbsoluteSize(dataModel.getHeight(), RelationSizeUtils.Orientation.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(width,height));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling here stops the timer thread from posting steps to a detached view. The button
		// label is reset, so a view that is attached again starts in the stopped state.
		if (slideTimer != null) {
			slideTimer.cancel();
			slideTimer = null;
			((Button) findViewById(R.id.button_slideshow)).setText(getContext().getString(R.string.slideshow));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_slideshow) {
			String labelSlideshow = activity.getString(R.string.slideshow);
			String labelStop = activity.getString(R.string.stop);
			Button buttonSlideshow = (Button) view;
			// The button's current label holds the toggle state: the slideshow label starts a
			// timer, and the stop label cancels it.
			if (buttonSlideshow.getText().equals(labelSlideshow)) {
				slideTimer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the timer's background thread, so the view changes are
						// posted to the UI thread. After each advance, the thumbnail selection
						// follows the big image.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								bigImageGallery.showNextImage();
								galleryView.setSelection(bigImageGallery.getCurrentImage());
							}
						});
					}
				};
				// The first step runs at once, and the next ones follow every 3000 ms until
				// cancelled.
				slideTimer.schedule(timerTask, 0, 3000);
				buttonSlideshow.setText(labelStop);
			} else if (buttonSlideshow.getText().equals(labelStop)) {
				slideTimer.cancel();
				buttonSlideshow.setText(labelSlideshow);
				slideTimer = null;
			}
		} else if (view.getId() == R.id.button_full_screen) {
			// getSelectedItemPosition gives AdapterView.INVALID_POSITION (-1) when nothing is
			// selected, and that value is passed on as is.
			int selectedItem = galleryView.getSelectedItemPosition();
			
			Intent intent = new Intent(getContext(),FullScreenGalleryActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	
        	// Intent extras need the model to be Serializable or Parcelable for this putExtra
        	// overload to apply.
        	intent.putExtra("gallery", dataModel);
        	intent.putExtra("current_image", selectedItem);

        	getContext().startActivity(intent);
		}
	}

	/**
	 * Thumbnail adapter that draws fixed 150 x 100 px images, stretched with FIT_XY over the
	 * theme's gallery item background. It builds a new ImageView on each call.
	 */
	private class GalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private List<DynamicGalleryImage> imageList;
		private Activity activity;
		private int galleryItemBackground;
		
		public GalleryAdapter(List<DynamicGalleryImage> imageList, Activity activity) {
			this.imageList = imageList;
			this.activity = activity;
			TypedArray attr = activity.obtainStyledAttributes(R.styleable.StyleGallery);
			// Yields 0 when the theme lacks the attribute, and setBackgroundResource(0) then
			// leaves each thumbnail with no background.
			this.galleryItemBackground = attr.getResourceId(R.styleable.StyleGallery_android_galleryItemBackground, 0);
			attr.recycle();
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			DynamicGalleryImage imageData = imageList.get(position);
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new Gallery.LayoutParams(150, 100));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(galleryItemBackground);
			
			if (imageData.getImageUrl() != null){
			 	ImageLoaderHelper.displayImage(imageData.getImageUrl(), imageView);
            }
			
			return imageView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View imageView, int position, long id) {
			bigImageGallery.setCurrentImage(position);
		}

	}
	

}

/*
 * Full-screen image gallery that shows the parcelable gallery from the intent, starting at a given
 * index, with a toggleable slideshow. The slideshow button starts or stops a Timer that advances
 * the image every 3 seconds on the UI thread. Across configuration changes the current image and
 * slideshow state are retained and restored in onCreate. Touches go first to the gallery's gesture
 * handling, then to a detector that shows or hides the toolbar.
 */
package com.galbenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.ui.tools.BigImageGallery;

import java.util.Timer;
import java.util.TimerTask;

public class FullScreenGalleryActivity extends Activity implements View.OnClickListener {

	private GestureDetector gestureDetector;
	private DynamicGallery gallery;
	BigImageGallery bigImageGallery;
	private Timer slideTimer;
	private int currentImage;
	private ActivityState activityState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_gallery);
		loadExtra();
		updateGUI();
		
		// On recreation after a configuration change, the retained state overrides the index read
		// from the intent.
		Object retainedState = getLastNonConfigurationInstance();
		if (retainedState != null) {
			
			activityState = (ActivityState) retainedState;
			bigImageGallery.setCurrentImage(activityState.currentImage);
			
			if(activityState.isSliding) {
				Button slideButton = (Button) findViewById(R.id.button_slideshow);
				// Clicking the button restarts a new timer, since onDestroy cancelled the old one
				// before the recreation.
				slideButton.performClick();
			}
		}
		
	    // Created after setContentView so TapScreenDetector can find the toolbar view.
	    gestureDetector = new GestureDetector(new TapScreenDetector(this));
	}
	
	
	protected void loadExtra() {
		Intent intent = getIntent();
		gallery = (DynamicGallery) intent.getParcelableExtra("gallery");
		currentImage = intent.getIntExtra("current_image", 0);
	}
	
	protected void updateGUI() {
		bigImageGallery = (BigImageGallery) findViewById(R.id.big_image_slide);
		bigImageGallery.setDataModel(gallery);
		bigImageGallery.setCurrentImage(currentImage);
		findViewById(R.id.button_slideshow).setOnClickListener(this);
		findViewById(R.id.button_close_gallery).setOnClickListener(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		activityState = new ActivityState();
		activityState.currentImage = bigImageGallery.getCurrentImage();
		// Android calls this before onDestroy, so the timer is still non-null here while a
		// slideshow runs.
		activityState.isSliding = (slideTimer != null);
		
		return activityState;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.button_close_gallery) {
			finish();
		} else if(v.getId() == R.id.button_slideshow) {
			final String labelSlideshow = getString(R.string.slideshow);
			final String labelStop = getString(R.string.stop);
			
			Button buttonSlideshow = (Button) v;
			// The button label is the slideshow state: the slideshow label means stopped and the
			// stop label means running.
			if(buttonSlideshow.getText().equals(labelSlideshow)) {
				// Run slideshow
				slideTimer = new Timer();
				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bigImageGallery.showNextImage();
							}
						});
					}
				};
				
				// Delay 0 advances once immediately, then every 3000 ms; each tick posts to the UI
				// thread because gallery views must be changed there.
				slideTimer.schedule(timerTask, 0, 3000);
				buttonSlideshow.setText(labelStop);
			} else if(buttonSlideshow.getText().equals(labelStop)) {
				// Stop slideshow
				slideTimer.cancel();
				buttonSlideshow.setText(labelSlideshow);
				slideTimer = null;
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops the timer thread, which would otherwise keep posting image changes
		// after the activity is gone.
		if(slideTimer != null) {
			slideTimer.cancel();
			slideTimer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap detector only sees events the gallery's gesture handling did not consume.
		return bigImageGallery.getGestureDirection().onTouchEvent(event) ? true : gestureDetector.onTouchEvent(event);
	}
	
	private static class TapScreenDetector extends GestureDetector.SimpleOnGestureListener {
		
		private View toolbar;
		
		public TapScreenDetector(Activity activity) {
			toolbar = activity.findViewById(R.id.layout_toolbar);
		}
		
	    @Override
	    public void onShowPress(MotionEvent event) {
	    	// Toggles only between VISIBLE and INVISIBLE; a toolbar set to GONE is left as is.
	    	if(toolbar.getVisibility() == View.VISIBLE) {
	    		toolbar.setVisibility(View.INVISIBLE);
	    	} else if(toolbar.getVisibility() == View.INVISIBLE) {
	    		toolbar.setVisibility(View.VISIBLE);
	    	}
	    }
	}	
	
	private static class ActivityState {
		protected int currentImage;
		protected boolean isSliding;
	}
}

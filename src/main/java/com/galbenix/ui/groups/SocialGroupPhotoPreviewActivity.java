/*
 * Shows one photo at a time from a list passed in the launching intent, on a black background,
 * with the caption as title and an "album (n of total)" status line. The current position is held
 * in photoIndex, which nextPhoto and previousPhoto move within the list's bounds. Both the options
 * menu and a horizontal swipe use them before redrawing through fillContent. loadExtras must run
 * before the first fillContent, because fillContent reads photos, photoIndex and albumName.
 */
package com.galbenix.ui.groups;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galbenix.R;
import com.galbenix.model.groups.SocialGroupPhoto;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.List;

public class SocialGroupPhotoPreviewActivity extends DefaultGeneralActivity {
	private String albumName;
	private List<SocialGroupPhoto> photos;
	private int photoIndex;
	/**
	 * x1/y1 hold the first move position of the current touch gesture and x2/y2 the latest one; -1
	 * marks a value as not yet set.
	 */
	private float x1 = -1;
	private float x2 = -1;

	private float y1 = -1;
	private float y2 = -1;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadExtras();
		initContent();
		// Shows the photo at the index chosen by the launching screen.
		fillContent(photos.get(photoIndex));
	}

	private void loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("socialGroupAlbumName"))
					albumName = extras.getString("socialGroupAlbumName");
				if (extras.containsKey("socialGroupPhotoIndex"))
					photoIndex = extras.getInt("socialGroupPhotoIndex");
				if (extras.containsKey("socialGroupPhotos"))
					photos = extras.getParcelableArrayList("socialGroupPhotos");
			}
		}
	}

	private void initContent() {
		setContentResource(R.layout.social_group_photo_preview);
		getContent().setBackgroundColor(Color.BLACK);
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
	}

	private void fillContent(SocialGroupPhoto p) {
		// A null or empty caption leaves the title blank.
		setTitle(p.getCaption() != null && !p.getCaption().equals("") ? p.getCaption() : "");
		ImageView imagePreview = (ImageView) findViewById(R.id.social_group_photo_preview_image);
		ImageLoaderHelper.displayImage(p.getMediumImageUrl(), imagePreview);
		// photoIndex is zero-based, so index 0 in a list of 12 photos shows as "(1 of 12)".
		setStatus(albumName + " (" + (photoIndex + 1) + " of " + photos.size() + ")");

	}

	private SocialGroupPhoto nextPhoto() {
		// At the last photo this returns null without changing photoIndex, so callers keep showing
		// the current photo; with 3 photos, index 2 stops here.
		if (photoIndex >= photos.size() - 1)
			return null;

		photoIndex++;
		return photos.get(photoIndex);
	}

	private SocialGroupPhoto previousPhoto() {
		// At the first photo this returns null without changing photoIndex.
		if (photoIndex <= 0)
			return null;

		photoIndex--;
		return photos.get(photoIndex);
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	x1 = -1;
	    		y1 = -1;
	    		x2 = -1;
	    		y2 = -1;
	    		break;
	        case MotionEvent.ACTION_MOVE:
	            // The first move of a gesture records the start point, and later moves only
	            // overwrite the end point.
	            if(x1 == -1 || y1 == -1) {
	            	x1 = event.getX();
	            	y1 = event.getY();	            	
	            } else {
	            	x2 = event.getX();
	       			y2 = event.getY();
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	        	x1 = -1;
	    		y1 = -1;
	    		x2 = -1;
	    		y2 = -1;
	        	break;
	        case MotionEvent.ACTION_CANCEL:
	        	x1 = -1;
	    		y1 = -1;
	    		x2 = -1;
	    		y2 = -1;
	        	break;
	        case MotionEvent.ACTION_OUTSIDE:
	        	x1 = -1;
	    		y1 = -1;
	    		x2 = -1;
	    		y2 = -1;
	        	break;
	        default:
	            break;
	    }
	    // A mostly horizontal swipe switches to the previous or next photo
	    if (x2 != -1 && y2 != -1) {
		    float deltaX = Math.abs(x1 - x2);
		    float deltaY = Math.abs(y1 - y2);
	
		    // Example: start (50,200) and end (170,205) give deltaX 120 and deltaY 5, which counts
		    // as a swipe; a drag with more than 15 pixels of vertical drift never does.
		    if(deltaX >= 100 && deltaY <= 15) {
		    	SocialGroupPhoto p;
				// A drag to the right goes back, and a drag to the left goes forward.
				if (x2 > x1) {
					p = previousPhoto();
				} else {
					p = nextPhoto();
				}
				// Resetting makes the rest of the same drag measure from a new start point, so one
				// long drag moves again only after a further 100 pixels.
				x1 = x2 = -1;
				y1 = y2 = -1;
				if (p != null) {
					fillContent(p);
				}
				// The event is consumed even at either end of the list, so the view below never
				// receives it.
				return true;
		    }
	    }
	    return super.dispatchTouchEvent(event);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.social_group_photo_preview, menu);
		return true;
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// Disables Previous on the first photo and Next on the last.
		menu.findItem(R.id.social_group_photo_preview_previous).setEnabled(photoIndex != 0);
		menu.findItem(R.id.social_group_photo_preview_next).setEnabled(photoIndex != photos.size() - 1);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		SocialGroupPhoto p = null;
		if (item.getItemId() == R.id.social_group_photo_preview_previous) {
			p = previousPhoto();
		} else if (item.getItemId() == R.id.social_group_photo_preview_next) {
			p = nextPhoto();
		}

		// At either end the helpers return null, so the selection falls through to the superclass.
		if (p != null) {
			fillContent(p);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}

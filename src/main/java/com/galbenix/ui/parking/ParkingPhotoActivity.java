/*
 * Lets the user photograph a parking spot with an external camera app and view the result. The
 * camera writes to a fixed "Parking.jpg" in the caching directory that CacheImage provides. The
 * photo is decoded downscaled from that file on create and after a successful capture. Rotating
 * marks the screen dirty, and Done then writes the displayed image back over the same file. The
 * rotate button is hidden at creation.
 */
package com.galbenix.ui.parking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galbenix.R;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.utils.CacheImage;

import java.io.File;
import java.io.FileOutputStream;

public class ParkingPhotoActivity extends DefaultGeneralActivity implements View.OnClickListener {
	
	private ImageView imageView;
    private File imageFile;
    /**
     * The rotation count sets the angle as (rotation % 4) * 90, so presses one through four give
     * 90, 180, 270 and 0 degrees.
     */
    private int rotation = 0;
    /**
     * Set only by rotate, and it decides whether Done overwrites the file with the displayed
     * image.
     */
    private boolean dirty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentResource(R.layout.parking_photo_content);
		this.setFooterResource(R.layout.footer_photo);
		
		findViewById(R.id.button_done).setOnClickListener(this);
		findViewById(R.id.button_photo).setOnClickListener(this);
		findViewById(R.id.button_rotate).setOnClickListener(this);
		tvMainTitle.setText(R.string.PARKING);
		
		imageView = (ImageView) findViewById(R.id.image_photo);

		// get the photo if it is there
		Bitmap photo = getLastPhoto();
		if (photo != null) {
			Log.d("PHOTO", "Size image: " + photo.getWidth() + " x " + photo.getHeight());
			imageView.setImageBitmap(photo);
		}
		
		View buttonRotate = findViewById(R.id.button_rotate);
		buttonRotate.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_done) {
			// done
			if (dirty) {
				updateLastPhoto();
			}
			finish();
		} else if (view.getId() == R.id.button_photo) {
			// make the photo
            final File imageDirectory = CacheImage.getInstance().getCachingDir(this);
            // The same file name is used every time, so each new capture replaces the previous
            // photo.
            imageFile = new File(imageDirectory, "Parking.jpg");
			Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			// Request code 0 is the value that onActivityResult checks for.
			startActivityForResult(intentPicture, 0);			
		} else if (view.getId() == R.id.button_rotate) {
			// rotate photo
			Bitmap rotatePhoto = null;
			Log.d("PHOTO", "Get photo");
			dirty = true;
			try {
				// The photo is re-decoded from the file each time. Each rotation therefore applies
				// the total angle to the stored image rather than to the image already on screen.
				Bitmap photo = getLastPhoto();
				if (photo != null) {
					Log.d("PHOTO", "Size image: " + photo.getWidth() + " x " + photo.getHeight());
	
					rotation++;
					int degrees = (rotation % 4) * 90;
	
					Matrix mtx = new Matrix();
	    			mtx.postRotate(degrees);
	    			
	    			
	    			// Passing true enables filtering, which smooths the rotated pixels.
	    			rotatePhoto = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),photo.getHeight(), mtx, true);
	    			if (rotatePhoto != null)
						imageView.setImageBitmap(rotatePhoto);
				}
    		} catch (OutOfMemoryError er) {
				Log.d("PHOTO", "OutOfMemoryError : " + er.getMessage());
				er.printStackTrace();
				// After running out of memory, the code only hints at collection, and the view
				// keeps its previous image.
				System.runFinalization();
				System.gc();
			}
    		catch (Exception ex){
    			Log.d("PHOTO", "Exception : " + ex.getMessage());
    		}
    		
		}
	}
	
	   // getting the results from the imaging apps
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // get the image
            if (resultCode == RESULT_OK && requestCode == 0) {
        			// Runs only for request 0 with RESULT_OK. A cancelled capture leaves the
        			// displayed image unchanged.
        			Log.d("PHOTO", "Get photo");
        			Bitmap photo = getLastPhoto();
        			if (photo != null) {
        			    Log.d("PHOTO", "Size image: " + photo.getWidth() + " x " + photo.getHeight());
        				imageView.setImageBitmap(photo);
        			}
            }
    }

	private Bitmap getLastPhoto() {
		Bitmap photo = null;

		try {
            final File imageDirectory = CacheImage.getInstance().getCachingDir(this);
            imageFile = new File(imageDirectory, "Parking.jpg");
            if(!imageFile.exists() || imageFile.length() == 0){
            	photo = null;
            }else{
            	BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            	// A bounds-only decode fills outWidth and outHeight without allocating pixel
            	// memory.
            	bmOptions.inJustDecodeBounds = true;
            	BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
            	
            	WindowManager w = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            	/*Get Screen Height of the device to calculate scaling of the image*/
            	Display d = w.getDefaultDisplay();
        	    // Integer division of the image width by the screen height. For example, 4000 /
        	    // 1280 gives 3, which the decoder rounds down to the power of two 2. Any result of
        	    // 1 or less decodes at full size.
        	    bmOptions.inSampleSize = bmOptions.outWidth / d.getHeight();
        	    bmOptions.inJustDecodeBounds = false;
        	    photo = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
    		}
		} catch (Throwable e) {
			System.gc();
		}

		return photo;
	}

	private void updateLastPhoto() {
        final File imageDirectory = CacheImage.getInstance().getCachingDir(this);
        imageFile = new File(imageDirectory, "Parking.jpg");
        // The drawing cache holds the view as rendered, so the saved file has the view's on-screen
        // size and not the camera's resolution.
        imageView.buildDrawingCache();	
		try {
		    Bitmap bitmap = imageView.getDrawingCache();
		    FileOutputStream ostream = new FileOutputStream(imageFile);
		    // JPEG quality 100 gives the least compression loss on this re-encode.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
		    ostream.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		catch (OutOfMemoryError er) {
			er.printStackTrace();
			System.runFinalization();
			System.gc();
		}
	}

}

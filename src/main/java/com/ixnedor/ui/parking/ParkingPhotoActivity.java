/*
 * Lets the user take a parking photo with the system camera and shows it on screen. Tapping the
 * photo button makes sure Parking.jpg exists in the caching directory and launches
 * ACTION_IMAGE_CAPTURE with that file as output under request code 2. On RESULT_OK, and on every
 * resume, getLastPhoto decodes the file at reduced size and rotates it by its EXIF orientation.
 * ParkingActivity checks the same file to mark the photo as saved, so a capture here changes its
 * label.
 */
package com.ixnedor.ui.parking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.utils.CacheImage;

import java.io.File;
import java.io.IOException;

public class ParkingPhotoActivity extends DefaultGeneralActivity implements View.OnClickListener{

	public static final String FILE_NAME = "Parking.jpg";	
	private File imageFile;
	private ImageView imageView;
	private TextView tapCameraTV;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.parking_photo_content);
		tvMainTitle.setText(R.string.PARKING);
		
		findViewById(R.id.button_done).setOnClickListener(this);
		findViewById(R.id.button_photo).setOnClickListener(this);

		tapCameraTV = ((TextView) findViewById(R.id.text_tapCamera));
		imageView = (ImageView) findViewById(R.id.image_photo);
		
		hideActionBar();
	}
	
	

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_done)
			finish();
		else if (view.getId() == R.id.button_photo){
			File dir = CacheImage.getInstance().getCachingDir(ParkingPhotoActivity.this);
			imageFile = new File(dir, FILE_NAME);

			try {
				// The parent directories and an empty file are created only when the file is
				// missing or empty; an existing photo is left for the camera to overwrite. An
				// IOException is only logged, and the camera is launched anyway.
				if(!imageFile.exists() || imageFile.length() == 0){
					imageFile.getParentFile().mkdirs();
					imageFile.createNewFile();				
				}
			}catch (IOException e) {
				Log.e("", "Could not create file.", e);
			}
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			// The request code 2 must match the check in onActivityResult, or the new photo will
			// not be shown until the next resume.
			startActivityForResult(intent, 2);
		}
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or any other request leaves the current image and hint unchanged.
		if (resultCode == RESULT_OK && requestCode == 2) {
				Log.d("PHOTO", "Get photo");
				try{
					Bitmap b = getLastPhoto();
					if(b != null){
						imageView.setVisibility(View.VISIBLE);
						Log.d("PHOTO", "Size image: "+b.getWidth()+" x "+b.getHeight());
						imageView.setImageBitmap(b);
						tapCameraTV.setVisibility(View.GONE);
					}
				}catch(OutOfMemoryError err){
					tapCameraTV.setText("Couldn't display the image");
					imageView.setVisibility(View.GONE);
				}
		}

	}
	
	/**
	 * Unlike ParkingActivity's decoder, this one rethrows OutOfMemoryError after a GC request,
	 * while other Throwables still yield null; the decoded bitmap is also passed through the
	 * orientation check, which can return null if rotating runs out of memory.
	 */
	private Bitmap getLastPhoto(){
		Bitmap b = null;
		try {
			File dir = CacheImage.getInstance().getCachingDir(ParkingPhotoActivity.this);
			imageFile = new File(dir, FILE_NAME);

			if(imageFile.exists() && imageFile.length() != 0){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
				opts.inSampleSize = 5;
				opts.inJustDecodeBounds = false;
				b = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
				b = imageOreintationValidator(b, imageFile.getAbsolutePath());
			}
			else
				b = null;			

		} catch (OutOfMemoryError e) {
			System.gc();
			throw e;
		} catch (Throwable e) {
			System.gc();
		}
		return b;
	}
	
	
	@Override
	 protected void onResume() {
	 super.onResume();
	 Log.d("PHOTO", "Get photo");
		Bitmap b;
		try {
			b = getLastPhoto();
		} catch (OutOfMemoryError err) {
			b = null;
		}
		if(b != null){
			Log.d("PHOTO", "Size image: "+b.getWidth()+" x "+b.getHeight());
			imageView.setImageBitmap(b);
			tapCameraTV.setVisibility(View.GONE);
		}
	 }
	
	
	/**
	 * Reads the EXIF orientation tag, defaulting to normal; only the three pure rotations are
	 * applied, and any other value, such as a mirrored orientation, returns the bitmap unchanged,
	 * as does an IOException.
	 */
	private Bitmap imageOreintationValidator(Bitmap bitmap, String path) {

		ExifInterface ei;
		try {
			ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = rotateImage(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = rotateImage(bitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = rotateImage(bitmap, 270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Builds a new filtered bitmap rotated about the origin, so 90 degrees turns an 800x600 image
	 * into 600x800; on OutOfMemoryError it returns null rather than the source.
	 */
	private Bitmap rotateImage(Bitmap source, float angle) {
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try{
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}catch(OutOfMemoryError err){
			err.printStackTrace();
		}
		
		return bitmap;
	}
}

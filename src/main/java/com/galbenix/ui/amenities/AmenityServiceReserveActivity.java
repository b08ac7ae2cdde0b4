/*
 * Shows one amenity service received in the intent: its name, its description, a reserve button
 * and an image downloaded in the background. The button is hidden for services that can't be
 * reserved. Otherwise it forwards the service and amenity id to one of two date screens, chosen by
 * whether the service uses scheduling. The loader task reads the whole image into memory and reads
 * its bounds. It derives a sample size from the ImageView's size, decodes into the static bitmap
 * field and shows it on the UI thread. onStop cancels the loader and recycles the bitmap, and
 * onRestart calls initGUI again, which starts a fresh download.
 */
package com.galbenix.ui.amenities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.ui.DefaultGeneralActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AmenityServiceReserveActivity extends DefaultGeneralActivity {

	private ImageView imageView;
	private AsyncTask<Void, Void, Boolean> loader;
	/**
	 * Static, so every instance of this activity shares it, and onStop in any instance recycles
	 * it.
	 */
	private static Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.amenity_service_reserve);
		imageView = (ImageView) findViewById(R.id.amenity_service_reserve_image);
		initGUI();
	}
	
	protected void initGUI() {
		setTitle("Amenity Reserve");
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		Intent intent = getIntent();
		if(intent != null){
			// The extra key is spelled "serice", and the same key is used when forwarding the
			// service below, so it must match across these screens.
			final AmenityServiceXml service = intent.getParcelableExtra("serice");
			final String amenityId = intent.getStringExtra("amenity_id");
			
			// title
			TextView titleView = (TextView)findViewById(R.id.amenity_service_reserve_title);
			titleView.setText(service.getName());
			// description
			TextView descView = (TextView)findViewById(R.id.amenity_service_reserve_descr);
			descView.setText(service.getDescription());
			// send
			Button btn = (Button)findViewById(R.id.amenity_service_reserve_send);
			if(!service.isReservable()){
				btn.setVisibility(View.GONE);
			} else {
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = null;
						// Services without scheduling go to the simpler date/time picker screen,
						// and the others go to the slot-based screen.
						if(!service.isUsingScheduling()){
							intent = new Intent(AmenityServiceReserveActivity.this, AmenityServiceReserveDateOldActivity.class);
							intent.putExtra("serice", service);
							intent.putExtra("amenity_id", amenityId);
						} else {
							intent = new Intent(AmenityServiceReserveActivity.this, AmenityServiceReserveDateActivity.class);
							intent.putExtra("serice", service);
							intent.putExtra("amenity_id", amenityId);
						}
						if(intent != null){
							startActivity(intent);
						}
					}
				});
			}
			
			// image
			loader = new AsyncTask<Void, Void, Boolean>(){
				private InputStream is;
				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean success = null;
					try{
						URL link = new URL(service.getImageFile());
						HttpURLConnection conn = (HttpURLConnection)link.openConnection();
						conn.setDoInput(true);
						conn.connect();
						is = conn.getInputStream();
						byte[] blob = getImage(is); 
						is.close();
						// An empty array means getImage hit an IOException or the stream had no
						// data; the task still reports success but leaves bitmap unchanged.
						if(blob.length > 0){
							int[] size = getImageSize(blob);
							Log.e("AmenityServiceReserveActivity", "Original image size: " + size[0] + "x" + size[1]);
							float shrinkFactor = getShrinkFactor(size[0], size[1], imageView.getWidth(), imageView.getHeight());
							Log.e("AmenityServiceReserveActivity", "Shrink factor: " + shrinkFactor);
							// The cast truncates the factor, so for example 2.7 becomes an
							// inSampleSize of 2 and 1.9 becomes 1, which decodes at full size.
							bitmap = getBitmap(blob, (int)shrinkFactor);
						}
						success = true;
					} catch(Exception e){
						e.printStackTrace();
						success = false;
					}
					return success;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					if(result){
						// The null check covers a download that produced no bytes, or data
						// BitmapFactory could not decode.
						if(bitmap != null){
							Log.e("AmenityServiceReserveActivity", "Shrinked image size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
							imageView.setImageBitmap(bitmap);
						}
					}
				}
				
				@Override
				protected void onCancelled() {
					super.onCancelled();
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					is = null;
				}
				
			};
			loader.execute();

		}
	}

	/**
	 * Copies the stream in 5 KB chunks until read returns -1; on an IOException any partial data
	 * is dropped and an empty array is returned.
	 */
	private static byte[] getImage(InputStream inputStream){
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[5*1024];
		try {
			int bytesRead = -1;
			while((bytesRead = inputStream.read(buffer)) > -1){
				outputStream.write(buffer, 0, bytesRead);
			}
			return outputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
	
	/**
	 * With inJustDecodeBounds only the header is parsed, so the size is known without allocating
	 * pixel memory for a possibly large image.
	 */
	private static int[] getImageSize(byte[] blob){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
		return new int[]{options.outWidth, options.outHeight};
	}
	
	/**
	 * Each axis factor is how many times the image exceeds the target on that axis, or 1 if it
	 * fits. The smaller factor is returned, e.g. 1600x900 into 400x300 gives 4 and 3, and returns
	 * 3.
	 */
	private static float getShrinkFactor(int w, int h, int toW, int toH){
		float factor = 1;
		float faktorX = 1;
		float faktorY = 1;
		
		if (w > toW) faktorX = (float)w/(float)toW;
		if (h > toH) faktorY = (float)h/(float)toH;
		
		factor = Math.min(faktorX, faktorY);
		
		return factor;
	}
	
	private static Bitmap getBitmap(byte[] blob, int shrinkFactor){
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = shrinkFactor;
		return BitmapFactory.decodeByteArray(blob, 0, blob.length, options2);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(loader != null){
			loader.cancel(true);
			// The view drops the bitmap before it is recycled, so the ImageView does not keep a
			// recycled bitmap.
			if(bitmap != null){
				imageView.setImageBitmap(null);
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Needed because onStop recycled the bitmap; initGUI downloads the image again.
		initGUI();
	}

}

/*
 * Fetches garage occupancy from ParkingManager and paints it onto a zoomable map image. onCreate
 * shows a progress dialog and starts the request; the listener stores the garage list and launches
 * LoadMapLevelTask, which decodes the map resource into a mutable bitmap, renders an item_parking
 * view for each garage into its own bitmap and draws it at that garage's position. The finished
 * bitmap goes to the ImageView, and the PhotoViewAttacher is refreshed. mGarages is shared between
 * the listener and the task, so the task has to start only after onResult has set it.
 */
package com.ixnedor.ui.parking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.parking.Garage;
import com.ixnedor.parking.ParkingManager;
import com.galbenix.ui.DefaultGeneralActivity;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ParkingAvailabilityActivity extends DefaultGeneralActivity {

	private PhotoViewAttacher mAttacher;
	private ImageView mParkingMap;

	private List<Garage> mGarages;

	/**
	 * Both callbacks close the "Requesting" dialog first; on error no task runs and the map view
	 * stays empty.
	 */
	private ParkingManager.ParkingListener mParkingListener = new ParkingManager.ParkingListener() {
		@Override
		public void onResult(java.util.List<Garage> result) {
			dismissProgressDialog();

			mGarages = result;
			new LoadMapLevelTask().execute();
		}

		@Override
		public void onError(Exception e) {
			dismissProgressDialog();

			Toast.makeText(getApplicationContext(), "Network error. Is your IP whitelisted?",
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentResource(R.layout.parking_availability);
		tvMainTitle.setText(R.string.PARKING);

		mParkingMap = (ImageView) findViewById(R.id.img_map_background);
		mParkingMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The attacher adds zoom and pan to the map view and must be told through update()
		// whenever its image changes.
		mAttacher = new PhotoViewAttacher(mParkingMap);

		requestManagerData();
	}

	private void requestManagerData() {
		showProgressDialog("Requesting parking data...");
		ParkingManager.getInstance(this).getParkingData(mParkingListener);
	}

	/**
	 * The view has to be measured and laid out already, since its current width and height size
	 * the bitmap; the background is drawn first (white when there is none), then the view's
	 * content on top.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class LoadMapLevelTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Loading Map...");
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can
			// only draw into a mutable bitmap.
			Bitmap mapBitmap = BitmapFactory.decodeResource(getResources(),
					ParkingManager.getInstance(ParkingAvailabilityActivity.this).getMapResource()).copy(Bitmap.Config.ARGB_8888, true);
			
			Canvas canvas = new Canvas(mapBitmap);
			Bitmap drawBitmap;
			
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);

			for (Garage g : mGarages) {
				// Inflated with no parent so the label is not attached anywhere and exists only to
				// be rendered into a bitmap.
				View infoView = LayoutInflater.from(ParkingAvailabilityActivity.this).inflate(R.layout.item_parking, null);
				TextView total = (TextView) infoView.findViewById(R.id.txt_parking_spots_total);
				TextView available = (TextView) infoView.findViewById(R.id.txt_parking_spots_available);

				// For a garage with 250 spots and 37 free, the label reads "37" over "of 250".
				total.setText(String.format("of %d", g.getTotal()));
				available.setText(String.valueOf(g.getAvailable()));

				// UNSPECIFIED specs let the view take its natural wrap size, and the layout call
				// at the origin gives it that width and height so getBitmapFromView can allocate a
				// bitmap of that size.
				infoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0 /* Any */, View.MeasureSpec.UNSPECIFIED));
				infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
				
				drawBitmap = getBitmapFromView(infoView);
				// The garage position is used as the label's top-left corner in the map bitmap's
				// own pixels, before any zoom.
				canvas.drawBitmap(drawBitmap, g.getPosX(), g.getPosY(), p);
				
				Log.d("ParkingAvailabilityActivity", "Draw: " + g.getName() + " - " + g.getAvailable() + " of " + g.getTotal());
			}

			return mapBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			mParkingMap.setImageBitmap(result);

			// Called after setImageBitmap so the attacher recomputes its zoom and bounds for the
			// new image size.
			mAttacher.update();
			dismissProgressDialog();
		}
	}
}

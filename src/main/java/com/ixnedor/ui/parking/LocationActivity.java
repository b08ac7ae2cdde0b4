/*
 * Shows a parking map that marks a saved parking spot and follows the user's current position. A
 * LocationClient is connected in onResume and disconnected in onPause; once connected it streams
 * updates into myLocation. The save button writes myLocation to shared preferences with a
 * timestamp and closes the screen. On the next launch, readLastLocation reads that spot back and
 * it is pinned on the map. The locate-me button moves the camera to the client's last fix or to
 * myLocation; if neither exists, it offers a link to the location settings.
 */
package com.ixnedor.ui.parking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fashionoutletsofniagarafalls.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.galbenix.TC2Application;
import com.galbenix.ui.DefaultGeneralActivity;

import java.util.Calendar;

public class LocationActivity extends DefaultGeneralActivity implements
		View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener, GoogleMap.OnMyLocationButtonClickListener {
	/**
	 * Shared-preferences keys used by both saveLocation and readLastLocation; changing one leaves
	 * earlier saves unreadable.
	 */
	private static final String LOCATION_LATITUDE = "latitude";
	private static final String LOCATION_LONGITUTE = "longitude";
	private static final String DATE = "locationDate";
	private GoogleMap mMap;
	private LocationClient mLocationClient;
	private Location myLocation;
	private Button bSave;
	/**
	 * One request shared by every instance: high accuracy, one-second interval, and a 16 ms
	 * fastest interval.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(1000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Overwritten by readLastLocation with the saved timestamp, or epoch 0 if none was saved; the
	 * marker overlay's toast formats it.
	 */
	private Calendar lastDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Update Layout here
		setContentResource(R.layout.parking_map);

		// Update Title Text
		this.tvMainTitle.setText(R.string.PARKING);
		
		findViewById(R.id.button_done).setOnClickListener(this);
		findViewById(R.id.button_locate_me).setOnClickListener(this);
		bSave = (Button) findViewById(R.id.button_save);
		bSave.setOnClickListener(this);
		lastDate = Calendar.getInstance();

		setUpLocationClientIfNeeded();
		// The map must be set up before showMarkedPosition runs, because that method does nothing
		// while mMap is null.
		setUpMapIfNeeded();

		Location lastLocation = readLastLocation(this, lastDate);
		if (lastLocation != null) {
			showMarkedPosition(lastLocation);
		}

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		setUpLocationClientIfNeeded();
		setUpMapIfNeeded();
		// Connection completes asynchronously in onConnected, which starts the updates; onPause
		// disconnects, so updates flow only while the screen is resumed.
		mLocationClient.connect();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	private void setUpMapIfNeeded() {
        // Runs only until a map is obtained; the fragment can return null while it is not ready,
        // so onResume tries again.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null)
            {
            	mMap.setMyLocationEnabled(true);
	            mMap.setOnMyLocationButtonClickListener(this);
				// myLocation is set only by location updates, so in onCreate this camera move is
				// skipped; it can happen only on a later call while the map is still null.
				if (myLocation != null) 
				{
					LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
					
					if (latLng != null) 
					{
						CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(57)
							            .build();
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						mMap.animateCamera(CameraUpdateFactory
								.newCameraPosition(cameraPosition));
					}
				}
            }
        }
    }

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(
					TC2Application.getAppContext(), this, this);
		}
	}

	/**
	 * Overlay for a com.google.android.maps MapView that draws the parking bitmap with its bottom
	 * centre on gpLocation and shows the parked time when the bitmap is tapped.
	 */
	class MarkerOverlay extends Overlay {
		private Bitmap imageMarker;
		private int width;
		private int height;
		private Point imagePosition;
		private GeoPoint gpLocation;

		public MarkerOverlay() {
			imageMarker = ((BitmapDrawable) getResources().getDrawable(com.galbenix.R.drawable.parking_location_marker))
					.getBitmap();
			width = imageMarker.getWidth();
			height = imageMarker.getHeight();
			imagePosition = new Point();
		}

		public void setLocation(GeoPoint gpLocation) {
			this.gpLocation = gpLocation;
		}

		public Location getLocation() {
			Location location = null;
			if (gpLocation != null) {
				location = new Location("");
				// E6 values are microdegrees, so 43100000 becomes 43.1.
				location.setLatitude(gpLocation.getLatitudeE6() / 1E6);
				location.setLongitude(gpLocation.getLongitudeE6() / 1E6);
			}

			return location;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (gpLocation != null) { // Marker have position
				// The bitmap is drawn only in the shadow pass. Its top-left corner is shifted by
				// half the width and by the full height: a 40x60 bitmap at screen point (200,300)
				// is drawn from (180,240).
				if (shadow) {
					Point screenPoint = new Point();
					Projection projection = mapView.getProjection();

					projection.toPixels(gpLocation, screenPoint);
					imagePosition.x = screenPoint.x - width / 2;
					imagePosition.y = screenPoint.y - height;

					canvas.drawBitmap(imageMarker, imagePosition.x,
							imagePosition.y, null);

				} else {
					super.draw(canvas, mapView, shadow);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Point tapPoint = new Point((int) event.getX(),
						(int) event.getY());

				// The hit box uses the position from the last draw, so a tap before any draw
				// checks a box at the origin.
				Rect rect = new Rect(imagePosition.x, imagePosition.y,
						imagePosition.x + width, imagePosition.y + height);

				if (rect.contains(tapPoint.x, tapPoint.y)) {
					// %tA gives the weekday name and %tR gives 24-hour hours:minutes of lastDate;
					// returning true consumes the tap.
					String message = String.format(
							"This is where I parked \n %tA at %tR", lastDate,
							lastDate);
					Toast.makeText(LocationActivity.this, message,
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
			return false;
		}

	}

	public boolean goLastLocation() {
		boolean hasLastLocation = true;
        // The client is asked only while connected; otherwise the result is false and
        // showMyLocation falls back to myLocation.
        Location location = mLocationClient.isConnected() ? mLocationClient.getLastLocation() : null; 
        if (location != null) { 
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(22)
                    .build();
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
            System.out.println("true Loc!!!");
   
        } else {
           hasLastLocation = false;
          }
        return hasLastLocation;
    }

	public void showMyLocation(View view) 
	{
		boolean isLastLocation  =  goLastLocation();
		if(!isLastLocation)
		{
			if (myLocation != null) 
			{
				LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			    
				CameraPosition cameraPosition = new CameraPosition.Builder()
					                        .target(latLng)
											.zoom(22)
											.build();
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.animateCamera(CameraUpdateFactory
											.newCameraPosition(cameraPosition));
				
			} else {
				// The settings label is inserted into the format string of the no-providers
				// message, and the third button opens the system location settings.
				String settingsString = getString(R.string.location_settings);
				String noProvidersString = getString(R.string.no_location_providers);
				noProvidersString = String.format(noProvidersString,
						settingsString);
				
				this.showMessageDialog("Setting Location", noProvidersString);
				this.getMessageDialog().setButton1("Close", null);
				
				this.getMessageDialog().setButton3(
						settingsString,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_done) {
			this.finish();
		} else if (view.getId() == R.id.button_locate_me) 
		{
			showMyLocation(view);
		} 
		else 
		if (view.getId() == R.id.button_save) {
			// Save does nothing until at least one location update has arrived, so the screen
			// stays open.
			if (myLocation != null) {
				this.saveLocation(myLocation.getLatitude(),
						myLocation.getLongitude());
				finish();
			}
		}
	}

	private void saveLocation(final double latitude, final double longitude) {
		Calendar date = Calendar.getInstance();
		
		SharedPreferences shared = getSharedPreferences(
				TC2Application.APP_DIRECTORY_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Coordinates are stored as floats, so precision is reduced to float range; the timestamp
		// is the save time in milliseconds.
		editor.putFloat(LOCATION_LATITUDE, (float) latitude);
		editor.putFloat(LOCATION_LONGITUTE, (float) longitude);
		editor.putLong(DATE, date.getTimeInMillis());

		editor.commit();
	}

	public static Location readLastLocation(final Context context, Calendar calendar) {
		Location location = null;
		SharedPreferences shared = context.getSharedPreferences(
				TC2Application.APP_DIRECTORY_NAME, Context.MODE_PRIVATE);

		double latitude = shared.getFloat(LOCATION_LATITUDE, (float) -1.0);
		double longitude = shared.getFloat(LOCATION_LONGITUTE, (float) -1.0);
		calendar.setTimeInMillis(shared.getLong(DATE, 0));
		// -1 marks a missing value, so a stored coordinate equal to -1 also reads as no saved
		// location.
		if (latitude != -1 && longitude != -1) {
			location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}

		return location;
	}
	
	private void showMarkedPosition(final Location location)
	{
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()), 10);
		
		if (mMap != null) {
			mMap.animateCamera(cameraUpdate);
			// The pin is anchored at its centre; after it is placed, the my-location layer is
			// turned off.
			mMap.addMarker( new MarkerOptions()
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_pin))
		    	.position(new LatLng(location.getLatitude(), location.getLongitude()))
		    	.anchor(0.5f,.5f)
		    	);
			mMap.setMyLocationEnabled(false);

		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates use the shared REQUEST and go to onLocationChanged, which only records the
		// newest fix.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map keep its default behaviour of moving the camera to the
		// user's position.
		return false;
	}
	
}

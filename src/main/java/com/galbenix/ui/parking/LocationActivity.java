/*
 * Lets the user find their current position on a map and store it as the parking spot. On creation
 * it binds the map, wires the done, locate-me and save buttons, and centres the map on any spot
 * saved earlier, read through readLastLocation. Locate-me asks LocationUtils for a fix with this
 * activity as the listener, and onComplete stores the fix, enables save and centres the map on it.
 * Save writes the coordinates and a timestamp to shared preferences and closes the screen; other
 * screens read the same entries through the static readLastLocation.
 */
package com.galbenix.ui.parking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.utils.LocationUtils;

import java.util.Calendar;

public class LocationActivity extends DefaultGeneralActivity implements View.OnClickListener, TaskListener<Location> {

	/**
	 * Latest fix delivered by onComplete; it stays null until then, so pressing save before a fix
	 * arrives does nothing.
	 */
	private Location myLocation;
	/**
	 * Null if the map fragment gave no map; every camera move checks it before animating.
	 */
	private GoogleMap mMap;
	private Calendar lastDate;
	private Button bSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentResource(R.layout.basic_demo);
		setFooterResource(R.layout.footer_location);

		tvMainTitle.setText(R.string.PARKING);

		// setUpMapIfNeeded
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}

		findViewById(R.id.button_done).setOnClickListener(this);
		findViewById(R.id.button_locate_me).setOnClickListener(this);
		bSave = (Button) findViewById(R.id.button_save);
		bSave.setOnClickListener(this);
		// Save stays disabled until onComplete supplies a fix.
		bSave.setEnabled(false);

		// readLastLocation fills lastDate as an out parameter with the saved time, or with 0 when
		// nothing was saved.
		lastDate = Calendar.getInstance();
		Location lastLocation = readLastLocation(this, lastDate);
		if (lastLocation != null)
			showMarkedPosition(lastLocation);
	}

	private void setUpMap() {
		mMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_done) {
			finish();
		} else if (v.getId() == R.id.button_locate_me) {
			searchLocation(this);
		} else if (v.getId() == R.id.button_save) {
			if (myLocation != null) {
				saveLocation(myLocation.getLatitude(), myLocation.getLongitude());
				finish();
			}
		}
	}

	private void searchLocation(TaskListener<Location> successListener) {
		LocationUtils locationUtils = new LocationUtils(this);

		// On false a dialog offers a shortcut to the system location settings; on true the fix
		// arrives later through onComplete. The two values in the array are passed through
		// unchanged.
		boolean isOk = locationUtils.determineCurrentLocation(successListener, new long[] { 30000, 60000 });
		if (!isOk) {
			String settingsString = getString(R.string.location_settings);
			String message = getString(R.string.no_location_providers);
			message = String.format(message, settingsString);
			showMessageDialog("Setting Location", message);
			getMessageDialog().setButton1("Close", null);
			getMessageDialog().setButton3(settingsString, new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
		}
	}

	private void saveLocation(double latitude, double longitude) {
		Calendar date = Calendar.getInstance();

		SharedPreferences shared = getSharedPreferences(TC2Application.APP_DIRECTORY_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Coordinates are narrowed to float, the type readLastLocation reads back and widens to
		// double.
		editor.putFloat("latitude", (float) latitude);
		editor.putFloat("longitude", (float) longitude);
		// Save moment in milliseconds, read back into the caller's Calendar by readLastLocation.
		editor.putLong("locationDate", date.getTimeInMillis());
		editor.commit();
	}

	/**
	 * Both coordinates default to -1 when absent, so this returns null until a spot has been
	 * saved; the date argument is overwritten with the saved time, or with 0 if none.
	 */
	public static Location readLastLocation(Context context, Calendar date) {
		SharedPreferences shared = context.getSharedPreferences(TC2Application.APP_DIRECTORY_NAME, MODE_PRIVATE);
		double latitude = shared.getFloat("latitude", -1);
		double longitude = shared.getFloat("longitude", -1);
		date.setTimeInMillis(shared.getLong("locationDate", 0));

		Location res = null;
		if ((latitude != -1) && (longitude != -1)) {
			res = new Location("");
			res.setLatitude(latitude);
			res.setLongitude(longitude);
		}

		return res;
	}

	@Override
	public void onComplete(Location result) {
		// remove loading dialog
		dismissProgressDialog();

		bSave.setEnabled(true);
		myLocation = result;
		// Zoom level 10 around the fix, the same zoom showMarkedPosition uses for a saved spot.
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(),
				myLocation.getLongitude()), 10);
		if (mMap != null)
			mMap.animateCamera(center);
	}

	private void showMarkedPosition(Location location) {
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
				location.getLongitude()), 10);
		if (mMap != null)
			mMap.animateCamera(center);
	}

}

/*
 * Shows a map centred on a latitude and longitude passed as intent extras, with one marker at that
 * point, and sets the screen title from the "title" extra. onCreate reads the extras first because
 * createGUI builds the map point from the latitude and longitude fields; updateGUI then applies
 * the title.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.galbenix.R;

public class MyMapActivity extends MapActivity {

	private String title;
	private double latitude;
	private double longitude;

	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		loadExtras();

		createGUI();

		updateGUI();

	}

	/**
	 * Reads title, latitude and longitude from the launching intent, with Double.MIN_VALUE marking
	 * an absent coordinate. It returns true only when both coordinates were supplied.
	 */
	private boolean loadExtras() {
		//Get the intent's data properties
		Intent intent = getIntent();

		title = intent.getStringExtra("title");

		latitude = intent.getDoubleExtra("latitude", Double.MIN_VALUE);

		longitude = intent.getDoubleExtra("longitude", Double.MIN_VALUE);
		//Set default title
		if(title == null)
			title = "Google Maps";

		return latitude != Double.MIN_VALUE && longitude!=Double.MIN_VALUE;
	}

	private void createGUI() {

		setContentView(R.layout.map);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		MapController mapControl = mapView.getController();

		// GeoPoint takes whole microdegrees, so degrees are multiplied by one million and the cast
		// truncates toward zero: 1.5 becomes 1500000 and -0.25 becomes -250000.
		int latitudeE6 = (int) (latitude * 1000000);
		int longitudeE6 = (int) (longitude * 1000000);

		Log.i("MyMapActivity", "latitudeE6=" + latitudeE6 + ", longitudeE6=" + longitudeE6);

		GeoPoint geoPoint = new GeoPoint(latitudeE6, longitudeE6);

		Drawable defaultMarker = getResources().getDrawable(android.R.drawable.ic_notification_overlay);
		ItemizedOverlay<OverlayItem> itemizedOverlay = new MyItemizedOverlay(defaultMarker, geoPoint);

		mapControl.setZoom(18);
		mapControl.setCenter(geoPoint);

		mapView.getOverlays().add(itemizedOverlay);

	}

	private void updateGUI() {

		setTitle(title);

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Overlay that always reports exactly one item: the passed point with a fixed title and
	 * snippet. boundCenterBottom anchors the marker's bottom centre on the point. populate runs
	 * after geoPoint is set because it builds items through size and createItem.
	 */
	private class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		private GeoPoint geoPoint;

		public MyItemizedOverlay(Drawable defaultMarker, GeoPoint geoPoint) {
			super(boundCenterBottom(defaultMarker));
			this.geoPoint = geoPoint;
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return new OverlayItem(geoPoint, "Hola, Mundo!", "I'm in Mexico City!");
		}

		@Override
		public int size() {
			return 1;
		}

	}

}

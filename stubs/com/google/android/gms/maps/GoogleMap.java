// Stand-in for Google Maps v2 (com.google.android.gms.maps.GoogleMap), which no package registry
// serves. It fetches no map tiles: it keeps the camera, markers and lines the code gives it and
// has its SupportMapFragment's view redraw them on a plain area.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Stores map content and calls onChange so the fragment's view redraws. Unlike the library, the
 * camera jumps without animation, and the map type, my-location setting and its button listener
 * are only stored.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private Runnable onChange;

	GoogleMap() {
	}

	void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	private void changed() {
		if (onChange != null) {
			onChange.run();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		changed();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		changed();
		return polyline;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
		changed();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}
}

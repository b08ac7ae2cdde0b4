// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.Polyline), which no package
// registry serves: a line that a GoogleMap holds.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public PolylineOptions getOptions() {
		return options;
	}
}

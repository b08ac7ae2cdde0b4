// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.Marker), which no package
// registry serves: a marker that a GoogleMap holds.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public MarkerOptions getOptions() {
		return options;
	}
}

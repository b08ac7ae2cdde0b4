// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.MarkerOptions), which no package
// registry serves: what a marker shows and where.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	/**
	 * Title and snippet are stored but cannot be read back: unlike the Google Maps class, this
	 * stub has no getTitle or getSnippet.
	 */
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}

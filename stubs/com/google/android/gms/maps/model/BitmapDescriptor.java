// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.BitmapDescriptor), which no
// package registry serves: names the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}

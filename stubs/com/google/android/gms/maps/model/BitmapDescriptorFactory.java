// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.BitmapDescriptorFactory), which
// no package registry serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

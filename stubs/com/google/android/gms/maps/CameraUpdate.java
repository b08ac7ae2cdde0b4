// Stand-in for Google Maps v2 (com.google.android.gms.maps.CameraUpdate), which no package registry
// serves: the camera position that a GoogleMap moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}

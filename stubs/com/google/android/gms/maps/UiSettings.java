// Stand-in for Google Maps v2 (com.google.android.gms.maps.UiSettings), which no package registry
// serves: the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}

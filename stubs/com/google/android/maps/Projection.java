// Stand-in for Google Maps v1 (com.google.android.maps.Projection), which no package registry
// serves: converts between map points and the pixels of a MapView.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}

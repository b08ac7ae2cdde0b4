// Stand-in for Google Maps v2 (com.google.android.gms.maps.SupportMapFragment), which no package
// registry serves. Its view shows a plain area on which the GoogleMap's lines and markers are drawn
// with an equirectangular projection around the camera target (256 pixels per 360 degrees at zoom
// 0, doubling with each zoom level); it fetches no map tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

/**
 * Redraws its GoogleMap's lines and markers on each change; unlike the library, getMap() returns
 * the map even before the view exists.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final MapAreaView view = new MapAreaView(inflater.getContext());
		map.setOnChange(new Runnable() {
			public void run() {
				view.invalidate();
			}
		});
		return view;
	}

	private class MapAreaView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapAreaView(Context context) {
			super(context);
		}

		private PointF toPixels(LatLng point) {
			CameraPosition camera = map.getCameraPosition();
			// Latitude scales the same as longitude here, not by Mercator; at zoom 2, one degree
			// is 256·4/360 ≈ 2.84 pixels.
			double scale = 256.0 * Math.pow(2, camera.zoom) / 360.0;
			LatLng target = camera.target != null ? camera.target : new LatLng(0, 0);
			return new PointF((float) (getWidth() / 2.0 + (point.longitude - target.longitude) * scale),
					(float) (getHeight() / 2.0 - (point.latitude - target.latitude) * scale));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(229, 227, 223));
			paint.setStyle(Paint.Style.STROKE);
			for (Polyline line : map.getPolylines()) {
				paint.setColor(line.getOptions().getColor());
				paint.setStrokeWidth(line.getOptions().getWidth());
				PointF last = null;
				for (LatLng point : line.getPoints()) {
					PointF p = toPixels(point);
					if (last != null) {
						canvas.drawLine(last.x, last.y, p.x, p.y, paint);
					}
					last = p;
				}
			}
			paint.setStyle(Paint.Style.FILL);
			for (Marker marker : map.getMarkers()) {
				MarkerOptions options = marker.getOptions();
				if (options.getPosition() == null) {
					continue;
				}
				PointF p = toPixels(options.getPosition());
				Bitmap icon = options.getIcon() == null ? null
						: BitmapFactory.decodeResource(getResources(), options.getIcon().getResourceId());
				if (icon != null) {
					canvas.drawBitmap(icon, p.x - icon.getWidth() * options.getAnchorU(),
							p.y - icon.getHeight() * options.getAnchorV(), null);
				} else {
					// Where the library would draw its default pin, a marker without an icon is
					// drawn as a red dot.
					paint.setColor(Color.RED);
					canvas.drawCircle(p.x, p.y, 12, paint);
				}
			}
		}
	}
}

/*
 * A MapView for a DynamicGoogleMap that draws each point of interest as its icon on top of a
 * translucent circle about 100 meters in radius. Every constructor installs one MapPointOverlay in
 * the map's overlay list. setDataModel appends the model's points to that overlay, and resize
 * sizes the view from the model's relative width and height within the given maxima. The overlay
 * recomputes the meters-to-pixels scale from the current projection on each draw, so the circles
 * follow zoom.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.galbenix.model.dyncontent.DynamicGoogleMap;
import com.galbenix.model.dyncontent.DynamicGoogleMapPOI;
import com.galbenix.ui.utils.RelationSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGoogleMap extends MapView implements CustomView<DynamicGoogleMap> {

    private MapPointOverlay pointOverlay;
    private DynamicGoogleMap dataModel;

	public MyGoogleMap(Context context, String apiKey) {
		super(context,apiKey);
		initContent();
	}

    public MyGoogleMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent();
    }

    public MyGoogleMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContent();
    }

    private void initContent() {
        List<Overlay> overlays = getOverlays();
        pointOverlay = new MapPointOverlay();
        overlays.add(pointOverlay);
    }

    @Override
    public void setDataModel(DynamicGoogleMap model) {
        dataModel = model;
        // Points are appended, not replaced, so a second setDataModel call keeps drawing the first
        // model's points too.
        pointOverlay.addPoints(model.getPOIList());
    }

    @Override
    public DynamicGoogleMap getDataModel() {
        return dataModel;
    }

    @Override
    public void resize(int maxWidth, int maxHeight) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        RelationSizeUtils sizeUtils = new RelationSizeUtils(maxWidth, maxHeight);
        lp.width = sizeUtils.getAbsoluteSize(dataModel.getWidth(), RelationSizeUtils.Orientation.HORIZONTAL);
        lp.height = sizeUtils.getAbsoluteSize(dataModel.getHeight(), RelationSizeUtils.Orientation.VERTICAL);
        setLayoutParams(lp);
    }

    private class MapPointOverlay extends Overlay {

        private List<DynamicGoogleMapPOI> pointList = new ArrayList<DynamicGoogleMapPOI>();
        private Paint paintArea = new Paint();
        public MapPointOverlay() {
            super();
            // An alpha of 70 out of 255 gives a mostly see-through light blue fill.
            paintArea.setARGB(70, 127, 174, 255);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow)     {
            // The shadow pass is skipped, so each point is drawn once per frame.
            if (!shadow) {
                Projection projection = mapView.getProjection();
                Point p = new Point();
                double scale = getScale(projection);
                // For example, if 100 px span 50 m, getScale returns 2 px/m and the radius becomes
                // 200 px, which is 100 m on the map.
                scale *= 100;// 100 meters
                for (DynamicGoogleMapPOI googleMapPOI : pointList) {
                    // Degrees are turned into the integer microdegrees GeoPoint takes, so a
                    // latitude of 48.1 becomes 48100000.
                    GeoPoint gp1 = new GeoPoint((int)(googleMapPOI.getLatitude() * 1E6), (int)(googleMapPOI.getLongitude() * 1E6));
                    projection.toPixels(gp1, p);
                    Matrix mtx = canvas.getMatrix();
                    Bitmap icon = googleMapPOI.getBitmapIcon();
                    // The icon's bottom centre sits on the point, so a 32 x 40 icon at pixel (200,
                    // 300) is drawn from (184, 260).
                    int x = p.x - (icon.getWidth() / 2);
                    int y = p.y - icon.getHeight();
                    canvas.drawCircle(p.x, p.y, (float)scale, paintArea);
                    mtx.setTranslate(x, y);
                    canvas.drawBitmap(icon, mtx, null);
                }
            }
            super.draw(canvas, mapView, shadow);
        }

        // Pixels per meter, measured over 100 horizontal pixels
        private double getScale(Projection projection) {
            // Converts the screen's top-left corner, and a point 100 px to its right, back into
            // coordinates. Location.distanceTo then measures the meters between them, and 100
            // divided by that gives pixels per meter.
            GeoPoint gpStart = projection.fromPixels(0,0);
            GeoPoint gpFinish = projection.fromPixels(100, 0);

            Location locStart = new Location("gps");
            locStart.setLatitude(gpStart.getLatitudeE6() / 1E6);
            locStart.setLongitude(gpStart.getLongitudeE6() / 1E6);

            Location locFinish = new Location("gps");
            locFinish.setLatitude(gpFinish.getLatitudeE6() / 1E6);
            locFinish.setLongitude(gpFinish.getLongitudeE6() / 1E6);

            double qunatityMeters =  locStart.distanceTo(locFinish);
            return 100 / qunatityMeters;
        }

        public void addPoints(List<DynamicGoogleMapPOI> pointList) {
            // Copies the given list's elements into the overlay's own list; a null list throws.
            this.pointList.addAll(pointList);

        }
    };
}

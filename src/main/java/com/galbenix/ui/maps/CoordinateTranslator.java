package com.galbenix.ui.maps;

/**
 * Converts GPS positions to map pixel coordinates by shifting, rotating and scaling relative to
 * two matching corner pairs. The single instance is created on the first getInstance call.
 */
public class CoordinateTranslator {

    private static CoordinateTranslator m_instance = null;

    private TranslateSystem gpsToMap = null;
    private TranslateSystem mapToGPS = null;

    private class DoublePoint {
        public double X;
        public double Y;

        public DoublePoint(double x, double y) {
            X = x;
            Y = y;
        }
    }

    private CoordinateTranslator(){
        // The map corners are given as top-left (97,461) and bottom-right (screenResX,
        // screenResY). They pair with the GPS corners below.
        final double screenResY = 1167;
        final double screenResX = 1571;
        final boolean isIvertedYCoords = false;

        ReferenceSystem mapTL = new ReferenceSystem(97, 461, screenResX, screenResY, isIvertedYCoords, null);
        // Passing mapTL as the horizontal reference makes the GPS Theta its tilt relative to the
        // map diagonal. The map's own Theta is 0.
        ReferenceSystem gpsTL =
                new ReferenceSystem(-113.629569, 53.524486, -113.61555, 53.519667, true, mapTL);

        this.gpsToMap = new TranslateSystem(gpsTL, mapTL);
        this.mapToGPS = new TranslateSystem(mapTL, gpsTL);
    }

    public static CoordinateTranslator getInstance(){
        if (m_instance == null){
            m_instance = new CoordinateTranslator();
        }
        return m_instance;
    }

    // return the Point in map coordinates from it's GPS position.
    public PointD GpsToMap(PointD gps) {
        DoublePoint pointGPS = new DoublePoint(gps.x, gps.y);
        DoublePoint pointMap = gpsToMap.TranslatePoint(pointGPS);
        return new PointD(pointMap.X, pointMap.Y);
    }

    private class ReferenceSystem{
        public DoublePoint Origin;
        public double XRatio;
        public double YRatio;
        public double Distance;
        public double HypTheta;
        public double Theta;

        public ReferenceSystem(double x1, double y1, double x2, double y2, boolean isGPS,
                               ReferenceSystem horizontalRef){
            /*
             * - double horizontal x1 y1 x1y1 is the top left and bottom-right is x2y2(top right is x2y1)
             * - the gps coordinates are top-left -113.629569lon 53.524486lat and bottom-right -113.61555lon 53.519667lat
             */
            Origin = new DoublePoint(x1, y1);
            // At latitude 60, cos gives 0.5, so a degree of longitude counts as half a degree of
            // latitude.
            XRatio = isGPS? Math.cos((y2 + y1) / 2 * Math.PI / 180) : 1; // scale longitude by the cosine of the mean latitude
            // -1 flips latitude, which grows upward, to match map y, which grows downward.
            YRatio = isGPS? -1 : 1;
            double xDiff = (x2 - x1) * XRatio;
            double yDiff = (y2 - y1) * YRatio;
            Distance = Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2));

            HypTheta = Math.atan2(yDiff , xDiff);
            Theta = (horizontalRef == null? 0 : HypTheta - horizontalRef.HypTheta);//calculation of how is incliend from horizontal
        }
    }

    private class TranslateSystem {
        private ReferenceSystem refFrom;
        private ReferenceSystem refTo;

        private double cos, sin;
        private double scale;

        public TranslateSystem(ReferenceSystem refFrom, ReferenceSystem refTo){
            this.refFrom = refFrom;
            this.refTo = refTo;
            // rotation between the systems and scaling factor to divide the translated coordinates by
            cos = Math.cos(refTo.Theta - refFrom.Theta);
            sin = Math.sin(refTo.Theta - refFrom.Theta);
            // For gpsToMap this is the GPS diagonal length divided by the map diagonal length in
            // pixels. Dividing by it turns GPS lengths into pixels.
            scale = refFrom.Distance / refTo.Distance;
        }

        // translates a point assuming it is in from's coord system
        // so that it can be equivalently fixed in to's coord system
        public DoublePoint TranslatePoint(DoublePoint p){
            // move the point to the ref system's origin
            double diffX = (p.X - refFrom.Origin.X) * refFrom.XRatio;
            double diffY = (p.Y - refFrom.Origin.Y) * refFrom.YRatio;

            // anticlocwise rotation around Z-axis through origin by the angle diff between hyp thetas
            double rotatedX = cos * diffX - sin * diffY;
            double rotatedY = sin * diffX + cos * diffY;


            // add the ref system's orgin
            double translationX = rotatedX / scale / refTo.XRatio + refTo.Origin.X;
            double translationY = rotatedY / scale / refTo.YRatio + refTo.Origin.Y;

            return new DoublePoint(translationX, translationY);
        }
    }
}

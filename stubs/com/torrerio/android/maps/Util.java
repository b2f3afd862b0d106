// Stand-in for the map client's Util: spherical Web Mercator (EPSG:3857) conversions and the
// small geometry helpers the touch handling uses.
package com.torrerio.android.maps;

import android.graphics.PointF;

public final class Util {
    /** Radius of the sphere used by Web Mercator, in metres. */
    static final double EARTH_RADIUS = 6378137.0;
    /** Largest latitude Web Mercator shows, so the world is square. */
    private static final double MAX_LATITUDE = 85.05112877980659;

    private Util() {
    }

    /** Longitude/latitude in degrees to Web Mercator metres. */
    public static Point2D lonLat2Mercator(double lon, double lat) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double x = EARTH_RADIUS * Math.toRadians(lon);
        double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
        return new Point2D(x, y);
    }

    /** Web Mercator metres to longitude/latitude in degrees. */
    public static Point2D Mercator2lonLat(double x, double y) {
        double lon = Math.toDegrees(x / EARTH_RADIUS);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
        return new Point2D(lon, lat);
    }

    public static float distance(PointF p1, PointF p2) {
        return hypotenuse(p1.x - p2.x, p1.y - p2.y);
    }

    public static float hypotenuse(float a, float b) {
        return (float) Math.sqrt(a * a + b * b);
    }

    /** Zoom-level change for a drawing scale: each level halves the resolution (scale 2 = +1). */
    static double zoomLevelDelta(float scale) {
        return Math.log(scale) / Math.log(2);
    }
}

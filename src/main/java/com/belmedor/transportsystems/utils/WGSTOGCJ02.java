/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09. Every WGS to GCJ conversion goes through
 * wgs2gcj, which adds an offset from two polynomial-and-sine series, scaled into degrees with the
 * ellipsoid's radii of curvature. gcj2wgs inverts it by calling wgs2gcj repeatedly. transformLat
 * and transformLon each run the full gcj2bd and return one half of its result, so calling both
 * computes it twice. Results come back as a Map keyed "lon" and "lat", or as a Point2D.
 */
package com.belmedor.transportsystems.utils;

import com.torrerio.android.maps.Point2D;

import java.util.HashMap;
import java.util.Map;

/**
 * 坐标系转换: WGS-84(GPS) <-> GCJ-02(国测局), GCJ-02 -> BD-09(百度).
 * 经纬度单位为度; 中国境外的点不做偏移.
 */
public class WGSTOGCJ02 {

    /** 克拉索夫斯基椭球长半轴 */
    private static final double A = 6378245.0;
    /** 克拉索夫斯基椭球第一偏心率平方 */
    private static final double EE = 0.00669342162296594323;
    /**
     * Pi scaled by 3000/180, used as the angular frequency of the small sine and cosine nudges in
     * gcj2bd.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * WGS-84 转 GCJ-02
     *
     * @return "lon" 和 "lat"
     */
    public static Map<String, Double> transform(double lon, double lat) {
        double[] gcj = wgs2gcj(lon, lat);
        return toMap(gcj[0], gcj[1]);
    }

    /**
     * WGS-84 转 GCJ-02, 结果 x 为经度, y 为纬度
     */
    public static Point2D transformaspoint2(double lon, double lat) {
        double[] gcj = wgs2gcj(lon, lat);
        return new Point2D(gcj[0], gcj[1]);
    }

    /**
     * GCJ-02 转 WGS-84(迭代逼近, 误差小于 1e-7 度)
     *
     * @return "lon" 和 "lat"
     */
    public static Map<String, Double> gcj2wgs(double lon, double lat) {
        // Uses the GCJ point itself as the first WGS guess. Each pass maps the guess forward and
        // moves it back by the remaining difference.
        double wgsLon = lon;
        double wgsLat = lat;
        // Runs at most 10 passes, stopping early once both differences are below 1e-7 degrees; the
        // correction from that last pass is still applied. Outside the bounding box, the first
        // pass finds no difference and the input comes back unchanged.
        for (int i = 0; i < 10; i++) {
            double[] gcj = wgs2gcj(wgsLon, wgsLat);
            double dLon = gcj[0] - lon;
            double dLat = gcj[1] - lat;
            wgsLon -= dLon;
            wgsLat -= dLat;
            if (Math.abs(dLon) < 1e-7 && Math.abs(dLat) < 1e-7) {
                break;
            }
        }
        return toMap(wgsLon, wgsLat);
    }

    /**
     * GCJ-02 点转百度 BD-09 后的纬度
     */
    public static double transformLat(double lon, double lat) {
        return gcj2bd(lon, lat)[1];
    }

    /**
     * GCJ-02 点转百度 BD-09 后的经度
     */
    public static double transformLon(double lon, double lat) {
        return gcj2bd(lon, lat)[0];
    }

    private static double[] gcj2bd(double lon, double lat) {
        // Converts the point to polar form, nudges the radius and angle by small terms, then
        // shifts the result by 0.0065 in longitude and 0.006 in latitude.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    private static double[] wgs2gcj(double lon, double lat) {
        // Points outside the rectangle come back unchanged, so transform, transformaspoint2 and
        // gcj2wgs leave them as they are. gcj2bd has no such check.
        if (outOfChina(lon, lat)) {
            return new double[]{lon, lat};
        }
        // Both series take the position relative to longitude 105 and latitude 35, as x = lon -
        // 105 and y = lat - 35.
        double dLat = offsetLat(lon - 105.0, lat - 35.0);
        double dLon = offsetLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // magic * sqrtMagic equals (1 - EE sin^2 lat)^1.5, so the divisor is the meridian radius
        // of curvature times pi/180, which turns the series value into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // A / sqrtMagic is the prime-vertical radius, and multiplying by cos(lat) gives the radius
        // of the parallel. Nearer the poles the same series value therefore becomes a larger shift
        // in longitude.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lon + dLon, lat + dLat};
    }

    private static boolean outOfChina(double lon, double lat) {
        // A plain rectangle in degrees that includes its edges: a point lying exactly on a bound
        // counts as inside.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double offsetLat(double x, double y) {
        // The result is a polynomial base plus three groups of sine terms, each group scaled by
        // 2/3. offsetLon has the same shape with its own coefficients.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double offsetLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Builds a new HashMap on every call, so callers may change the result without affecting other
     * calls.
     */
    private static Map<String, Double> toMap(double lon, double lat) {
        Map<String, Double> map = new HashMap<String, Double>();
        map.put("lon", lon);
        map.put("lat", lat);
        return map;
    }
}

// Stand-in for the Baidu map SDK (a renderer): converts a point into BD-09 from WGS-84 (GPS)
// or GCJ-02 (COMMON) with the public formulas in CoordTransform.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS,
        COMMON
    }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /** The point in BD-09, or null when no point or source type was given. */
    public LatLng convert() {
        if (coord == null || from == null) {
            return null;
        }
        double[] r;
        if (from == CoordType.GPS) {
            r = CoordTransform.wgs84ToBd09(coord.latitude, coord.longitude);
        } else {
            r = CoordTransform.gcj02ToBd09(coord.latitude, coord.longitude);
        }
        return new LatLng(r[0], r[1]);
    }
}

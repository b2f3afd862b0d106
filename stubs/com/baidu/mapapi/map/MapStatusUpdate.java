// Stand-in for the Baidu map SDK (a renderer): a change of the camera; a missing centre
// (null) or zoom (NaN) keeps the current one.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

// Stand-in for the Baidu map SDK (a renderer): a marker that remembers its position, icon,
// anchor and extra info; nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;
    float anchorX;
    float anchorY;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }


    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
    }
}

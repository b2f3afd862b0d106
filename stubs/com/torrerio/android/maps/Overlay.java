// Stand-in for the map client's Overlay: the base of what MapView.getOverlays() holds and draws
// over the map (a renderer).
package com.torrerio.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    /** Draws this overlay on the map view's canvas. */
    abstract void draw(Canvas canvas, MapView mapView);

    /** A tap at a map point; true when this overlay handled it. */
    boolean onTap(Point2D mapPoint, MapView mapView) {
        return false;
    }
}

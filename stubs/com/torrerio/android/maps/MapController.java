// Stand-in for the map client's map controller (the type MapView.getController() returns; its
// name is not in the code): moves and zooms a MapView and reports the change to its listeners.
package com.torrerio.android.maps;

import android.graphics.Point;

public class MapController {
    private final MapView mapView;
    private final MapAnimator animator;

    MapController(MapView mapView) {
        this.mapView = mapView;
        this.animator = new MapAnimator(mapView);
    }

    /** The animator of zoom and flick gestures. */
    MapAnimator getAnimator() {
        return animator;
    }

    /** Centres the map on a point (map units) and reports the end of the move. */
    public void setCenter(Point2D center) {
        if (center == null) {
            return;
        }
        animator.stopFlick(false);
        mapView.center = new Point2D(center.x, center.y);
        mapView.invalidate();
        mapView.fireMoveEnd();
    }

    /** Switches to a zoom level the map has, keeping the centre. */
    public void setZoom(int level) {
        if (!mapView.hasZoomLevel(level) || level == mapView.getZoomLevel()) {
            return;
        }
        mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_START);
        mapView.setZoomLevel(level);
        mapView.drawingScale = 1;
        mapView.invalidate();
        mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_END);
    }

    public void stopPanning() {
        animator.stopFlick(true);
    }

    /** One level in, keeping the map point under pixel (x, y) in place. */
    public void zoomInFixing(int x, int y) {
        zoomFixing(mapView.getZoomLevel() + 1, x, y);
    }

    /** One level out, keeping the map point under pixel (x, y) in place. */
    public void zoomOutFixing(int x, int y) {
        zoomFixing(mapView.getZoomLevel() - 1, x, y);
    }

    private void zoomFixing(int level, int x, int y) {
        if (!mapView.hasZoomLevel(level)) {
            return;
        }
        Point2D fixed = mapView.getProjection().fromPixels(x, y);
        mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_START);
        mapView.setZoomLevel(level);
        mapView.drawingScale = 1;
        mapView.center = mapView.getProjection().centerFor(new Point(x, y), fixed, 1);
        mapView.invalidate();
        mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_END);
    }
}

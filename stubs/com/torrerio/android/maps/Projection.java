// Stand-in for the map client's Projection: converts between view pixels and map coordinates of
// a MapView (affine: the view's centre pixel shows the map centre, one pixel spans the displayed
// resolution, map y grows upwards).
package com.torrerio.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** Map units per pixel as drawn now: the zoom level's resolution over the drawing scale. */
    private double displayedResolution() {
        float scale = mapView.drawingScale > 0 ? mapView.drawingScale : 1;
        return mapView.getRealResolution() / scale;
    }

    /** Map coordinate shown at view pixel (x, y). */
    public Point2D fromPixels(int x, int y) {
        double r = displayedResolution();
        Point2D c = mapView.center;
        return new Point2D(c.x + (x - mapView.centerPixel.x) * r, c.y - (y - mapView.centerPixel.y) * r);
    }

    /**
     * The map centre that puts mapPoint at view pixel {@code pixel} when the current zoom level is
     * drawn with the given scale.
     */
    Point2D centerFor(Point pixel, Point2D mapPoint, float scale) {
        double r = mapView.getRealResolution() / (scale > 0 ? scale : 1);
        return new Point2D(mapPoint.x - (pixel.x - mapView.centerPixel.x) * r, mapPoint.y + (pixel.y - mapView.centerPixel.y) * r);
    }

    /** View pixel at which a map coordinate is drawn. */
    Point toPixels(Point2D p) {
        double r = displayedResolution();
        Point2D c = mapView.center;
        int x = (int) Math.round(mapView.centerPixel.x + (p.x - c.x) / r);
        int y = (int) Math.round(mapView.centerPixel.y - (p.y - c.y) / r);
        return new Point(x, y);
    }
}

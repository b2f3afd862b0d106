// Stand-in for the map client's LineOverlay: a polyline through map points, drawn with the paint it
// is given (a renderer).
package com.torrerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class LineOverlay extends Overlay {
    private final Paint paint;
    private final List<Point2D> points = new ArrayList<Point2D>();

    public LineOverlay(Paint paint) {
        this.paint = paint;
    }

    /** The line's vertices, in map units, in order. */
    public void setData(List<Point2D> data) {
        points.clear();
        if (data != null) {
            points.addAll(data);
        }
    }

    public List<Point2D> getData() {
        return new ArrayList<Point2D>(points);
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        if (points.size() < 2 || paint == null) {
            return;
        }
        Projection projection = mapView.getProjection();
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toPixels(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        canvas.drawPath(path, paint);
    }
}

// Stand-in for the map client's PointOverlay: one bitmap drawn centred on a map point (a renderer).
package com.torrerio.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

public class PointOverlay extends Overlay {
    private Point2D point;
    private Bitmap bitmap;

    public void setData(Point2D point) {
        this.point = point;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        if (point == null || bitmap == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(point);
        canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
    }
}

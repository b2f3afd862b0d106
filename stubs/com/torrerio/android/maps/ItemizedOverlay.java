// Stand-in for the map client's ItemizedOverlay: markers drawn at map points that report a tap on
// one of them to its OnClickListener (a renderer).
package com.torrerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay extends Overlay {
    /** Marker size used when a drawable has no intrinsic size. */
    private static final int DEFAULT_MARKER_SIZE = 32;

    public interface OnClickListener {
        void onClicked(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem);
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    abstract int size();

    abstract OverlayItem getItem(int index);

    /** Marker of items that have none of their own. */
    abstract Drawable getDefaultMarker();

    private Drawable markerOf(OverlayItem item) {
        return item.getMarker() != null ? item.getMarker() : getDefaultMarker();
    }

    /** Pixel bounds of an item's marker: its bottom centre sits on the item's point. */
    private Rect boundsOf(OverlayItem item, Drawable marker, Projection projection) {
        Point p = projection.toPixels(item.getPoint());
        int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DEFAULT_MARKER_SIZE;
        int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DEFAULT_MARKER_SIZE;
        return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        Projection projection = mapView.getProjection();
        for (int i = 0; i < size(); i++) {
            OverlayItem item = getItem(i);
            Drawable marker = markerOf(item);
            if (item.getPoint() == null || marker == null) {
                continue;
            }
            marker.setBounds(boundsOf(item, marker, projection));
            marker.draw(canvas);
        }
    }

    @Override
    boolean onTap(Point2D mapPoint, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(mapPoint);
        // the last item is drawn on top, so it is hit first
        for (int i = size() - 1; i >= 0; i--) {
            OverlayItem item = getItem(i);
            if (item.getPoint() == null) {
                continue;
            }
            if (boundsOf(item, markerOf(item), projection).contains(tap.x, tap.y)) {
                if (onClickListener != null) {
                    onClickListener.onClicked(this, item);
                }
                return true;
            }
        }
        return false;
    }
}

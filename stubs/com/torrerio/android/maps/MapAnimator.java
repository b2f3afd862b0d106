// Stand-in for the map client's gesture animator (the type the controller's getAnimator() returns; its name
// is not in the code): ends a pinch on a zoom level and lets a fling glide to a stop.
package com.torrerio.android.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

class MapAnimator {
    private static final long FRAME_MS = 16;
    /** Share of the fling speed kept from one frame to the next. */
    private static final float FRICTION = 0.9f;
    /** A fling stops below this speed, pixels per second. */
    private static final float MIN_SPEED = 30f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable flick;

    MapAnimator(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Ends a pinch drawn with {@code scale} at level {@code from}: the map switches to level
     * {@code to} (kept within the map's levels) and the map point under {@code centre} stays there.
     */
    public void animateZoomScaler(int from, int to, float scale, Point centre, boolean fireEvent) {
        int level = Math.max(0, Math.min(mapView.getResolutions().length - 1, to));
        // the point under the pinch centre before the pinch, drawn at level "from" without scale
        double r = mapView.getResolutions()[Math.max(0, Math.min(mapView.getResolutions().length - 1, from))];
        Point2D fixed = new Point2D(mapView.center.x + (centre.x - mapView.centerPixel.x) * r, mapView.center.y - (centre.y - mapView.centerPixel.y) * r);
        mapView.setZoomLevel(level);
        mapView.drawingScale = 1;
        mapView.center = mapView.getProjection().centerFor(centre, fixed, 1);
        mapView.invalidate();
        if (fireEvent) {
            mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_END);
        }
    }

    /** Moves the map on with the fling's speed (pixels per second), slowing down every frame. */
    public void animateFlick(Point start, float velocityX, float velocityY) {
        stopFlick(false);
        final float[] v = {velocityX, velocityY};
        flick = new Runnable() {
            @Override
            public void run() {
                if (flick != this) {
                    return;
                }
                double r = mapView.getRealResolution() / (mapView.drawingScale > 0 ? mapView.drawingScale : 1);
                float dt = FRAME_MS / 1000f;
                // dragging right shows the map further left, so the centre moves against the fling
                mapView.center = new Point2D(mapView.center.x - v[0] * dt * r, mapView.center.y + v[1] * dt * r);
                mapView.invalidate();
                mapView.getEventHandler().sendEmptyMessage(MapView.MSG_MOVE);
                v[0] *= FRICTION;
                v[1] *= FRICTION;
                if (Math.hypot(v[0], v[1]) < MIN_SPEED) {
                    flick = null;
                    mapView.fireMoveEnd();
                } else {
                    handler.postDelayed(this, FRAME_MS);
                }
            }
        };
        handler.post(flick);
    }

    boolean isFlicking() {
        return flick != null;
    }

    /** Stops a running fling where it is; when asked, the move it made is reported as ended. */
    void stopFlick(boolean reportMoveEnd) {
        if (flick != null) {
            handler.removeCallbacks(flick);
            flick = null;
            if (reportMoveEnd) {
                mapView.fireMoveEnd();
            }
        }
    }
}

// Stand-in for the map client's MapView (a renderer): it keeps the map state (centre, zoom level
// and resolutions, drawing scale, rotation, view bounds), runs TouchEventHandler
// on its touch events, draws its overlays and reports map events to its listeners. It draws no
// map tiles.
package com.torrerio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    /** Web Mercator resolution of zoom level 0 (a 256-pixel tile over the world), metres/pixel. */
    private static final double LEVEL0_RESOLUTION = 2 * Math.PI * Util.EARTH_RADIUS / 256;
    private static final int DEFAULT_LEVELS = 19;

    // codes of the messages sent to getEventHandler()
    static final int MSG_LOADED = 1;
    static final int MSG_TAP = 3;
    static final int MSG_LONG_PRESS = 4;
    static final int MSG_ZOOM_START = 11;
    static final int MSG_ZOOM_END = 12;
    static final int MSG_MOVE_START = 21;
    static final int MSG_MOVE = 22;
    static final int MSG_GESTURE_ZOOM_END = 23;
    static final int MSG_MOVE_END = 24;
    static final int MSG_ROTATE_START = 31;
    static final int MSG_ROTATE_END = 33;

    public interface MapViewEventListener {
        void touch(MapView view);

        void mapLoaded(MapView view);

        void zoomStart(MapView view);

        void zoomEnd(MapView view);

        void moveStart(MapView view);

        void move(MapView view);

        void longTouch(MapView view);

        void moveEnd(MapView view);
    }

    /** True while a pinch enlarges the map. */
    boolean pinchEnlarging;
    /** Map centre, in map units. */
    Point2D center = new Point2D(0, 0);
    /** Drawing scale of the current zoom level (1 = drawn at the level's resolution). */
    float drawingScale = 1;
    /** Ratio of the last pinch step. */
    float pinchRatio = 1;
    /** Centre pixel of the view. */
    Point centerPixel = new Point(0, 0);
    /** True while a pinch zoom is running. */
    boolean pinchZooming;

    private double[] resolutions = defaultResolutions();
    private int zoomLevel;
    private float rotation;
    // kept as set; this stand-in draws no zoom buttons and caches no tiles
    private boolean builtInZoomControls;
    private int cacheSize;
    /** Set by markMoved() when a gesture moved the map, so its end reports moveEnd. */
    private boolean moved;
    private boolean moving;

    private final List<LayerView> layers = new ArrayList<LayerView>();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<MapViewEventListener> listeners = new ArrayList<MapViewEventListener>();
    private final Projection projection = new Projection(this);
    private final MapController controller = new MapController(this);
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatch(msg.what);
        }
    };
    private final MapTouchEventHandler touchHandler;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        touchHandler = new TouchEventHandler(this);
    }

    private static double[] defaultResolutions() {
        double[] res = new double[DEFAULT_LEVELS];
        for (int i = 0; i < res.length; i++) {
            res[i] = LEVEL0_RESOLUTION / Math.pow(2, i);
        }
        return res;
    }

    // ---- members used by the app ----

    /** Adds a map layer; a layer with its own scale table sets the zoom levels. */
    public void addLayer(LayerView layer) {
        layers.add(layer);
        double[] res = layer.getResolutions();
        if (res != null && res.length > 0) {
            resolutions = res;
            setZoomLevel(zoomLevel);
        }
        invalidate();
        eventHandler.sendEmptyMessage(MSG_LOADED);
    }

    public void addMapViewEventListener(MapViewEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public void setCacheSize(int size) {
        cacheSize = size;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Point2D getCenter() {
        return new Point2D(center.x, center.y);
    }

    public void zoomIn() {
        controller.setZoom(zoomLevel + 1);
    }

    public void zoomOut() {
        controller.setZoom(zoomLevel - 1);
    }

    public void destroy() {
        controller.getAnimator().stopFlick(false);
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        overlays.clear();
        layers.clear();
    }

    // ---- members used by TouchEventHandler, the controller and the projection ----

    public Projection getProjection() {
        return projection;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public double[] getResolutions() {
        return resolutions;
    }

    /** Resolution of the current zoom level, map units per pixel. */
    public double getRealResolution() {
        return resolutions[zoomLevel];
    }

    /** The handler that receives the map's event messages. */
    Handler getEventHandler() {
        return eventHandler;
    }

    /** Tap at a map point: true when an overlay took it. */
    boolean tapOverlays(Point2D mapPoint) {
        List<Overlay> copy = new ArrayList<Overlay>(overlays);
        for (int i = copy.size() - 1; i >= 0; i--) {
            if (copy.get(i).onTap(mapPoint, this)) {
                return true;
            }
        }
        return false;
    }

    /** Sets the rotation angle, in degrees. */
    void setRotationAngle(float angle) {
        rotation = angle;
    }

    /** Whether the map has the given zoom level. */
    boolean hasZoomLevel(int level) {
        return level >= 0 && level < resolutions.length;
    }

    /**
     * Draws the current zoom level with a scale (a pinch in progress). The pivot needs no state:
     * the gesture code moves the centre so that the pivot stays in place.
     */
    void setDrawingScale(float sx, float sy, float px, float py) {
        drawingScale = sx;
    }

    /** Switches to a zoom level, kept within the levels the map has. */
    void setZoomLevel(int level) {
        zoomLevel = Math.max(0, Math.min(resolutions.length - 1, level));
    }

    /** Rotation angle, in degrees. */
    float getRotationAngle() {
        return rotation;
    }

    /** Whether the map can be panned. */
    boolean isPanEnabled() {
        return isEnabled() && isClickable();
    }

    /** Whether the map can be zoomed by gestures. */
    boolean isGestureZoomEnabled() {
        return isEnabled() && isClickable() && resolutions.length > 1;
    }

    /** Called after a gesture moved the map. */
    void markMoved() {
        moved = true;
    }

    /** Reports the end of a move to the listeners. */
    void fireMoveEnd() {
        eventHandler.sendEmptyMessage(MSG_MOVE_END);
    }

    private void dispatch(int what) {
        List<MapViewEventListener> copy = new ArrayList<MapViewEventListener>(listeners);
        for (MapViewEventListener l : copy) {
            switch (what) {
                case MSG_LOADED:
                    l.mapLoaded(this);
                    break;
                case MSG_TAP:
                    l.touch(this);
                    break;
                case MSG_LONG_PRESS:
                    l.longTouch(this);
                    break;
                case MSG_ZOOM_START:
                    l.zoomStart(this);
                    break;
                case MSG_ZOOM_END:
                case MSG_GESTURE_ZOOM_END:
                    l.zoomEnd(this);
                    break;
                case MSG_MOVE_START:
                    if (!moving) {
                        l.moveStart(this);
                    }
                    l.move(this);
                    break;
                case MSG_MOVE:
                    l.move(this);
                    break;
                case MSG_MOVE_END:
                    l.moveEnd(this);
                    break;
                default:
                    // rotation start/end have no listener call
                    break;
            }
        }
        if (what == MSG_MOVE_START) {
            moving = true;
        } else if (what == MSG_MOVE_END) {
            moving = false;
        }
    }

    // ---- view ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerPixel = new Point(w / 2, h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        touchHandler.handleTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // the gesture is over: the level's own resolution is drawn again
            drawingScale = 1;
            pinchRatio = 1;
            pinchZooming = false;
            if (moved && !controller.getAnimator().isFlicking()) {
                fireMoveEnd();
            }
            moved = false;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.rotate(rotation, centerPixel.x, centerPixel.y);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this);
        }
        canvas.restore();
    }
}

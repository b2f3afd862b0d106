/*
 * Turns Android touch events into panning, pinch zooming, rotation, double-tap zooming, long
 * presses and taps on a MapView. handleTouchEvent first offers each event to
 * SimpleMultiTouchDetector, which reads every pointer position through reflection. The detector
 * hands those positions to its ordered handlers: the shared two-finger double-tap handler, then
 * either PinchHandler or RotationPinchHandler. Only events the detector does not consume reach the
 * GestureDetector and GestureListener. The handlers act by writing MapView state such as center,
 * drawing scale, zoom level and the pinch fields, then invalidating the view and sending MSG_
 * constants to its event handler.
 */
package com.torrerio.android.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torrerio.android.resources.MapCommon;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;

class TouchEventHandler implements MapTouchEventHandler {
    private MapView mapView;
    /**
     * Message bundle used only to format the log text when reading a multi-touch event throws.
     */
    private static ResourceManager resources = new ResourceManager("com.torrerio.android.MapCommon");

    private SimpleMultiTouchDetector multiTouchDetector;
    private GestureDetector gestureDetector;
    /**
     * Cleared on ACTION_UP in handleTouchEvent, where a true value first sends
     * MSG_GESTURE_ZOOM_END. While it is false, each scroll sends MSG_MOVE_START rather than
     * MSG_MOVE.
     */
    private boolean zooming = false;
    private boolean panning = false;

    public TouchEventHandler(MapView mapView) {
        this.mapView = mapView;
        multiTouchDetector = new SimpleMultiTouchDetector();
        gestureDetector = new GestureDetector(new GestureListener());
        // Must exist before initMultiTouchHandlers registers it. The null initializer at the
        // field's declaration runs before the constructor body, so it does not undo this
        // assignment.
        doubleTapHandler = new MultiTouchDoubleTapHandler(mapView);
        initMultiTouchHandlers();
    }

    MultiTouchDoubleTapHandler doubleTapHandler = null;

    /**
     * Contract for the detector's handlers. onTouch receives pointer-down and move events with
     * every pointer's coordinates, and a true result keeps the event from later handlers.
     * onTouchEnd goes to every handler when a non-primary pointer lifts.
     */
    private interface MultiTouchHandler {
        boolean onTouch(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints);

        boolean onTouchEnd(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints);

        boolean reset();
    }

    private abstract class AbstractMultiTouchHandler implements MultiTouchHandler {

        public AbstractMultiTouchHandler(MapView mapView) {
            super();

        }

        /**
         * Makes previousPoints match currentPoints in size and coordinates while reusing its own
         * PointF objects. With three stored points and two current ones, the first two are
         * overwritten and index 2 is removed.
         */
        protected void copy(ArrayList<PointF> previousPoints, PointF[] currentPoints) {
            if (previousPoints.size() < currentPoints.length) {
                for (int i = previousPoints.size(); i < currentPoints.length; i++) {
                    previousPoints.add(new PointF());
                }
            }
            for (int i = 0; i < currentPoints.length; i++) {
                previousPoints.get(i).x = currentPoints[i].x;
                previousPoints.get(i).y = currentPoints[i].y;
            }

            if (previousPoints.size() > currentPoints.length) {
                for (int i = previousPoints.size() - 1; i >= currentPoints.length; i--) {
                    previousPoints.remove(i);
                }
            }
        }

        /**
         * Returns the center of the points' bounding box: (10,20) and (30,60) give (20,40). A
         * coordinate of 0 also serves as the unset marker for each running minimum and maximum. An
         * empty list gives (0,0).
         */
        public PointF getCenterPoint(ArrayList<PointF> points) {
            float centerX = 0;
            float centerY = 0;
            float x1 = 0;
            float x2 = 0;
            float y1 = 0;
            float y2 = 0;
            for (PointF pt : points) {
                if (x1 > pt.x || x1 == 0) {
                    x1 = pt.x;
                }

                if (x2 < pt.x || x2 == 0) {
                    x2 = pt.x;
                }

                if (y1 > pt.y || y1 == 0) {
                    y1 = pt.y;
                }

                if (y2 < pt.y || y2 == 0) {
                    y2 = pt.y;
                }
            }

            centerX = (x1 + x2) / 2;
            centerY = (y1 + y2) / 2;

            return new PointF(centerX, centerY);
        }
    }

    /**
     * Two-finger handler that either scales or rotates the map around the center fixed at the
     * first event, choosing on each move whichever changed more. When the fingers lift, it turns
     * the accumulated scale into an animated zoom-level change.
     */
    private class RotationPinchHandler extends AbstractMultiTouchHandler {
        ArrayList<PointF> previousPoints = new ArrayList<PointF>();
        private PointF centerPoint = null;
        private float scale = 1;
        private float previousScale = 1;
        private boolean scaling = false;
        private boolean rotating = false;
        private float previousAngle;
        private MapView mapView;

        public RotationPinchHandler(MapView mapView) {
            super(mapView);
            this.mapView = mapView;
        }

        /**
         * On lift, a finished pinch becomes an animated change from the current zoom level to the
         * rounded target, passing the accumulated scale and the gesture center. A finished
         * rotation sends MSG_ROTATE_END. All gesture state is then reset so the next two-finger
         * touch starts by seeding again.
         */
        @Override
        public boolean onTouchEnd(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints) {
            previousPoints.clear();
            if (scaling) {
                int currentZoomLevel = mapView.getZoomLevel();
                // The zoom level is rounded from the current level plus Util.zoomLevelDelta of the scale
                // accumulated during the gesture.
                int newZoomLevel = (int) Math.round(currentZoomLevel + Util.zoomLevelDelta(scale));
                mapView.getController().getAnimator()
                        .animateZoomScaler(currentZoomLevel, newZoomLevel, scale, new Point((int) centerPoint.x, (int) centerPoint.y), true);
            }
            if (rotating) {
                mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ROTATE_END);
            }
            rotating = false;
            scaling = false;
            scale = 1;
            previousScale = 1;
            return true;
        }

        /**
         * Angle of p around c, measured from the point straight above c at the same radius. On
         * screen, where y grows downward, a point left of c gives 90, one below gives 180 and one
         * to the right gives 270.
         */
        public float angle(PointF c, PointF p) {
            float r = Util.hypotenuse(p.y - c.y, p.x - c.x);
            PointF q = new PointF(c.x, c.y - r);
            return angle(c, q, p);

        }

        /**
         * Returns twice atan2 of (p.y - q.y, q.x - p.x), the inscribed-angle relation for p and q
         * on one circle around c. With c at (0,0), q at (0,-1) and p at (1,0), this is 2 × 135 =
         * 270 degrees.
         */
        public float angle(PointF c, PointF q, PointF p) {
            float qDx = q.x - c.x;
            float pDx = p.x - c.x;

            float y = (c.y - q.y) - (c.y - p.y);
            float x = qDx - pDx;
            return (float) Math.toDegrees(2 * Math.atan2(y, x));

        }

        /**
         * The first event only records the points, multiplies scale by mapView.drawingScale and
         * fixes centerPoint. Each later event measures the largest per-pointer angle change around
         * that center and the change in spread between the first two pointers. It then zooms,
         * rotates or does nothing.
         */
        @Override
        public boolean onTouch(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints) {
            boolean consumed = true;

            if (previousPoints.size() != 0) {
                float maxAngle = 0;
                float maxDistance = 0;

                for (int i = 0; i < previousPoints.size(); i++) {
                    // The largest change is kept with its sign, so the rotation follows the
                    // pointer that turned most.
                    float currentAngle = angle(centerPoint, previousPoints.get(i)) - angle(centerPoint, currentPoints[i]);
                    float currentDistance = Util.distance(previousPoints.get(i), centerPoint) - Util.distance(currentPoints[1], centerPoint);
                    if (Math.abs(maxAngle) < Math.abs(currentAngle)) {
                        maxAngle = currentAngle;
                    }

                    if (maxDistance < Math.abs(currentDistance)) {
                        maxDistance = Math.abs(currentDistance);
                    }
                }

                float previousDistance = Util.distance(previousPoints.get(0), previousPoints.get(1));
                float currentDistance = Util.distance(currentPoints[0], currentPoints[1]);

                // Kept so a move that changes nothing can undo the multiplication below.
                float scaleBeforeMove = scale;
                // Spreads of 100 and then 120 pixels multiply scale by 1.2. The test below weighs
                // the scale change in units of 0.03 against the angle change in units of 0.5
                // degrees. A move from 1.0 to 1.06 counts 2, and an angle change of 0.5 counts 1,
                // so that move zooms.
                scale *= currentDistance / previousDistance;
                // zoom when the scale changed relatively more than the angle, otherwise rotate
                if (Math.abs(scale - previousScale) / 0.03f > Math.abs(maxAngle - previousAngle) / 0.5F) {
                    // MSG_ZOOM_START is sent once per gesture, because scaling stays true until
                    // onTouchEnd.
                    if (!scaling) {
                        scaling = true;
                        fireZoomStartEvent();
                    }

                    mapView.setDrawingScale(scale, scale, centerPoint.x, centerPoint.y);
                    mapView.invalidate();
                } else if (Math.abs(maxAngle - previousAngle) >= .3f) {
                    if (!rotating) {
                        mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ROTATE_START);
                        rotating = true;
                    }

                    // Adding 360 before the modulo keeps a small negative step positive: 10 +
                    // (-20) + 360 = 350, while 350 + 15 + 360 = 725 gives 5.
                    float angle = (mapView.getRotationAngle() + maxAngle + 360) % 360;

                    mapView.setRotationAngle(angle);
                    mapView.invalidate();
                } else {
                    // Nothing changes on this move: scale is restored and previousPoints keeps the
                    // older snapshot. Small movements therefore add up against that snapshot until
                    // one crosses a threshold.
                    scale = scaleBeforeMove;
                    consumed = false;
                }

                if (consumed) {
                    previousScale = scale;
                    previousAngle = maxAngle;
                    copy(previousPoints, currentPoints);
                }
            } else {
                copy(previousPoints, currentPoints);
                // mapView.drawingScale seeds the scale at the start of the gesture.
                scale = scale * mapView.drawingScale;
                centerPoint = this.getCenterPoint(previousPoints);
            }
            return consumed;
        }

        @Override
        public boolean reset() {
            return false;
        }

    }

    /**
     * Zooms out when two pointer-down events arrive within 1000 ms and the second leaves exactly
     * two fingers down, fixing the zoom on their bounding-box center. Any move in between cancels
     * the pair. Every method returns false, so the pinch handler after it still sees each event.
     */
    private class MultiTouchDoubleTapHandler extends AbstractMultiTouchHandler {
        private long lastTouchTime = -1;
        private boolean inProgressFlag = false;
        private MapView mapView;

        public MultiTouchDoubleTapHandler(MapView mapView) {
            super(mapView);
            this.mapView = mapView;
        }

        @Override
        public boolean onTouch(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints) {
            int action = e.getAction() & detector.getActionMask();
            if (action == MotionEvent.ACTION_MOVE) {
                // A move clears the timer, so a pinch is not taken as the first half of a
                // two-finger tap.
                lastTouchTime = -1;
                return false;
            }
            if (action == detector.getActionPointerDown()) {
                if (lastTouchTime == -1) {
                    lastTouchTime = System.currentTimeMillis();
                    return false;
                }
                if (System.currentTimeMillis() - lastTouchTime < 1000 && currentPoints.length == 2) {
                    ArrayList<PointF> points = new ArrayList<PointF>();
                    copy(points, currentPoints);
                    PointF center = getCenterPoint(points);
                    mapView.getController().zoomOutFixing((int) center.x, (int) center.y);
                }
                // The timer restarts after every pointer-down past the first, so a further quick
                // tap can zoom out again.
                lastTouchTime = System.currentTimeMillis();

            }

            return false;
        }

        /**
         * True within 1000 ms of the last recorded pointer-down. With the timer at -1 the
         * difference is the whole clock value, so the result is false. GestureListener.onDoubleTap
         * uses this to skip a one-finger zoom-in right after a two-finger tap.
         */
        public boolean isInProgress() {
            if (System.currentTimeMillis() - lastTouchTime < 1000) {
                return true;
            }

            return false;
        }

        @Override
        public boolean onTouchEnd(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints) {
            return false;
        }

        @Override
        public boolean reset() {
            return false;
        }

    }

    /**
     * Two-finger handler that pans with the second pointer and zooms by the change in spread
     * between the first two pointers. It snaps to the map's zoom levels during the gesture and
     * keeps the drawing scale as the remainder relative to the chosen level.
     */
    private class PinchHandler extends AbstractMultiTouchHandler {

        ArrayList<PointF> previousPoints = new ArrayList<PointF>();

        private float scale = 1;
        private float previousScale = 1;
        private boolean zoomStarted = false;

        private MapView mapView;

        public PinchHandler(MapView mapView) {
            super(mapView);
            this.mapView = mapView;

        }

        @Override
        public boolean onTouch(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints) {
            boolean redraw = false;
            if (previousPoints.size() != 0) {
                // Once the snapshot is seeded, only moves are processed, and other actions leave
                // the snapshot untouched.
                int action = e.getAction() & detector.getActionMask();
                if (action == MotionEvent.ACTION_MOVE) {
                    float previousDistance = Util.distance(previousPoints.get(0), previousPoints.get(1));
                    float currentDistance = Util.distance(currentPoints[0], currentPoints[1]);
                    float xDelta = currentPoints[1].x - previousPoints.get(1).x;
                    float yDelta = currentPoints[1].y - previousPoints.get(1).y;
                    // Panning follows the second pointer: subtracting its motion from the center
                    // pixel shifts the map with the finger. The old center is kept so a rejected
                    // zoom can undo the pan.
                    Projection projection = mapView.getProjection();

                    // 平移
                    int newX = mapView.centerPixel.x - (int) xDelta;
                    int newY = mapView.centerPixel.y - (int) yDelta;
                    Point2D previosMapCenter = mapView.center;
                    mapView.center = projection.fromPixels(newX, newY);

                    // Map point under the second finger, which centerFor later holds under it
                    // after scaling.
                    Point2D previousZoomCenter = projection.fromPixels((int) currentPoints[1].x, (int) currentPoints[1].y);
                    // Spread changes under 8 pixels only pan, so slight finger wobble does not
                    // zoom.
                    if (Math.abs(currentDistance - previousDistance) < 8) {
                        redraw = true;
                    } else {
                        scale *= currentDistance / previousDistance;
                        mapView.pinchRatio = currentDistance / previousDistance;
                        int currentZoomLevel = mapView.getZoomLevel();
                        int possibleNewZoomlevel = (int) Math.round(currentZoomLevel + Util.zoomLevelDelta(scale));

                        boolean result = mapView.hasZoomLevel(possibleNewZoomlevel);
                        // A target level the map lacks rejects the whole move: scale, pinchRatio
                        // and the center, including the pan, return to their previous values.
                        if (!result) {
                            scale = previousScale;
                            mapView.pinchRatio = 1;
                            // 恢复原样
                            mapView.center = previosMapCenter;
                        } else {
                            if (!zoomStarted) {
                                fireZoomStartEvent();
                                zoomStarted = true;
                            }
                            mapView.pinchZooming = true;
                            if (currentDistance / previousDistance > 1) {
                                mapView.pinchEnlarging = true;
                            } else {
                                mapView.pinchEnlarging = false;
                            }

                            // When the rounded target differs from the current level, the level is
                            // switched now and scale is reduced to what remains beyond it, so
                            // drawing continues from the new level.
                            if (currentZoomLevel != possibleNewZoomlevel) {
                                if (mapView.getResolutions() != null && mapView.getResolutions().length > 0) {
                                    double currentResolution = mapView.getRealResolution();
                                    // Example: with resolutions {4, 2, 1}, real resolution 4 and
                                    // scale 1.8, possibleResolution is 2.22 and realDelta is 1.78.
                                    // Index 1 is nearest at 0.22, so the level becomes 1 and scale
                                    // becomes 2 / 2.22 ≈ 0.9. Array indices double as zoom levels
                                    // here.
                                    double possibleResolution = currentResolution / scale;
                                    double realDelta = Math.abs(currentResolution - possibleResolution);
                                    double minSubResolution = Math.abs(realDelta);
                                    // pick the level whose resolution is nearest to the pinched one
                                    for (int i = 0; i < mapView.getResolutions().length; i++) {
                                        if (Math.abs(mapView.getResolutions()[i] - possibleResolution) < minSubResolution) {
                                            minSubResolution = Math.abs(mapView.getResolutions()[i] - possibleResolution);
                                            possibleNewZoomlevel = i;
                                        }
                                    }

                                    // If no resolution is nearer than the current one, the level
                                    // stays as it was.
                                    if (minSubResolution < realDelta) {
                                        scale = (float) (mapView.getResolutions()[possibleNewZoomlevel] / possibleResolution);
                                    } else {
                                        possibleNewZoomlevel = currentZoomLevel;
                                    }
                                } else {
                                    // Without a resolution list, each level is taken as a factor
                                    // of 2: scale 2.4 with the level one higher becomes 1.2.
                                    scale = (float) (scale / Math.pow(2, possibleNewZoomlevel - currentZoomLevel));
                                }
                                mapView.setZoomLevel(possibleNewZoomlevel);
                                mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_END);
                            }
                            newX = (int) currentPoints[1].x;
                            newY = (int) currentPoints[1].y;
                            // Recenters the map so the point that was under the second finger
                            // stays under it at the new scale.
                            mapView.center = projection.centerFor(new Point(newX, newY), previousZoomCenter, scale);
                            mapView.setDrawingScale(scale, scale, currentPoints[1].x, currentPoints[1].y);
                            previousScale = scale;
                            redraw = true;
                        }
                    }

                    if (redraw) {
                        mapView.invalidate();
                        mapView.markMoved();
                    }

                    // The snapshot is updated on every move, accepted or not, so each move is
                    // measured from the previous event.
                    copy(previousPoints, currentPoints);

                }
            } else {
                copy(previousPoints, currentPoints);
                previousScale = scale;
            }

            return true;
        }

        /**
         * Resets the pinch fields on MapView and the gesture state. No zoom animation runs here,
         * because levels were already switched during the moves.
         */
        @Override
        public boolean onTouchEnd(MotionEvent e, SimpleMultiTouchDetector detector, PointF[] currentPoints) {
            previousPoints.clear();
            mapView.pinchZooming = false;
            mapView.pinchRatio = 1;
            scale = 1;

            zoomStarted = false;
            return true;
        }

        @Override
        public boolean reset() {
            previousPoints.clear();
            scale = 1;
            return false;
        }

    }

    /**
     * Recognizes multi-pointer events and dispatches them to the registered handlers in order.
     * MotionEvent's pointer methods and action constants are looked up by reflection. When those
     * methods are absent, every event is left unconsumed.
     */
    private class SimpleMultiTouchDetector {

        private int actionPointerDown = 0;
        private int actionPointerUp = 0;
        /**
         * Used when the reflected ACTION_MASK cannot be read; it keeps the low 16 bits of the
         * action.
         */
        protected int actionMask = 0xffff;

        /**
         * multiTouchActive is cleared when a pointer lifts, but multiTouchStarted is cleared only
         * on the next ACTION_DOWN. isInProgress therefore stays true for the rest of any gesture
         * that ever had two fingers.
         */
        boolean multiTouchActive = false;
        boolean multiTouchStarted = false;
        boolean multiTouchSupported = true;

        ArrayList<MultiTouchHandler> handlers;

        public SimpleMultiTouchDetector() {
            handlers = new ArrayList<MultiTouchHandler>();
            multiTouchSupported = supportsMultiTouch();
            if (multiTouchSupported) {
                // the multi-touch constants are read by reflection
                try {
                    // The exception is swallowed, so a failing lookup leaves that field and any
                    // after it at their defaults.
                    actionPointerDown = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(null);
                    actionPointerUp = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null);
                    actionMask = MotionEvent.class.getField("ACTION_MASK").getInt(null);
                } catch (Exception e) {

                }
            }
        }

        private void addHandler(MultiTouchHandler handler) {
            handlers.add(handler);
        }

        public void removeHandlers() {
            handlers.clear();
        }

        public boolean isInProgress() {
            return multiTouchActive || multiTouchStarted;
        }

        /**
         * getMethod throws when the method is absent, which maps to false; a null paramTypes means
         * no parameters.
         */
        private boolean hasMethod(Class clazz, String name, Class[] paramTypes) {
            try {
                clazz.getMethod(name, paramTypes);
                return true;
            } catch (Exception e1) {
                return false;
            }
        }

        private boolean supportsMultiTouch() {
            boolean result = hasMethod(MotionEvent.class, "getPointerCount", null)
                    && hasMethod(MotionEvent.class, "getX", new Class[]{int.class})
                    && hasMethod(MotionEvent.class, "getY", new Class[]{int.class});

            if (result) {
                return true;
            } else {
                return false;
            }
        }

        public Object invoke(Object obj, String methodName, Class[] parameterTypes, Object[] args) throws Exception {
            return obj.getClass().getMethod(methodName, parameterTypes).invoke(obj, args);
        }

        private float getPointerX(MotionEvent e, int index) throws Exception {
            return ((Float) invoke(e, "getX", new Class[]{int.class}, new Object[]{index}))
                    .floatValue();
        }

        private float getPointerY(MotionEvent e, int index) throws Exception {
            return ((Float) invoke(e, "getY", new Class[]{int.class}, new Object[]{index}))
                    .floatValue();
        }

        private int getPointerCount(MotionEvent e) throws Exception {
            return ((Integer) invoke(e, "getPointerCount", null, null)).intValue();
        }

        public int getActionPointerDown() {
            return actionPointerDown;
        }

        public int getActionPointerUp() {
            return actionPointerUp;
        }

        public int getActionMask() {
            return actionMask;
        }

        /**
         * Returns true only for events with more than one pointer, and those then never reach the
         * GestureDetector. Pointer-down and move events go to the handlers in order until one
         * returns true. A pointer lift goes to every handler's onTouchEnd. Any reflection failure
         * is logged and reported as unconsumed.
         */
        public boolean onTouchEvent(MotionEvent e) {
            boolean consumed = false;
            if (!multiTouchSupported) {
                return consumed;
            }
            try {

                int action = e.getAction() & actionMask;

                if (action == MotionEvent.ACTION_DOWN) {
                    // A new first finger ends the previous gesture's multi-touch marker.
                    multiTouchStarted = false;
                }

                if (getPointerCount(e) > 1) {
                    consumed = true;
                    multiTouchActive = true;
                    multiTouchStarted = true;
                } else {
                    consumed = false;
                    return consumed;
                }

                PointF[] currentPoints = new PointF[getPointerCount(e)];

                for (int i = 0; i < getPointerCount(e); i++) {
                    currentPoints[i] = new PointF();
                    currentPoints[i].x = getPointerX(e, i);
                    currentPoints[i].y = getPointerY(e, i);
                }

                if (action == actionPointerDown || action == MotionEvent.ACTION_MOVE) {
                    for (MultiTouchHandler handler : handlers) {
                        if (handler.onTouch(e, this, currentPoints)) {
                            break;
                        }

                    }
                } else if (action == actionPointerUp) {
                    for (MultiTouchHandler handler : handlers) {
                        handler.onTouchEnd(e, this, currentPoints);
                    }

                    multiTouchActive = false;
                }
            } catch (Exception ex) {
                Log.d("com.torrerio.android.maps.toucheventhandler",
                        resources.getMessage(MapCommon.TOUCHEVENTHANDLER_EXCEPTION, ex.getMessage()));
                return false;
            }
            return consumed;
        }
    }

    /**
     * Handles one-finger gestures. Scroll, fling and long press are ignored while the detector
     * reports a multi-touch gesture in progress.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private long lastTapTime = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            // Stops a running pan animation, such as a fling, when a finger lands. Returning true
            // lets the detector go on to report scrolls and flings.
            mapView.getController().stopPanning();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (multiTouchDetector.isInProgress()) {
                return true;
            }
            if (mapView.isPanEnabled()) {
                Projection myProjection = mapView.getProjection();

                // distanceX and distanceY are the last position minus the new one, so adding them
                // moves the center opposite to the finger and the map follows it. Dragging 10
                // pixels right moves the center pixel 10 left.
                int newX = (int) distanceX + mapView.centerPixel.x;
                int newY = (int) distanceY + mapView.centerPixel.y;

                mapView.center = myProjection.fromPixels(newX, newY);
                mapView.pinchEnlarging = false;

                mapView.invalidate();
                mapView.markMoved();

                if (!zooming) {
                    mapView.getEventHandler().sendEmptyMessage(MapView.MSG_MOVE_START);
                    panning = true;
                } else {
                    mapView.getEventHandler().sendEmptyMessage(MapView.MSG_MOVE);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (multiTouchDetector.isInProgress()) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = MapView.MSG_LONG_PRESS;

            // A copy is sent because the framework may reuse the event after this callback
            // returns.
            msg.getData().putParcelable("data", MotionEvent.obtain(e));
            mapView.getEventHandler().sendMessage(msg);
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (multiTouchDetector.isInProgress()) {
                return false;
            }
            // e1 may be null; the fling animates from where the gesture began.
            if (mapView.isPanEnabled() && e1 != null) {
                Point point = new Point((int) e1.getX(), (int) e1.getY());
                mapView.getController().getAnimator().animateFlick(point, velocityX, velocityY);
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps within 300 ms of the last accepted one are swallowed without zooming,
            // and lastTapTime moves only for accepted taps.
            if (lastTapTime == -1 || System.currentTimeMillis() - lastTapTime > 300) {
                lastTapTime = System.currentTimeMillis();
            } else {
                return true;
            }
            // Zooming in is skipped while a two-finger tap is less than a second old or gesture
            // zoom is disabled; true is returned either way.
            if (!doubleTapHandler.isInProgress() && mapView.isGestureZoomEnabled()) {
                mapView.getController().zoomInFixing((int) e.getX(), (int) e.getY());
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Projection pro = mapView.getProjection();
            if (pro == null) {
                return true;
            }
            // Overlays get the tap first. MSG_TAP is sent, and false returned, only when none of
            // them takes it.
            Point2D mapPoint = pro.fromPixels((int) e.getX(), (int) e.getY());
            if (!mapView.tapOverlays(mapPoint)) {
                mapView.getEventHandler().sendEmptyMessage(MapView.MSG_TAP);
                return false;
            }

            return true;
        }

    }

    /**
     * Multi-pointer events stop at the detector. For the rest, ACTION_UP first ends any zoom
     * gesture with MSG_GESTURE_ZOOM_END and clears the pan flag. The event then goes to the
     * GestureDetector, whose result is returned.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent e) {
        if (multiTouchDetector.onTouchEvent(e)) {
            return true;
        }

        if ((e.getAction() & multiTouchDetector.actionMask) == MotionEvent.ACTION_UP) {
            if (zooming) {
                mapView.getEventHandler().sendEmptyMessage(MapView.MSG_GESTURE_ZOOM_END);
                zooming = false;
            }
            panning = false;
        }

        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(e);
        }

        return false;
    }

    protected void fireZoomStartEvent() {
        mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_START);
    }

    protected void fireZoomEndEvent() {
        mapView.getEventHandler().sendEmptyMessage(MapView.MSG_ZOOM_END);
    }

    /**
     * Swaps the zoom handler for RotationPinchHandler. The shared double-tap handler is registered
     * first again, so it still sees each event before the rotate-or-zoom handler.
     */
    protected void enableMultitouchRotation() {
        multiTouchDetector.removeHandlers();
        multiTouchDetector.addHandler(doubleTapHandler);
        multiTouchDetector.addHandler(new RotationPinchHandler(mapView));
    }

    /**
     * Default handler set: the double-tap handler, which never consumes, followed by PinchHandler.
     */
    private void initMultiTouchHandlers() {
        multiTouchDetector.removeHandlers();
        multiTouchDetector.addHandler(doubleTapHandler);
        multiTouchDetector.addHandler(new PinchHandler(mapView));
    }

    public void destroy() {

    }
}

/*
 * Drives MapDisplayActivity under Robolectric in three of its modes (flag 0 line map, flag 4 point
 * picking, flag 5 walking route) and through pinch zooms. Each test builds an intent with the
 * extras that mode reads, sets the activity up, then checks the MapView overlays that TestSupport
 * picks out by type, the map centre, or the broadcast the activity sends. Bus markers are read
 * again after an update broadcast, so the overlay list fetched before it must still hold the bus
 * overlay. Pinches are built by hand from MotionEvents, two fingers on one row.
 */
package com.belmedor.transportsystems;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.belmedor.transportsystems.activity.MapDisplayActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.LineOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapDisplayActivityTest {

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    /** Flag 0, as BusWaitActivity's map button sends it: one marker per stop, the buses, the route. */
    @Test
    public void lineMapDrawsStopsBusesAndRoute() throws Exception {
        // Three stops 0.02 degrees of longitude apart on one latitude; the same list is passed as
        // both the route and the stop positions.
        ArrayList<LonLatInfo> stops = new ArrayList<LonLatInfo>(Arrays.asList(
                new LonLatInfo(113.60, 34.75), new LonLatInfo(113.62, 34.75), new LonLatInfo(113.64, 34.75)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDisplayActivity.class);
        intent.putExtra("line", "1路");
        // Label 2 is the second stop, index 1 of the stop markers, which the centre checks below
        // use.
        intent.putExtra("currentstationnum", 2);
        intent.putParcelableArrayListExtra("latlon", stops);
        intent.putStringArrayListExtra("station", new ArrayList<String>(Arrays.asList("东站", "中站", "西站")));
        intent.putParcelableArrayListExtra("latlon_station", stops);
        // One bus at longitude 113.61, between the first and second stops, so the bus overlay
        // should hold one marker.
        intent.putExtra("busstatelist", "[{\"busNo\":7,\"lng\":\"113.61\",\"lat\":\"34.75\",\"labelNo\":1,\"onStation\":0,\"away\":300}]");
        intent.putExtra("flag", 0);
        MapDisplayActivity activity = Robolectric.buildActivity(MapDisplayActivity.class, intent).setup().get();
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);

        // Stop markers are expected in the first DefaultItemizedOverlay and buses in the second.
        List<DefaultItemizedOverlay> markers = TestSupport.overlaysOfType(mapView.getOverlays(), DefaultItemizedOverlay.class);
        List<OverlayItem> stopItems = TestSupport.markerItems(markers.get(0));
        assertEquals(3, stopItems.size());
        assertEquals(1, TestSupport.markerItems(markers.get(1)).size());
        // The route line has one point per "latlon" entry, here 3.
        assertEquals(3, TestSupport.overlaysOfType(mapView.getOverlays(), LineOverlay.class).get(0).getData().size());
        // the stop chosen on the wait screen (label 2) is the map centre
        Point2D expected = TestSupport.wgsToMap(113.62, 34.75);
        // The x comes from the chosen stop's marker and the y from the map centre, so both must
        // sit on the expected point.
        assertEquals(expected.x, stopItems.get(1).getPoint().x, 1e-3);
        assertEquals(expected.y, mapView.getCenter().y, 1e-3);

        // the wait screen's 15 s refresh redraws the buses
        Intent update = new Intent(Constant.busstateupdateBroadcast);
        update.putExtra("busstatelist", "[]");
        activity.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TestSupport.markerItems(markers.get(1)).size());
    }

    /** Flag 4, from TransferChooseActivity's map button: the map centre goes back in the updateBroadcast. */
    @Test
    public void pickingAPointSendsTheUpdateBroadcast() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDisplayActivity.class);
        // The fragment tag and start-or-end value are expected back unchanged in the result
        // broadcast.
        intent.putExtra("flag", 4);
        intent.putExtra("fragmenttag", "ydh3tag");
        intent.putExtra("startorend", 1);
        MapDisplayActivity activity = Robolectric.buildActivity(MapDisplayActivity.class, intent).setup().get();
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);
        // the user moves the map under the centre mark, then confirms
        mapView.getController().setCenter(Util.lonLat2Mercator(113.70, 34.78));
        activity.findViewById(R.id.btn_ok).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, since earlier ones may be in the list.
        Intent result = sent.get(sent.size() - 1);
        assertEquals(Constant.updateBroadcast, result.getAction());
        assertEquals("ydh3tag", result.getStringExtra("fragmenttag"));
        assertEquals(1, result.getIntExtra("startorend", 0));
        TrafficInfo info = (TrafficInfo) result.getSerializableExtra("name");
        assertEquals(113.70, Double.parseDouble(info.getLng()), 1e-6);
        assertEquals(34.78, Double.parseDouble(info.getLat()), 1e-6);
        // Finishing is asserted only after 200 ms have passed on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    /** Each pinch starts at the scale its level is drawn at: two pinches to 1.5 times zoom in one level each. */
    @Test
    public void everyPinchZoomsFromTheDrawnLevel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDisplayActivity.class).putExtra("flag", 4);
        MapView mapView = (MapView) Robolectric.buildActivity(MapDisplayActivity.class, intent).setup().get().findViewById(R.id.mapview);
        // Two pinches from 200 to 300 px are each a 1.5 times spread; each must add exactly one
        // level, starting from the level then drawn.
        int level = mapView.getZoomLevel();
        pinch(mapView, 200, 300);
        assertEquals(level + 1, mapView.getZoomLevel());
        pinch(mapView, 200, 300);
        assertEquals(level + 2, mapView.getZoomLevel());
    }

    /** Two fingers on a row of the map move from the given gap apart to the other. */
    private static void pinch(MapView mapView, float fromGap, float toGap) {
        // The first finger goes down alone at 200 - gap/2, e.g. x 100 for a 200 px gap, row y 300.
        mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200 - fromGap / 2, 300, 0));
        // Pointer index 1 is shifted into the action so the second finger is the one going down.
        mapView.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fromGap));
        // Both fingers move to the new gap, e.g. x 50 and 350 for 300 px.
        mapView.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, toGap));
        // The second finger lifts first, again named by its pointer index.
        mapView.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, toGap));
        // The remaining finger lifts where the move left it, 200 - toGap/2.
        mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 - toGap / 2, 300, 0));
    }

    private static MotionEvent fingers(int action, float gap) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // The two fingers sit either side of x 200: finger 0 at 200 - gap/2 and finger 1 at
            // 200 + gap/2.
            at[i].x = 200 + (i == 0 ? -gap : gap) / 2;
            at[i].y = 300;
        }
        // Two pointers, precision 1 on both axes, and zero for meta state, buttons, device, edge
        // flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Flag 5, with the extras TrafficTransferUtil.openWalkingMapActivity puts: start mark and route. */
    @Test
    public void walkingMapDrawsStartAndRoute() throws Exception {
        // Points are given in longitude and latitude; the checks below expect them on the map
        // after Util.lonLat2Mercator.
        Point2D start = new Point2D(113.650, 34.750);
        ArrayList<Point2D> route = new ArrayList<Point2D>(Arrays.asList(
                start, new Point2D(113.652, 34.751), new Point2D(113.655, 34.752)));
        // Paths are a list of point lists; this one holds a single three-point path.
        ArrayList<ArrayList<Point2D>> paths = new ArrayList<ArrayList<Point2D>>();
        paths.add(route);
        Bundle bundle = new Bundle();
        bundle.putSerializable("walkingStartPoint", start);
        bundle.putSerializable("walkingLinePoints", paths);
        bundle.putInt("flag", 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDisplayActivity.class).putExtras(bundle);
        MapDisplayActivity activity = Robolectric.buildActivity(MapDisplayActivity.class, intent).setup().get();
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);

        List<OverlayItem> marks = TestSupport.markerItems(
                TestSupport.overlaysOfType(mapView.getOverlays(), DefaultItemizedOverlay.class).get(0));
        // Two marks are drawn, and the first must sit at the start point.
        assertEquals(2, marks.size());
        Point2D startOnMap = Util.lonLat2Mercator(113.650, 34.750);
        assertEquals(startOnMap.x, marks.get(0).getPoint().x, 1e-3);
        assertEquals(startOnMap.y, marks.get(0).getPoint().y, 1e-3);
        List<Point2D> line = TestSupport.overlaysOfType(mapView.getOverlays(), LineOverlay.class).get(0).getData();
        assertEquals(3, line.size());
        // The last route point must be converted the same way as the start.
        assertEquals(Util.lonLat2Mercator(113.655, 34.752).x, line.get(2).x, 1e-3);
    }
}

/*
 * Robolectric test of the place map as the venue grid opens it. A PoiInfo with a Mercator point
 * and an icon goes in, and the test checks the marker, the map centre, the address text and the
 * trip that 去这里 starts.
 */
package com.belmedor.transportsystems;

import android.content.Intent;
import android.os.Bundle;

import com.belmedor.transportsystems.activity.PoiMapSearchActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;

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
public class PoiMapSearchActivityTest {

    @After
    public void tearDown() throws Exception {
        // Resets xUtils state after each test.
        TestSupport.resetXutils();
    }

    /** As YDHVenueActivity sends a venue (Mercator point, icon): the marker is at the place and 去这里 plans a trip to it. */
    @Test
    public void placeIsMarkedAndGoHereOpensTripPlanning() throws Exception {
        PoiInfo poi = new PoiInfo();
        poi.name = "省体育中心";
        poi.address = "中原西路";
        // The raw lon/lat in Mercator, as the venue grid sends it, with no GCJ-02 shift.
        poi.point2d = Util.lonLat2Mercator(113.58, 34.76);
        Bundle bundle = new Bundle();
        bundle.putSerializable("poiinfo", poi);
        bundle.putInt("icon", R.drawable.ydh_icon_changguan);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiMapSearchActivity.class).putExtras(bundle);
        PoiMapSearchActivity activity = Robolectric.buildActivity(PoiMapSearchActivity.class, intent).setup().get();

        MapView mapView = (MapView) activity.findViewById(R.id.mapview);
        DefaultItemizedOverlay overlay = TestSupport.overlaysOfType(mapView.getOverlays(), DefaultItemizedOverlay.class).get(0);
        OverlayItem mark = TestSupport.markerItems(overlay).get(0);
        // The expected marker shifts 113.58, 34.76 from WGS-84 to GCJ-02 first and applies
        // Mercator second. The activity must therefore read the lon/lat back out of point2d and
        // shift it before drawing.
        Point2D gcj = WGSTOGCJ02.transformaspoint2(113.58, 34.76);
        Point2D expected = Util.lonLat2Mercator(gcj.x, gcj.y);
        assertEquals(expected.x, mark.getPoint().x, 1e-3);
        assertEquals(expected.y, mark.getPoint().y, 1e-3);
        // The map is centred on the marker. Only x is compared here.
        assertEquals(expected.x, mapView.getCenter().x, 1e-3);
        assertTrue(TestSupport.texts(activity).contains("中原西路"));

        activity.findViewById(R.id.btn_go).performClick();
        // Reads the intent queue of this activity, not the application's.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleBackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SimpleBackPage.TRANSFER.getValue(), started.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
        TrafficInfo end = (TrafficInfo) started.getBundleExtra(SimpleBackActivity.BUNDLE_KEY_ARGS).getSerializable("endInfo");
        assertEquals("省体育中心", end.getName());
        // The trip's end holds the shifted GCJ-02 lon/lat as strings, not Mercator units, compared
        // within 1e-6.
        assertEquals(gcj.x, Double.parseDouble(end.getLng()), 1e-6);
        assertEquals(gcj.y, Double.parseDouble(end.getLat()), 1e-6);
    }
}

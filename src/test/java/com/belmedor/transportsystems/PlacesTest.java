package com.belmedor.transportsystems;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.PoiMapSearchActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.StationLineListActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHVenueActivity;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.bean.YDHVenueInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        AppContext.setLatLng(AppContext.ZZLATLON);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    static List<OverlayItem> markers(MapView map) throws Exception {
        List<OverlayItem> all = new ArrayList<>();
        for (DefaultItemizedOverlay o : MapDisplayActivityTest.ofType(map.getOverlays(), DefaultItemizedOverlay.class)) {
            all.addAll(MapDisplayActivityTest.items(o));
        }
        return all;
    }

    /** Where a stop's marker belongs: its WGS-84 point shifted to GCJ-02, in Web Mercator. */
    static Point2D mapPoint(double lng, double lat) {
        Point2D gcj = WGSTOGCJ02.transformaspoint2(lng, lat);
        return Util.lonLat2Mercator(gcj.x, gcj.y);
    }

    /** The stop sheet once it shows, with the given stop. */
    static Dialog sheet(String stop) throws Exception {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null
                && stop.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** J13, by name (as a "…(公交站点)" search result opens it): one stop, marked on the map, whose sheet plans a trip there or lists its lines. */
    @Test
    public void stopByNameOpensItsSheet() throws Exception {
        Intent intent = new Intent(app, AroundStationMapActivity.class).putExtra("name", "紫荆山").putExtra("tag", 1);
        AroundStationMapActivity activity = Robolectric.buildActivity(AroundStationMapActivity.class, intent).setup().get();
        Dialog sheet = sheet("紫荆山");
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        Point2D expected = mapPoint(113.6831, 34.7639);
        for (OverlayItem mark : markers(map)) {
            assertEquals(expected.x, mark.getPoint().x, 1e-3);
            assertEquals(expected.y, mark.getPoint().y, 1e-3);
        }
        assertEquals("紫荆山 1路 B3路 K906路", SearchTest.rowText(sheet.findViewById(R.id.tv_name).getRootView()));

        sheet.findViewById(R.id.ll_go).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackPage.TRANSFER.getValue(), started.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
        TrafficInfo end = (TrafficInfo) started.getBundleExtra(SimpleBackActivity.BUNDLE_KEY_ARGS).getSerializable("endInfo");
        assertEquals("紫荆山", end.getName());
        sheet.findViewById(R.id.ll_detail).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(StationLineListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("紫荆山", started.getStringExtra("name"));
    }

    /** J13, nearby (周边站点): the stops within 800 m of me are listed and marked; tapping a marker opens its sheet. */
    @Test
    public void nearbyStopsAreMarkedAndTappable() throws Exception {
        AppContext.setLatLng(BaiduMapUtils.GPSToBaidu(new LatLng(34.7540, 113.6650)));
        Intent intent = new Intent(app, AroundStationMapActivity.class).putExtra("tag", 2);
        AroundStationMapActivity activity = Robolectric.buildActivity(AroundStationMapActivity.class, intent).setup().get();
        TextView tip = (TextView) activity.findViewById(R.id.tv_station_tip);
        TestSupport.idleUntil(() -> tip.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map centres on me
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(SearchTest.rowText(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("站点列表(3)", tip.getText().toString());
        assertEquals(Arrays.asList("二七广场 1路 2路 K906路", "德化街 1路", "人民公园 1路 2路"), rows);
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        assertEquals(3, markers(map).size());
        OverlayItem mark = markers(map).get(0);
        tap(map, mark.getPoint());
        sheet(((StationInfo) list.getAdapter().getItem(0)).getStationName());
    }

    /** Taps the map just above a point (a marker stands on its point). */
    static void tap(MapView map, Point2D p) {
        double r = map.getRealResolution();
        float x = (float) (map.getWidth() / 2 + (p.x - map.getCenter().x) / r);
        float y = (float) (map.getHeight() / 2 - (p.y - map.getCenter().y) / r) - 4;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}

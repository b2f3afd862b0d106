/*
 * Robolectric tests for the stop, nearby-stop, home and venue screens. Each test builds an
 * activity from the intent its caller would send, then idles the main looper until the views fed
 * from the network fill in. It then checks the texts, the map markers and the intents that taps
 * start. The static helpers are shared: markers gathers the items of the map's
 * DefaultItemizedOverlay layers, sheet waits for the newest dialog to name a given stop, and tap
 * turns a map point into screen pixels. setUp must run first so the server and a fixed position
 * are in place, and tearDown resets xUtils between tests.
 */
package com.belmedor.transportsystems;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.PoiMapSearchActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.StationLineListActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHVenueActivity;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.fragment.GuideFragment;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.bean.YDHVenueInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import transitserver.TransitServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * The Robolectric application; it builds intents, and its shadow hands back, one at a time,
     * the activities the screens start.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before any activity is built, because the screens below wait on data that only
        // arrives once the server is up.
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // A fixed position, so screens that read the user's location see the same place on every
        // run. nearbyStopsAreMarkedAndTappable replaces it with its own.
        AppContext.setLatLng(AppContext.ZZLATLON);
    }

    @After
    public void tearDown() throws Exception {
        // Resets the xUtils state, so what one test saved or queued does not reach the next.
        TestSupport.resetXutils();
    }

    /**
     * Walks the overlays in map order and appends each layer's items, so index 0 is the first item
     * of the first such layer. A map without such a layer gives an empty list.
     */
    static List<OverlayItem> markers(MapView map) throws Exception {
        List<OverlayItem> all = new ArrayList<>();
        for (DefaultItemizedOverlay o : TestSupport.overlaysOfType(map.getOverlays(), DefaultItemizedOverlay.class)) {
            all.addAll(TestSupport.markerItems(o));
        }
        return all;
    }

    /** The stop sheet once it shows, with the given stop. */
    static Dialog sheet(String stop) throws Exception {
        // Polls until the newest dialog has a name view whose text is exactly the given stop. An
        // older sheet still open for another stop does not satisfy it.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null
                && stop.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** By name (as a "…(公交站点)" search result opens it): one stop, marked on the map, whose sheet plans a trip there or lists its lines. */
    @Test
    public void stopByNameOpensItsSheet() throws Exception {
        // Tag 1 with a name is the single-stop mode, as a search result opens it.
        Intent intent = new Intent(app, AroundStationMapActivity.class).putExtra("name", "紫荆山").putExtra("tag", 1);
        AroundStationMapActivity activity = Robolectric.buildActivity(AroundStationMapActivity.class, intent).setup().get();
        Dialog sheet = sheet("紫荆山");
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        // The stop's WGS lon/lat in map units. Each marker must match it within 1e-3.
        Point2D expected = TestSupport.wgsToMap(113.6831, 34.7639);
        // Every marker must sit on the stop, so a stray marker elsewhere fails the test; if there
        // are no markers, the loop checks nothing.
        for (OverlayItem mark : markers(map)) {
            assertEquals(expected.x, mark.getPoint().x, 1e-3);
            assertEquals(expected.y, mark.getPoint().y, 1e-3);
        }
        // The sheet's texts joined into one line, in order: the name, the lines serving it, then
        // its three actions.
        assertEquals("紫荆山 1路 B3路 K906路 到这去 导航 详情", TestSupport.rowText(sheet.findViewById(R.id.tv_name).getRootView()));

        sheet.findViewById(R.id.ll_go).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once, in click order.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackPage.TRANSFER.getValue(), started.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
        // The trip's end travels as a serializable TrafficInfo inside the page's argument bundle.
        TrafficInfo end = (TrafficInfo) started.getBundleExtra(SimpleBackActivity.BUNDLE_KEY_ARGS).getSerializable("endInfo");
        assertEquals("紫荆山", end.getName());
        sheet.findViewById(R.id.ll_detail).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(StationLineListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("紫荆山", started.getStringExtra("name"));
    }

    /** Nearby (周边站点): the stops within 800 m of me are listed and marked; tapping a marker opens its sheet. */
    @Test
    public void nearbyStopsAreMarkedAndTappable() throws Exception {
        // AppContext is given the position after BaiduMapUtils.GPSToBaidu has converted it, not
        // the raw GPS lon/lat.
        AppContext.setLatLng(BaiduMapUtils.GPSToBaidu(new LatLng(34.7540, 113.6650)));
        // Tag 2 without a name is the nearby mode.
        Intent intent = new Intent(app, AroundStationMapActivity.class).putExtra("tag", 2);
        AroundStationMapActivity activity = Robolectric.buildActivity(AroundStationMapActivity.class, intent).setup().get();
        TextView tip = (TextView) activity.findViewById(R.id.tv_station_tip);
        // The tip gets its text only once the search has answered, so waiting on it waits for the
        // result.
        TestSupport.idleUntil(() -> tip.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map centres on me
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> rows = TestSupport.rowTexts(list);
        // The count in the tip, the three rows and the three markers must all agree.
        assertEquals("站点列表(3)", tip.getText().toString());
        assertEquals(Arrays.asList("二七广场 1路 2路 K906路 到这去 导航 详情", "德化街 1路 到这去 导航 详情", "人民公园 1路 2路 到这去 导航 详情"), rows);
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        assertEquals(3, markers(map).size());
        // The first marker is taken to stand for the first row; opening the sheet of row 0's stop
        // after the tap proves that pairing.
        OverlayItem mark = markers(map).get(0);
        tap(map, mark.getPoint());
        sheet(((StationInfo) list.getAdapter().getItem(0)).getStationName());
    }

    /** The home tab shows the news banner, the games section (the switch says "1") and two venues; the banner opens the news, a venue its map, 更多 the venue grid. */
    @Test
    public void homeShowsNewsGamesAndVenues() throws Exception {
        // The main screen starts with the permissions GuideFragment lists already held.
        shadowOf(app).grantPermissions(GuideFragment.PERMISSIONS);
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        TextView venue2 = (TextView) main.findViewById(R.id.txtVenue2);
        // The banner's first child is its ViewPager, whose pages are the clickable pictures.
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Both the venue text and the banner pages arrive asynchronously, so the test waits on
        // both.
        TestSupport.idleUntil(() -> venue2.getText().length() > 0 && pages.getChildCount() > 0);
        String shown = TestSupport.texts(main);
        // The page's title and its "1/4" counter show together; the whole screen text is the
        // failure message, so a miss shows what was on screen.
        assertTrue(shown, shown.contains("K906路快速公交开通试运营\n1/4"));
        assertTrue(shown.contains("郑州奥林匹克体育中心\n河南省体育中心"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ydh).getVisibility());

        pages.getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // Only the end of the URL is checked, so the test does not depend on the server's address.
        assertTrue(started.getStringExtra("url").endsWith("/APPH5Manager/gjds/trafficInfoMsg/detail.do?id=31"));
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        main.findViewById(R.id.layout_two).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(PoiMapSearchActivity.class.getName(), started.getComponent().getClassName());
        // The second venue's tap carries a PoiInfo whose address must come through unchanged.
        assertEquals("郑州市中原区中原西路", ((PoiInfo) started.getSerializableExtra("poiinfo")).address);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_more).performClick();
        started = shadowOf(app).getNextStartedActivity();
        // The grid receives three venues, although the home tab shows only two.
        assertEquals(3, ((List<?>) started.getSerializableExtra("dataList")).size());
        // The first banner page is an ImageView, and its picture arrives last.
        ImageView picture = (ImageView) pages.getChildAt(0);
        TestSupport.idleUntil(() -> { // Picasso loads it from the server, its batches wait 200 ms
            // Each poll moves the clock by 100 ms, so the batch delay passes after about two
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() != null;
        });
    }

    /** The games section shows only when the switch says "1" (here the server's data says "0"). */
    @Test
    public void gamesSectionHiddenWhenSwitchedOff() throws Exception {
        // Reflection reaches the static TransitServer kept by TestSupport and its JSON data, which
        // the screens read their switch from.
        Field field = TestSupport.class.getDeclaredField("server");
        field.setAccessible(true);
        Field dataField = TransitServer.class.getDeclaredField("data");
        dataField.setAccessible(true);
        JsonObject data = (JsonObject) dataField.get(field.get(null));
        // Turns the games switch off in the live server data before the screen asks for it.
        data.addProperty("nationalGames", "0");
        // The server object is shared by every test, so the finally block puts "1" back even when
        // the wait fails.
        try {
            shadowOf(app).grantPermissions(GuideFragment.PERMISSIONS);
            YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
            View games = main.findViewById(R.id.layout_ydh);
            // Passes only once the section has become GONE after the data arrives.
            TestSupport.idleUntil(() -> games.getVisibility() == View.GONE);
        } finally {
            data.addProperty("nationalGames", "1");
        }
    }

    /** As the home tab's 更多 sends the venues: the grid names them; a venue that is a stop opens the stop map, another the place map. */
    @Test
    public void venueGridOpensStopOrPlace() throws Exception {
        // Gson's default lenient reading accepts the unquoted names and single quotes. The second
        // venue has the stop suffix and no address.
        ArrayList<YDHVenueInfo> venues = new Gson().fromJson("[{gymnasiumName:'郑州奥林匹克体育中心', address:'郑州市中原区文博西路',"
                + " lng:113.5432, lat:34.7497}, {gymnasiumName:'会展中心(公交站点)', lng:113.7279, lat:34.7702}]",
                new TypeToken<ArrayList<YDHVenueInfo>>() { }.getType());
        YDHVenueActivity grid = Robolectric.buildActivity(YDHVenueActivity.class,
                new Intent(app, YDHVenueActivity.class).putExtra("dataList", venues)).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gridview_venue);
        // The grid cell shows the full name, suffix included.
        assertEquals("会展中心(公交站点)", TestSupport.rowText(TestSupport.rowView(cells, 1)));

        // A venue carrying the stop suffix opens the stop map, with the suffix cut off the name it
        // passes.
        cells.performItemClick(null, 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AroundStationMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("会展中心", started.getStringExtra("name"));
        // A venue without the suffix opens the place map, with the venue icon.
        cells.performItemClick(null, 0, 0);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(R.drawable.ydh_icon_changguan, started.getIntExtra("icon", 0));
        Point2D p = ((PoiInfo) started.getSerializableExtra("poiinfo")).point2d;
        // The place point is the plain Mercator of the given lon/lat; no coordinate conversion is
        // applied here, hence the tight 1e-6 tolerance.
        assertEquals(Util.lonLat2Mercator(113.5432, 34.7497).x, p.x, 1e-6);
    }

    /** As the POI list's 详情 sends a place (GCJ-02 lon/lat): the marker and the map centre are on it. */
    @Test
    public void placeFromPoiListIsMarked() throws Exception {
        // Opens the POI list page searching 银行 and returns its host activity.
        SimpleBackActivity host = TestSupport.openPoiPage("银行");
        ListView list = (ListView) host.findViewById(R.id.listview);
        // More than one row shows that the search answer has been bound.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 1);
        TestSupport.rowView(list, 0).findViewById(R.id.ll_detail).performClick();
        // The place screen is built from the very intent the 详情 click started.
        PoiMapSearchActivity place = Robolectric.buildActivity(PoiMapSearchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertTrue(TestSupport.texts(place).contains("中国银行(二七支行)\n郑州市二七区解放路2号"));
        MapView map = (MapView) place.findViewById(R.id.mapview);
        // The expected point is built from WGS lon/lat, so the check passes only if the screen
        // converts the GCJ-02 values it receives.
        Point2D expected = TestSupport.wgsToMap(113.6660, 34.7555);
        assertEquals(expected.x, markers(map).get(0).getPoint().x, 1e-3);
        // The marker's x and the centre's y are compared, so both marking and centring are
        // checked.
        assertEquals(expected.y, map.getCenter().y, 1e-3);
    }

    /** Taps the map just above a point (a marker stands on its point). */
    static void tap(MapView map, Point2D p) {
        // Map units per pixel; the offset from the centre divided by it gives pixels. For example,
        // 300 units east at resolution 2 lands 150 px right of the middle.
        double r = map.getRealResolution();
        float x = (float) (map.getWidth() / 2 + (p.x - map.getCenter().x) / r);
        // Screen y grows downward while map y grows upward, hence the minus. The extra 4 px up
        // hits the marker, which stands on its point.
        float y = (float) (map.getHeight() / 2 - (p.y - map.getCenter().y) / r) - 4;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms lets the map recognise the tap and open the sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}

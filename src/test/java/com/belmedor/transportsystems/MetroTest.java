package com.belmedor.transportsystems;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.RailTransitActivity;
import com.belmedor.transportsystems.activity.RailTransitExistMapActivity;
import com.belmedor.transportsystems.activity.RailTransitSearchStationActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHSubwayActivity;
import com.belmedor.transportsystems.fragment.RailTransitLineMapFragment;
import com.belmedor.transportsystems.model.UserModel;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Metro against the replacement server's swStation endpoints. */
@RunWith(RobolectricTestRunner.class)
public class MetroTest {

    /**
     * Kept so shadowOf(app) can report popups.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    /** 地铁出行 on the out tab; the line query shows a line's stations, swaps direction, picks line 2 and opens a station. */
    @Test
    public void mainScreenMetroQueriesLinesAndOpensStation() throws Exception {
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        TestSupport.switchTab(main, R.id.rbtn_ydh3);
        GridView ways = main.findViewById(R.id.gridview_outway);
        // More than one item is needed because position 1 is clicked next.
        TestSupport.idleUntil(() -> ways.getAdapter() != null && ways.getAdapter().getCount() > 1);
        ways.performItemClick(null, 1, 0); // 地铁出行
        // awaitStarted hands back the recorded intent, which is built into a real
        // YDHSubwayActivity.
        YDHSubwayActivity subway = Robolectric.buildActivity(YDHSubwayActivity.class,
                TestSupport.awaitStarted(YDHSubwayActivity.class)).setup().get();
        TestSupport.switchTab(subway, R.id.radio2);
        ListView stations = subway.findViewById(R.id.listview_stationname);
        TestSupport.idleUntil(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 10);
        assertEquals("1号线", TestSupport.text(subway, R.id.subway_linename));
        assertEquals("首末车:06:00-22:30", TestSupport.text(subway, R.id.txt_stationTime));
        assertEquals("西流湖", TestSupport.text(subway, R.id.txt_startStation));
        // the interchange 紫荆山 (7th) carries the transfer mark, 燕庄 does not
        assertNotNull(rightDrawable(stations, 6));
        assertNull(rightDrawable(stations, 7));

        subway.findViewById(R.id.subway_linename).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        TestSupport.idleUntil(() -> "北三环".equals(TestSupport.text(subway, R.id.txt_startStation)));
        // The swap exchanges start and end, reversing the station order, so position 3 below
        // becomes 紫荆山.
        subway.findViewById(R.id.img_change).performClick();
        assertEquals("航海东路", TestSupport.text(subway, R.id.txt_startStation));
        assertEquals("北三环", TestSupport.text(subway, R.id.txt_endStation));
        stations.performItemClick(null, 3, 3); // 紫荆山, the 4th station towards 北三环
        Intent exits = TestSupport.awaitStarted(RailTransitExistMapActivity.class);
        assertEquals("2", exits.getStringExtra("lineNo"));
        assertEquals("6", exits.getStringExtra("stationId"));
        assertEquals("紫荆山", exits.getStringExtra("stationName"));
        assertEquals("06:19-22:09", exits.getStringExtra("start2endTime"));
        assertTrue(exits.getDoubleExtra("lat", 0) > 34);
    }

    /** The older metro screen as passNext opens it; a station marker and a query row open the station with its times. */
    @Test
    public void railTransitMapAndQueryOpenStations() throws Exception {
        // Each RailTransitActivity in these tests gets an empty fromActivity Bundle.
        RailTransitActivity rail = Robolectric.buildActivity(RailTransitActivity.class,
                new Intent(app, RailTransitActivity.class).putExtra("fromActivity", new Bundle())).setup().get();
        BaiduMap map = ((MapView) rail.findViewById(R.id.rail_transit_mapview)).getMap();
        TestSupport.idleUntil(() -> map.getOverlays().size() == 20); // icon and name of 10 stations
        // marker finds the station's icon marker by the id in its extra info.
        map.performMarkerClick(marker(map, "6")); // 二七广场
        Intent exits = TestSupport.awaitStarted(RailTransitExistMapActivity.class);
        assertEquals("1", exits.getStringExtra("lineNo"));
        assertEquals("二七广场", exits.getStringExtra("stationName"));
        // Both direction times and the line's two end stations travel in the intent.
        assertEquals("06:15-22:45", exits.getStringExtra("start2endTime"));
        assertEquals("06:12-22:42", exits.getStringExtra("end2startTime"));
        assertEquals("郑州东站", exits.getStringExtra("startStation"));
        assertEquals("西流湖", exits.getStringExtra("endStation"));

        TestSupport.idleUntil(() -> { // the line list has come
            // The line button is clicked again on every poll until a popup shows, since a click
            // made before the line list has arrived is not enough.
            rail.findViewById(R.id.rail_transit_line).performClick();
            return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
        });
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        rail.findViewById(R.id.rail_transit_tab_query).performClick();
        ListView rows = rail.findViewById(R.id.rail_transit_line_query_lineinfo);
        TestSupport.idleUntil(() -> "北三环".equals(TestSupport.text(rail, R.id.rail_transit_line_query_from_tv)));
        // After the swap the from field is 航海东路, and row 0 is that station with its own times.
        rail.findViewById(R.id.rail_transit_line_query_exchangeBtn).performClick();
        assertEquals("航海东路", TestSupport.text(rail, R.id.rail_transit_line_query_from_tv));
        rows.performItemClick(null, 0, 0);
        exits = TestSupport.awaitStarted(RailTransitExistMapActivity.class);
        assertEquals("航海东路", exits.getStringExtra("stationName"));
        assertEquals("06:10-22:00", exits.getStringExtra("start2endTime"));
        assertEquals("06:34-22:24", exits.getStringExtra("end2startTime"));
    }

    /** The query tab's swap tapped while its line is still loading does nothing; the line then shows. */
    @Test
    public void railTransitQuerySwapWhileLoading() throws Exception {
        // create, start and resume are called with no wait afterwards, so the swap is tapped
        // before the line has loaded.
        RailTransitActivity rail = Robolectric.buildActivity(RailTransitActivity.class,
                new Intent(app, RailTransitActivity.class).putExtra("fromActivity", new Bundle())).create().start().resume().get();
        rail.findViewById(R.id.rail_transit_line_query_exchangeBtn).performClick();
        TestSupport.idleUntil(() -> "西流湖".equals(TestSupport.text(rail, R.id.rail_transit_line_query_from_tv)));
        assertEquals("郑州东站", TestSupport.text(rail, R.id.rail_transit_line_query_to_tv));
    }

    /** The start field of the line map searches stations by name; the pick comes back as its start. */
    @Test
    public void stationSearchReturnsChoice() throws Exception {
        RailTransitActivity rail = Robolectric.buildActivity(RailTransitActivity.class,
                new Intent(app, RailTransitActivity.class).putExtra("fromActivity", new Bundle())).setup().get();
        // Tapping the start field starts RailTransitSearchStationActivity with flag start.
        rail.findViewById(R.id.rail_transit_input_start).performClick();
        Intent ask = TestSupport.awaitStarted(RailTransitSearchStationActivity.class);
        assertEquals("start", ask.getStringExtra("flag"));
        RailTransitSearchStationActivity search = Robolectric.buildActivity(RailTransitSearchStationActivity.class, ask).setup().get();
        ListView found = search.findViewById(R.id.result_listview);
        // 路 matches every station whose name contains it, listed in line order; each name is
        // followed by a space from the loop below, hence the trailing space in the expected
        // string.
        TestSupport.type(search, R.id.input_text, "路");
        TestSupport.idleUntil(() -> found.getAdapter().getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            names.append(((com.belmedor.transportsystems.bean.RailTransitInfo) found.getAdapter().getItem(i)).getStationName()).append(' ');
        }
        assertEquals("秦岭路 东风路 农业路 花园路 金水路口 城东路 航海东路 ", names.toString());
        // 紫荆 matches only the interchange.
        TestSupport.type(search, R.id.input_text, "紫荆");
        TestSupport.idleUntil(() -> found.getAdapter().getCount() == 1); // the interchange once
        found.performItemClick(null, 0, 0);
        // The pick finishes with result code 10; the test passes that result to the line map
        // fragment itself, using 10 as the request code.
        assertEquals(10, shadowOf(search).getResultCode());
        Intent choice = shadowOf(search).getResultIntent();
        RailTransitLineMapFragment lineMap = (RailTransitLineMapFragment) rail.getSupportFragmentManager().findFragmentByTag("lineMap");
        lineMap.onActivityResult(10, 10, choice);
        assertEquals("紫荆山", TestSupport.text(rail, R.id.rail_transit_input_start));
    }

    /** A name no station has shows 没有找到该站点 instead of a list. */
    @Test
    public void stationSearchShowsNoResult() throws Exception {
        RailTransitSearchStationActivity search = Robolectric.buildActivity(RailTransitSearchStationActivity.class,
                new Intent(app, RailTransitSearchStationActivity.class).putExtra("flag", "end")).setup().get();
        TestSupport.type(search, R.id.input_text, "体育馆");
        // The search bar going GONE marks the finished search, after which no_result is expected
        // to be visible.
        TestSupport.idleUntil(() -> search.findViewById(R.id.search_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());
        assertEquals("没有找到该站点", TestSupport.text(search, R.id.no_result));
    }

    /** A station's exits with their bus lines; a line opens its waiting screen; the search earns points. */
    @Test
    public void stationExitsListBusLines() throws Exception {
        // A user with a phone number is needed for the points log read at the end.
        UserModel user = new UserModel();
        user.setUserPhoneNum("13800000000");
        AppContext.mUserModel = user;
        RailTransitExistMapActivity exits = Robolectric.buildActivity(RailTransitExistMapActivity.class,
                new Intent(app, RailTransitExistMapActivity.class).putExtra("lineNo", "1").putExtra("stationId", "7")
                        .putExtra("stationName", "紫荆山").putExtra("lat", 34.7681).putExtra("lng", 113.6952)
                        .putExtra("start2endTime", "06:18-22:48").putExtra("end2startTime", "06:09-22:39")
                        .putExtra("startStation", "郑州东站").putExtra("endStation", "西流湖")).setup().get();
        ListView list = exits.findViewById(R.id.exist_map_list);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The direction label is built from startStation.
        assertEquals("开往郑州东站方向", TestSupport.text(exits, R.id.online_totiyu_txt));
        android.view.View row = TestSupport.rowView(list, 0);
        assertEquals("A出口:东北口 金水路北侧", ((TextView) row.findViewById(R.id.entranceMark)).getText().toString());
        GridView buses = row.findViewById(R.id.gridView_busLines);
        assertEquals(3, buses.getAdapter().getCount()); // 1路, K906路, B3路 stop within 300 m
        // Cell 1 of the first exit's grid is K906路; as in the hub flow, stationNum is -1.
        TestSupport.rowView(buses, 1).findViewById(R.id.busName).performClick();
        Intent wait = TestSupport.awaitStarted(BusWaitActivity.class);
        assertEquals("K906路", wait.getStringExtra("name"));
        assertEquals(-1, wait.getIntExtra("stationNum", 0));
        // The points log for the user's phone is fetched over plain HTTP until it contains 查询地铁,
        // polled because the entry may arrive after the screen has loaded.
        TestSupport.idleUntil(() -> new String(new URL(TestSupport.server()
                + "/platform.mtps/platform.mtps.service/IntegralManage/getIntegralLog.do?username=13800000000")
                .openStream().readAllBytes(), StandardCharsets.UTF_8).contains("查询地铁"));
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom in that order, so [2] is the right
     * drawable; null means no transfer mark.
     */
    private static Drawable rightDrawable(ListView list, int position) {
        return ((TextView) TestSupport.rowView(list, position).findViewById(R.id.txt_stationName)).getCompoundDrawables()[2];
    }

    /** The station's icon marker (the one carrying its id). */
    private static Marker marker(BaiduMap map, String stationId) {
        // Overlays without extra info or with another id are skipped, and an AssertionError
        // reports a missing station, so callers never receive a null marker.
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && o.getExtraInfo() != null && stationId.equals(o.getExtraInfo().getString("id"))) {
                return (Marker) o;
            }
        }
        throw new AssertionError("no marker " + stationId);
    }
}

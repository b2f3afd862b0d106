package com.belmedor.transportsystems;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belmedor.transportsystems.activity.MapDisplayActivity;
import com.belmedor.transportsystems.activity.SetCommenAddressActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.StartActivity;
import com.belmedor.transportsystems.activity.TransferChooseActivity;
import com.belmedor.transportsystems.activity.TransferSolutionDetailActivity;
import com.belmedor.transportsystems.activity.TransferSolutionsListActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.adapter.HistoryTransferAdapter;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.AllLineInfo;
import com.belmedor.transportsystems.bean.Historytransfer;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.frg.YDH1HomeFragment;
import com.belmedor.transportsystems.frg.YDH3TransferFragment;
import com.belmedor.transportsystems.utils.CollectRms;
import com.belmedor.transportsystems.utils.TrafficTransferUtil;
import com.belmedor.transportsystems.utils.TrafficTransferUtil.SinglePath;
import com.belmedor.transportsystems.utils.TrafficTransferUtil.SolutionsResult;
import com.google.gson.Gson;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.LineOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Overlay;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trip planning against the replacement server's transfer and network analysts. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanningTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // I am at the Zhengzhou centre with a good fix (other tests move the device)
        AppContext.locationInfo = new com.belmedor.transportsystems.bean.LocationInfo();
        AppContext.setLatLng(AppContext.ZZLATLON);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("transit.time");
        TestSupport.resetXutils();
    }

    /** An end picked on the trip tab runs the query; the solutions open and the trip joins the history (newest 10). */
    @Test
    public void tripTabPlansTripAndKeepsTenNewest() throws Exception {
        for (int i = 0; i < 10; i++) {
            Historytransfer old = new Historytransfer();
            old.setStartStationName("旧起点" + i);
            old.setEndStationName("旧终点" + i);
            old.setStartStation(new Gson().toJson(place("旧起点" + i, 113.60, 34.75)));
            old.setEndStation(new Gson().toJson(place("旧终点" + i, 113.70, 34.77)));
            AppContext.db.saveBindingId(old);
        }
        YDH3TransferFragment tab = tripTab();
        pick("ydh3tag", 1, place("会展中心", 113.7279, 34.7702));

        SolutionsResult result = (SolutionsResult) TestSupport.awaitStarted(TransferSolutionsListActivity.class)
                .getSerializableExtra("result");
        assertEquals("K906路  ＞  地铁1号线", result.groupNames.get(0));
        assertEquals("我的位置", result.startInfo.getName());
        HistoryTransferAdapter history = (HistoryTransferAdapter) ((android.widget.HeaderViewListAdapter)
                ((ListView) tab.getView().findViewById(R.id.listView_result)).getAdapter()).getWrappedAdapter();
        assertEquals(10, AppContext.db.findAll(Historytransfer.class).size());
        assertTrue(history.getItem(0).getEndStation().contains("会展中心"));
        // the home/company header above the history is no row of it
        assertFalse(((ListView) tab.getView().findViewById(R.id.listView_result)).getAdapter().isEnabled(0));
    }

    /** The home and trip tabs drop the answer of a query that is still running when the main screen closes. */
    @Test
    public void queryAnswerAfterLeavingIsDropped() throws Exception {
        ActivityController<YDHMainActivity> main = Robolectric.buildActivity(YDHMainActivity.class).setup();
        TestSupport.switchTab(main.get(), R.id.rbtn_ydh2);
        ((YDH1HomeFragment) main.get().getSupportFragmentManager().findFragmentByTag("tag_1")).setEnd(place("会展中心", 113.7279, 34.7702));
        ((YDH3TransferFragment) main.get().getSupportFragmentManager().findFragmentByTag("tag_3")).setEnd(place("郑州大学", 113.6251, 34.7762));
        main.pause().stop().destroy();
        TestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.belmedor.transportsystems.frg.YDH")));
        assertEquals(0, AppContext.db.selector(Historytransfer.class).count());
    }

    /** A trip whose options ride both directions of a line lists its solutions on every tactic tab. */
    @Test
    public void tripOverBothDirectionsOfALineListsOnEveryTab() throws Exception {
        tripTab();
        pick("ydh3tag", 0, place("丹尼斯超市(人民路店)", 113.664, 34.7605));
        pick("ydh3tag", 1, place("中石油加油站(东风南路)", 113.743, 34.765));
        TransferSolutionsListActivity list = Robolectric.buildActivity(TransferSolutionsListActivity.class,
                TestSupport.awaitStarted(TransferSolutionsListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        for (int id : new int[]{R.id.radio2, R.id.radio3, R.id.radio4}) {
            Object before = rows.getAdapter();
            RadioButton tab = list.findViewById(id);
            tab.setChecked(true);
            TestSupport.idleUntil(() -> rows.getAdapter() != before);
            assertTrue(tab.isChecked()); // a rejected answer puts the previous tab back
        }
    }

    /** A walk between two places of one block joins the streets at their nearest points. */
    @Test
    public void walkJoinsNearestStreets() throws Exception {
        tripTab();
        pick("ydh3tag", 0, place("中国银行(二七支行)", 113.666, 34.7555));
        pick("ydh3tag", 1, place("二七纪念塔", 113.665, 34.754));
        @SuppressWarnings("unchecked")
        ArrayList<Point2D> route = ((ArrayList<ArrayList<Point2D>>) TestSupport.awaitStarted(MapDisplayActivity.class)
                .getSerializableExtra("walkingLinePoints")).get(0);
        float length = 0;
        for (int i = 1; i < route.size(); i++) {
            float[] d = new float[1];
            Location.distanceBetween(route.get(i - 1).y, route.get(i - 1).x, route.get(i).y, route.get(i).x, d);
            length += d[0];
        }
        // 370 m east to 紫荆山路, 550 m down it, 500 m along 大同路, 445 m up (the nearest crossings made it 2.4 km)
        assertTrue("" + length, length < 1900);
    }

    /** The end is picked on the map (flag 4); the chooser sends it back to the trip tab. */
    @Test
    public void endPickedOnMapComesBackToTripTab() throws Exception {
        YDH3TransferFragment tab = tripTab();
        TextView end = tab.getView().findViewById(R.id.et_inputEnd);
        end.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent choose = TestSupport.awaitStarted(TransferChooseActivity.class);
        assertEquals(1, choose.getIntExtra("startorend", -1));
        TransferChooseActivity chooser = Robolectric.buildActivity(TransferChooseActivity.class, choose).setup().get();
        chooser.findViewById(R.id.btn_map).performClick();
        Intent mapPick = TestSupport.awaitStarted(MapDisplayActivity.class);
        assertEquals(4, mapPick.getIntExtra("flag", -1));
        Robolectric.buildActivity(MapDisplayActivity.class, mapPick).setup().get().findViewById(R.id.btn_ok).performClick();
        TestSupport.idleUntil(() -> "地图选点".equals(end.getText().toString()));
        // the map centre is where I am: the query that follows suggests walking
        assertEquals(5, TestSupport.awaitStarted(MapDisplayActivity.class).getIntExtra("flag", -1));
    }

    /** The company shortcut of TransferFragment edits the company address, not home. */
    @Test
    public void companyShortcutSetsCompany() throws Exception {
        FinalDb.create(app).save(place("郑州大学", 113.6251, 34.7762));
        SimpleBackActivity host = TestSupport.openSimpleBack(SimpleBackPage.TRANSFER);
        host.findViewById(R.id.layout_company).performClick();
        Intent edit = TestSupport.awaitStarted(SetCommenAddressActivity.class);
        SetCommenAddressActivity setter = Robolectric.buildActivity(SetCommenAddressActivity.class, edit).setup().get();
        ListView history = setter.findViewById(R.id.listView);
        TestSupport.rowView(history, 0).performClick();
        TestSupport.idleUntil(() -> "郑州大学".equals(TestSupport.text(host, R.id.tv_company)));
        assertTrue(new CollectRms(app).loadData("company").contains("郑州大学"));
        assertNull(new CollectRms(app).loadData("home"));
    }

    /** A history row bound on the recycled clear row (as the list scrolls) shows its place. */
    @Test
    public void historyRowReusesClearRow() throws Exception {
        FinalDb.create(app).save(place("郑州大学", 113.6251, 34.7762));
        FinalDb.create(app).save(place("紫荆山公园", 113.6905, 34.7676));
        ListView history = Robolectric.buildActivity(SetCommenAddressActivity.class).setup().get().findViewById(R.id.listView);
        View clear = TestSupport.rowView(history, 2);
        TestSupport.rowView(history, 0);
        assertEquals("郑州大学", TestSupport.rowText(history.getAdapter().getView(1, clear, history)));
    }

    /** TransferFragment opened with a near end shows the walking route over the road graph. */
    @Test
    public void nearEndShowsWalkingRoute() throws Exception {
        Bundle args = new Bundle();
        args.putSerializable("endInfo", place("大同路口", 113.6500, 34.7440));
        TestSupport.openSimpleBack(SimpleBackPage.TRANSFER, args);
        Intent walk = TestSupport.awaitStarted(MapDisplayActivity.class);
        assertEquals(5, walk.getIntExtra("flag", -1));
        @SuppressWarnings("unchecked")
        ArrayList<ArrayList<Point2D>> route = (ArrayList<ArrayList<Point2D>>) walk.getSerializableExtra("walkingLinePoints");
        Point2D start = (Point2D) walk.getSerializableExtra("walkingStartPoint");
        assertEquals(start.x, route.get(0).get(0).x, 1e-9);
        assertTrue(route.get(0).size() > 2); // through the road crossings
        MapDisplayActivity map = Robolectric.buildActivity(MapDisplayActivity.class, walk).setup().get();
        assertEquals(1, lines(map));
    }

    /** Each option shows its trip time; the fewest-transfers tab re-queries and reorders. */
    @Test
    public void solutionTabsRequeryByTactic() throws Exception {
        TransferSolutionsListActivity list = solutionsList();
        ListView rows = list.findViewById(R.id.listview);
        View first = TestSupport.rowView(rows, 0);
        assertEquals("地铁1号线  ＞  2路  ＞  B3路", rows.getAdapter().getItem(0));
        TestSupport.idleUntil(() -> ((TextView) first.findViewById(R.id.textView1)).getText().toString().endsWith("分钟"));
        ((RadioButton) list.findViewById(R.id.radio2)).setChecked(true);
        TestSupport.idleUntil(() -> "地铁1号线  ＞  B3路".equals(rows.getAdapter().getItem(0)));
    }

    /** Flag 3: a tapped option shows its legs, the stops passed, live buses, and the map. */
    @Test
    public void solutionDetailShowsLegsBusesAndMap() throws Exception {
        System.setProperty("transit.time", "08:00");
        TransferSolutionDetailActivity detail = detail("1路  ＞  2路  ＞  B3路");
        LinearLayout legs = detail.findViewById(R.id.lv_changeResult);
        TestSupport.idleUntil(() -> TestSupport.texts(detail).contains("秦岭路\n\n绿城广场\n\n碧沙岗"));
        String texts = TestSupport.texts(detail);
        assertTrue(texts, texts.contains("开往会展中心") && texts.contains("开往北三环") && texts.contains("开往郑州大学"));
        // the 2路 leg (boarding at 人民公园, its 6th stop) shows the live buses coming there
        View bus2 = null;
        for (int i = 0; i < legs.getChildCount(); i++) {
            TextView name = legs.getChildAt(i).findViewById(R.id.tv_linename);
            bus2 = name != null && "2路".equals(name.getText().toString()) ? legs.getChildAt(i) : bus2;
        }
        LinearLayout buses = bus2.findViewById(R.id.layout_bus);
        TestSupport.idleUntil(() -> buses.getChildCount() > 0);

        detail.findViewById(R.id.btn_map).performClick();
        Intent mapIntent = TestSupport.awaitStarted(MapDisplayActivity.class);
        assertEquals(3, mapIntent.getIntExtra("flag", -1));
        @SuppressWarnings("unchecked")
        ArrayList<SinglePath> paths = (ArrayList<SinglePath>) mapIntent.getSerializableExtra("paths");
        MapDisplayActivity map = Robolectric.buildActivity(MapDisplayActivity.class, mapIntent).setup().get();
        assertEquals(paths.size(), lines(map));
        // the first boarding stop is marked where the first ride's line starts
        List<Overlay> overlays = ((MapView) map.findViewById(R.id.mapview)).getOverlays();
        Point2D board = TestSupport.markerItems(TestSupport.overlaysOfType(overlays, DefaultItemizedOverlay.class).get(0)).get(0).getPoint();
        assertEquals(TestSupport.overlaysOfType(overlays, LineOverlay.class).get(0).getData().get(0).y, board.y, 1);
    }

    /** A walk leg's navigate icon hands Baidu Map the leg's end, in Zhengzhou. */
    @Test
    public void walkLegNavigatesIntoZhengzhou() throws Exception {
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        Robolectric.buildActivity(StartActivity.class).setup();
        TestSupport.idleUntil(() -> AllLineInfo.allSublineInfo.containsKey("1号线"));
        TransferSolutionDetailActivity detail = detail("地铁1号线  ＞  2路  ＞  B3路");
        LinearLayout legs = detail.findViewById(R.id.lv_changeResult);
        int row = 0;
        while (legs.getChildAt(row).findViewById(R.id.img_icon_navi) == null
                || legs.getChildAt(row).findViewById(R.id.img_icon_navi).getVisibility() != View.VISIBLE) {
            row++;
        }
        legs.getChildAt(row).findViewById(R.id.img_icon_navi).performClick();
        String to = shadowOf(detail).getNextStartedActivity().getDataString().replaceAll(".*latlng:([^|]*)\\|.*", "$1");
        assertEquals(to, 34.75, Double.parseDouble(to.split(",")[0]), 0.1);
        assertEquals(to, 113.65, Double.parseDouble(to.split(",")[1]), 0.1);
    }

    /** A metro leg lists the stations it passes from getSwStationInfoAndLineInfo (the app's metro lines loaded at start). */
    @Test
    public void solutionDetailShowsMetroLegStations() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        TestSupport.idleUntil(() -> AllLineInfo.allSublineInfo.containsKey("1号线"));
        TransferSolutionDetailActivity detail = detail("地铁1号线  ＞  2路  ＞  B3路");
        TestSupport.idleUntil(() -> TestSupport.texts(detail).contains("秦岭路\n\n绿城广场\n\n碧沙岗"));
        String texts = TestSupport.texts(detail);
        assertTrue(texts, texts.contains("地铁1号线") && texts.contains("开往郑州东站") && texts.contains("4站"));
    }

    // ---- helpers ----

    /** The detail of the solution row with these lines, tapped in the solutions list. */
    private TransferSolutionDetailActivity detail(String lines) throws Exception {
        TransferSolutionsListActivity list = solutionsList();
        ListView rows = list.findViewById(R.id.listview);
        int row = 0;
        while (!lines.equals(rows.getAdapter().getItem(row))) {
            row++;
        }
        TestSupport.rowView(rows, row).performClick();
        return Robolectric.buildActivity(TransferSolutionDetailActivity.class, TestSupport.awaitStarted(TransferSolutionDetailActivity.class)).setup().get();
    }

    /** A place as the chooser makes it from a POI row: name, address, Web Mercator x/y, id. */
    private static TrafficInfo place(String name, double lng, double lat) {
        Point2D m = Util.lonLat2Mercator(lng, lat);
        TrafficInfo info = new TrafficInfo();
        info.setData(new String[]{name, "", m.x + "", m.y + "", "1"});
        return info;
    }

    private YDH3TransferFragment tripTab() {
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        TestSupport.switchTab(main, R.id.rbtn_ydh2);
        return (YDH3TransferFragment) main.getSupportFragmentManager().findFragmentByTag("tag_3");
    }

    /** The choice TransferChooseActivity broadcasts. */
    private void pick(String fragmentTag, int startOrEnd, TrafficInfo info) {
        app.sendBroadcast(new Intent(Constant.updateBroadcast).putExtra("fragmenttag", fragmentTag)
                .putExtra("startorend", startOrEnd).putExtra("name", info));
    }

    /** The solutions list as YDH3TransferFragment opens it, for a trip from 西流湖 to 郑州大学. */
    private TransferSolutionsListActivity solutionsList() {
        SolutionsResult result = TrafficTransferUtil.excuteTransferAnalyst(ServerURL.url_mapTraffic, TransferTactic.LESS_TIME,
                place("西流湖", 113.5790, 34.7572), place("郑州大学", 113.6251, 34.7762));
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);
        return Robolectric.buildActivity(TransferSolutionsListActivity.class,
                new Intent(app, TransferSolutionsListActivity.class).putExtras(bundle)).setup().get();
    }

    private static int lines(MapDisplayActivity map) {
        return TestSupport.overlaysOfType(((MapView) map.findViewById(R.id.mapview)).getOverlays(), LineOverlay.class).size();
    }
}

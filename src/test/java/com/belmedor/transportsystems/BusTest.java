package com.belmedor.transportsystems;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOffActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.activity.BusWaitAttentionActivity;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.bean.AllLineInfo;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.interfaces.ZhengZhouBusURL;
import com.belmedor.transportsystems.activity.MapDisplayActivity;
import com.belmedor.transportsystems.activity.NearLineActivity;
import com.belmedor.transportsystems.activity.StartActivity;
import com.belmedor.transportsystems.activity.StationLineListActivity;
import com.belmedor.transportsystems.model.UserModel;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-time bus jobs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

    @Before
    public void setUp() {
        TestSupport.server();
        System.setProperty("transit.time", "10:00");
        AppContext.mUserModel = new UserModel();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("transit.time");
        System.clearProperty("transit.location");
        TestSupport.resetXutils();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static Intent clickRow(Activity a, ListView list, int row) throws Exception {
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Lines within 800 m of the position; a row opens the arrivals with the line, direction and -1. */
    @Test
    public void nearLines() throws Exception {
        TestSupport.locate("34.7594,113.6723"); // Baidu position near 二七广场
        NearLineActivity a = Robolectric.buildActivity(NearLineActivity.class, intent(NearLineActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listView_result);
        Intent next = clickRow(a, list, 0);
        String shown = TestSupport.texts(a);
        assertTrue(AppContext.getLatLng() + shown, shown.startsWith("周边线路\n1路\n最近站点:二七广场|运营时间:06:00-22:00\n(开往:会展中心)\n"));
        assertEquals(BusWaitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("stationNum", 0));
    }

    /** The line search by name asks the real-time bus server for the name and shows its answer. */
    @Test
    public void lineSearchByName() throws Exception {
        new ZhengZhouBusURL().getLineLike("K906");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("\"line_name\":\"K906路\""));
    }

    /** The lines passing a stop, sorted; a row opens the arrivals for that line. */
    @Test
    public void linesAtStop() throws Exception {
        StationLineListActivity a = Robolectric.buildActivity(StationLineListActivity.class,
                intent(StationLineListActivity.class).putExtra("name", "二七广场")).setup().get();
        ListView list = a.findViewById(R.id.lv_stationResult);
        Intent next = clickRow(a, list, 1);
        String shown = TestSupport.texts(a);
        assertTrue(shown, shown.indexOf("1路") < shown.indexOf("2路") && shown.indexOf("2路") < shown.indexOf("K906路"));
        assertEquals("2路", next.getStringExtra("name"));
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) TestSupport.rowView(list, position).findViewById(id)).getText().toString();
    }

    /** The line's stops, the live buses coming to the waiting stop, road state, detours, the other direction. */
    @Test
    public void arrivals() throws Exception {
        BusWaitActivity a = Robolectric.buildActivity(BusWaitActivity.class, intent(BusWaitActivity.class)
                .putExtra("name", "2路").putExtra("isUpDown", 0).putExtra("stationNum", 8)).setup().get();
        ListView list = a.findViewById(R.id.listView_result);
        // 10:00: buses left 南三环 every 8 min (3 min a stop); the 09:42, 09:50 and 09:58 ones have reached stops 7, 4 and 1.
        TestSupport.idleUntil(() -> list.getAdapter() != null && row(list, 7, R.id.tv_message).startsWith("第1班车"));
        String message = row(list, 7, R.id.tv_message);
        assertTrue(message, message.matches("第1班车距离当前站点还有1站，共\\d\\.\\d\\dkm；第2班车距离当前站点还有4站，共\\d\\.\\d\\dkm；第3班车距离当前站点还有7站.*"));
        assertEquals("黄河路", row(list, 7, R.id.tv_station_name));
        assertEquals("车辆到站", row(list, 6, R.id.tv_bus));
        TestSupport.idleUntil(() -> "点击绕行站点查看绕行原因".equals(ShadowToast.getTextOfLatestToast()));
        View detour = TestSupport.rowView(list, 3).findViewById(R.id.tv_raoxing);
        assertEquals(View.VISIBLE, detour.getVisibility());
        // road state: 人民公园 → 大石桥, near the centre at 10:00, is slow
        TestSupport.idleUntil(() -> ((ColorDrawable) TestSupport.rowView(list, 5)
                .findViewById(R.id.view_road).getBackground()).getColor() == Color.rgb(0xFB, 0x8C, 0x00));

        a.findViewById(R.id.btn_change).performClick();
        TestSupport.idleUntil(() -> "北三环".equals(row(list, 0, R.id.tv_station_name)));

    }

    /** Down direction: the request carries the direction, so 2路 down shows its own buses. */
    @Test
    public void arrivalsDown() throws Exception {
        BusWaitActivity a = Robolectric.buildActivity(BusWaitActivity.class, intent(BusWaitActivity.class)
                .putExtra("name", "2路").putExtra("isUpDown", 1).putExtra("stationNum", 8)).setup().get();
        ListView list = a.findViewById(R.id.listView_result);
        TestSupport.idleUntil(() -> list.getAdapter() != null && row(list, 7, R.id.tv_message).startsWith("第1班车"));
        // the bus at 人民公园 is 0.77 km from 二七广场 on the down road (the up direction's would be 2.32 km)
        String message = row(list, 7, R.id.tv_message);
        assertTrue(message, message.startsWith("第1班车距离当前站点还有1站，共0.77km；"));
    }

    /** Flag 0: the map button of the arrivals opens the line map with its stops and live buses. */
    @Test
    public void lineMap() throws Exception {
        BusWaitActivity a = Robolectric.buildActivity(BusWaitActivity.class, intent(BusWaitActivity.class)
                .putExtra("name", "1路").putExtra("isUpDown", 0).putExtra("stationNum", 8)).setup().get();
        ListView list = a.findViewById(R.id.listView_result);
        TestSupport.idleUntil(() -> list.getAdapter() != null && row(list, 7, R.id.tv_message).startsWith("第1班车"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.btn_map));
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(0, map.getIntExtra("flag", -1));
        MapDisplayActivity m = Robolectric.buildActivity(MapDisplayActivity.class, map).setup().get();
        List<Integer> sizes = new ArrayList<>();
        for (DefaultItemizedOverlay o : TestSupport.overlaysOfType(((MapView) m.findViewById(R.id.mapview)).getOverlays(),
                DefaultItemizedOverlay.class)) {
            sizes.add(TestSupport.markerItems(o).size());
        }
        // 11 stops; at 10:00 the buses of 09:40, 09:50 and 10:00 are on the way
        assertEquals(Arrays.asList(11, 3), sizes);
    }

    /** A location fix lists the stops within 800 m, nearest first; a stop's popup sets the start and opens its lines. */
    @Test
    public void nearbyStopsOnHome() throws Exception {
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        TestSupport.locate("34.7594,113.6723"); // Baidu position near 二七广场
        View home = main.getSupportFragmentManager().findFragmentByTag("tag_1").getView();
        ListView list = home.findViewById(R.id.listView_result);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("二七广场", ((StationInfo) list.getAdapter().getItem(0)).getStationName());
        shadowOf(list).performItemClick(0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.ll_go).performClick();
        assertEquals("二七广场", ((TextView) home.findViewById(R.id.et_inputStart)).getText().toString());
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(main.getPackageManager()).installPackage(baiduMap);
        popup.findViewById(R.id.ll_navi).performClick();
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        assertTrue(navi.getDataString(), navi.getDataString().contains("name:二七广场"));
        popup.findViewById(R.id.ll_detail).performClick();
        assertEquals("二七广场", TestSupport.nextStarted(main, StationLineListActivity.class).getStringExtra("name"));
    }

    /** The home quick menu asks for login, then opens the reminders and followed stops. */
    @Test
    public void homeQuickMenu() {
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentByTag("tag_1").getView();
        home.findViewById(R.id.action_a).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        AppContext.mUserModel.setUserId("1");
        int[] ids = {R.id.action_a, R.id.action_b, R.id.action_c};
        Class<?>[] opened = {BusWaitAlarmGetOnActivity.class, BusWaitAlarmGetOffActivity.class, BusWaitAttentionActivity.class};
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(); // butterknife takes one click a frame
            home.findViewById(ids[i]).performClick();
            TestSupport.nextStarted(main, opened[i]);
        }
    }

    /** The launcher loads the line name and number caches; the arrivals mark a comfort line. */
    @Test
    public void lineCaches() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        TestSupport.idleUntil(() -> "0906".equals(AllLineInfo.alllines.get("K906路")));
        assertEquals("B3路", AllLineInfo.allLineNo2LineNameMap.get("B003"));
        BusWaitActivity a = Robolectric.buildActivity(BusWaitActivity.class, intent(BusWaitActivity.class)
                .putExtra("name", "B3路").putExtra("isUpDown", 0).putExtra("stationNum", -1)).setup().get();
        TestSupport.idleUntil(() -> a.findViewById(R.id.line_point).getVisibility() == View.VISIBLE);
    }
}

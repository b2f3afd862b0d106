/*
 * Covers the search screens: text and voice search in SearchActivity, the search hub hosted in
 * SimpleBackActivity with its history, and the POI category list with paging, distance order and a
 * district filter. setUp puts the user at AppContext.ZZLATLON, which fixes the distances in the
 * expected row texts. tearDown clears the voice property and resets the database. SearchInfo rows
 * saved as history carry a choice from one screen to the next.
 */
package com.belmedor.transportsystems;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.PoiMapSearchActivity;
import com.belmedor.transportsystems.activity.SearchActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.adapter.SearchResultAdapter;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SearchInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.google.gson.Gson;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Every expected distance, such as 3.9千米 to the 紫荆山 stop, is measured from this position.
        // poiListMeasuresFromTheUsersPosition overrides it.
        AppContext.setLatLng(AppContext.ZZLATLON);
    }

    @After
    public void tearDown() throws Exception {
        // voiceSearchFindsLine sets the recognised words through this property. Clearing it keeps
        // voice input out of later tests.
        System.clearProperty(RecognizerDialog.VOICE_PROPERTY);
        TestSupport.resetXutils();
    }

    /** Waits out the 500 ms input pause, then until the results replace the history list. */
    static ListView results(SearchActivity activity) throws Exception {
        // 600 ms of looper time passes the 500 ms pause. The results arrive asynchronously, so the
        // list counts as ready only when its adapter has become a SearchResultAdapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = (ListView) activity.findViewById(R.id.listView_result);
        TestSupport.idleUntil(() -> list.getAdapter() instanceof SearchResultAdapter);
        return list;
    }

    /** Text: "紫荆山" finds the stop and the places named so; the stop opens the stop map and is kept in history. */
    @Test
    public void textSearchFindsStopAndPlaces() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", "紫荆山");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = results(activity);
        // The stop comes first, then the places from nearest to farthest: 3.9, 4.0, 4.1 千米.
        assertEquals(Arrays.asList("紫荆山(公交站点) 距离当前:3.9千米", "方中山胡辣汤(紫荆山店) 距离当前:4.0千米",
                "紫荆山公园 距离当前:4.1千米"), TestSupport.rowTexts(list));

        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AroundStationMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("紫荆山", started.getStringExtra("name"));
        // A chosen stop opens the stop map with tag 1; the hub's nearby-stops button uses tag 2.
        assertEquals(1, started.getIntExtra("tag", 0));
        // Choosing the stop saves exactly one history record of type 1.
        assertEquals(1, AppContext.db.selector(SearchInfo.class).where("type", "=", 1).count());
    }

    /** Voice: the recogniser hears "k906"; the line is found and opens its real-time view. */
    @Test
    public void voiceSearchFindsLine() throws Exception {
        System.setProperty(RecognizerDialog.VOICE_PROPERTY, "k906");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(SearchActivity.SHOW_VOICE, true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = results(activity);
        // The input field keeps the words as heard, in lower case, while the result shows the
        // line's own name, K906路.
        assertEquals("k906", TestSupport.text(activity, R.id.et_inputLine));
        assertEquals(Arrays.asList("K906路"), TestSupport.rowTexts(list));

        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusWaitActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("K906路", started.getStringExtra("name"));
        // A line opened from search passes stationNum -1, which differs from the default of 0 used
        // in the assertion.
        assertEquals(-1, started.getIntExtra("stationNum", 0));
    }

    /** Places come nearest first, each distance worked out from the user's position. */
    @Test
    public void placesAreOrderedByDistance() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", "烩面");
        // The order is set by distance, not by the server: the places at 2.0, 2.1 and 2.3 千米 come
        // before those at 4.1 and 4.3.
        ListView list = results(Robolectric.buildActivity(SearchActivity.class, intent).setup().get());
        // the server lists them by id: 合记, 萧记, 豫香苑, 黄河路, 秦岭路
        assertEquals(Arrays.asList("豫香苑烩面(陇海路店) 距离当前:2.0千米", "萧记烩面(二七广场店) 距离当前:2.1千米",
                "合记烩面(人民路店) 距离当前:2.3千米", "黄河路烩面馆 距离当前:4.1千米", "秦岭路羊肉烩面 距离当前:4.3千米"),
                TestSupport.rowTexts(list));
    }

    /** The search page opens nearby stops, voice search, a POI category and a place from its history. */
    @Test
    public void searchHubOpensItsTargets() throws Exception {
        PoiInfo poi = new PoiInfo();
        poi.name = "二七纪念塔";
        poi.address = "郑州市二七区二七广场";
        poi.point2d = new com.torrerio.android.maps.Point2D(12652841.0, 4129470.0);
        SearchInfo saved = new SearchInfo();
        saved.setType(1);
        // The history entry holds the place as PoiInfo JSON in its name field, with type 1, which
        // is the form the hub reads back.
        saved.setName(new Gson().toJson(poi));
        AppContext.db.save(saved);
        Application app = RuntimeEnvironment.getApplication();
        // Intents from the hosted fragment are read from shadowOf(app) rather than from the host
        // activity.
        SimpleBackActivity host = TestSupport.openSimpleBack(SimpleBackPage.SEARCH);

        host.findViewById(R.id.btn_station_around).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AroundStationMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("tag", 0));
        host.findViewById(R.id.tv_voice).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(SearchActivity.SHOW_VOICE, false));
        host.findViewById(R.id.ll_meishi).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackPage.POI.getValue(), started.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
        // The 美食 tile opens the POI page and passes its title as TITLE in the args bundle.
        assertEquals("美食", started.getBundleExtra(SimpleBackActivity.BUNDLE_KEY_ARGS).getString("TITLE"));

        ListView history = (ListView) host.findViewById(R.id.listView_history);
        View row = TestSupport.rowView(history, 0);
        assertEquals("二七纪念塔", TestSupport.rowText(row));
        // Tapping the history row decodes the saved JSON and passes the whole PoiInfo, address
        // included, to the place map.
        row.performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(PoiMapSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("郑州市二七区二七广场", ((PoiInfo) started.getSerializableExtra("poiinfo")).address);
    }

    /** A search picked in the search page shows at once in the open hub's history. */
    @Test
    public void searchHubHistoryRefreshesAfterASearch() throws Exception {
        ListView history = (ListView) TestSupport.openSimpleBack(SimpleBackPage.SEARCH).findViewById(R.id.listView_history);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", "b3");
        // Choosing the first "b3" result saves it to history. After one idle, the hub that is
        // still open lists B3路 at the top.
        results(Robolectric.buildActivity(SearchActivity.class, intent).setup().get()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B3路", TestSupport.rowText(TestSupport.rowView(history, 0)));
    }

    /** 美食 lists the Chinese restaurants within 5 km, nearest first; 去这里 plans a trip, 详情 shows the place. */
    @Test
    public void poiCategoryListsNearbyPlaces() throws Exception {
        SimpleBackActivity host = TestSupport.openPoiPage("美食");
        ListView list = (ListView) host.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 1);
        View row = TestSupport.rowView(list, 0);
        assertEquals("老蔡记馄饨(火车站店) 郑州市二七区福寿街3号 去这里 导航 详情", TestSupport.rowText(row));
        // The first request gives 20 places, and the adapter adds one footer row.
        assertEquals(20 + 1, list.getAdapter().getCount()); // a page and the footer

        row.findViewById(R.id.ll_go).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        TrafficInfo end = (TrafficInfo) started.getBundleExtra(SimpleBackActivity.BUNDLE_KEY_ARGS).getSerializable("endInfo");
        assertEquals("老蔡记馄饨(火车站店)", end.getName());
        // The trip end is converted from the place's raw coordinate with WGSTOGCJ02. The expected
        // longitude is computed the same way and compared within 1e-9.
        com.torrerio.android.maps.Point2D gcj = WGSTOGCJ02.transformaspoint2(113.6600, 34.7468);
        assertEquals(gcj.x, Double.parseDouble(end.getLng()), 1e-9);
        row.findViewById(R.id.ll_detail).performClick();
        started = shadowOf(host).getNextStartedActivity();
        assertEquals(PoiMapSearchActivity.class.getName(), started.getComponent().getClassName());
        // After both 去这里 and 详情 there is exactly one history record, so the place is saved once
        // rather than once per action.
        assertEquals(1, AppContext.db.selector(SearchInfo.class).count());
    }

    /** Pages of 20; scrolling to the end loads the next page until the total is shown. */
    @Test
    public void poiListLoadsNextPageAtTheEnd() throws Exception {
        SimpleBackActivity host = TestSupport.openPoiPage("美食");
        ListView list = (ListView) host.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 1);
        while (list.getLastVisiblePosition() < 20) {
            list.scrollListBy(list.getHeight());
        }
        // The second page adds one place, 21 in all. Because the total is then reached, the footer
        // reads 已加载全部.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 21 + 1);
        assertEquals("阿五黄河大鲤鱼(金水路店)", ((PoiInfo) list.getAdapter().getItem(20)).name);
        assertEquals("已加载全部", TestSupport.rowText(TestSupport.rowView(list, 21)));
    }

    /** The distance is from the user's Baidu position (34.786, 113.676): 黄河路烩面馆, about 400 m away, leads. */
    @Test
    public void poiListMeasuresFromTheUsersPosition() throws Exception {
        AppContext.setLatLng(new com.baidu.mapapi.model.LatLng(34.786, 113.676));
        ListView list = (ListView) TestSupport.openPoiPage("美食").findViewById(R.id.listview);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 1);
        // Measured from this other position, a different place comes first, so distances are not
        // taken from the default location.
        assertEquals("黄河路烩面馆", ((PoiInfo) list.getAdapter().getItem(0)).name);
    }

    /** Choosing a district (区域 → 二七区) asks for the layer's places by admin code instead of by distance. */
    @Test
    public void poiListFiltersByDistrict() throws Exception {
        SimpleBackActivity host = TestSupport.openPoiPage("美食");
        ListView list = (ListView) host.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 1);
        ((ViewGroup) host.findViewById(R.id.filter_tab_layout)).getChildAt(2).performClick();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("二七区", TestSupport.rowText(TestSupport.rowView(options, 2)));
        options.performItemClick(null, 2, 2);
        // The district request gives 8 places plus the footer, not sorted nearest first: 豫香苑,
        // nearest in the distance list, is seventh here.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 8 + 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            names.add(((PoiInfo) list.getAdapter().getItem(i)).name);
        }
        assertEquals(Arrays.asList("合记烩面(人民路店)", "萧记烩面(二七广场店)", "葛记焖饼(德化街店)", "蔡记蒸饺(德化街店)",
                "老蔡记馄饨(火车站店)", "魏家凉皮(航海路店)", "豫香苑烩面(陇海路店)", "南三环米线"), names);
    }
}

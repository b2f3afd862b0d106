/*
 * Drives FrameActivity under Robolectric after TestSupport.server() and checks the map home from
 * end to end: the weather and headline texts, the coach-station markers and their sheet, the
 * button targets, the first-run help and panel, the back-key sequence, the app grid with its use
 * count, and the 秘书 page. setUp puts a fresh UserModel in the static AppContext.mUserModel so one
 * test's user id never reaches the next, and tearDown calls TestSupport.resetXutils after every
 * test. startHome is the shared entry point: it returns only once the app list, the weather and at
 * least one headline have all arrived, so later lookups find filled views.
 */
package com.belmedor.transportsystems;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.activity.FrameActivity;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.RailTransitActivity;
import com.belmedor.transportsystems.activity.SearchActivity;
import com.belmedor.transportsystems.activity.SettingActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.activity.YDHSubwayActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.AppInfo;
import com.belmedor.transportsystems.bean.LongDistanceInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.model.UserModel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map home (FrameActivity), its app grid, the 秘书 page reached from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    /**
     * Robolectric's application, kept so shadowOf(app) can report the next started activity and
     * the stored preferences can be read.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // The app reads this user statically, so it is replaced before every test; tests that need
        // a logged-in user set an id on it before starting the home.
        AppContext.mUserModel = new UserModel();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    private FrameActivity startHome() throws Exception {
        // The three views are looked up once before waiting, because the wait condition keeps
        // polling these same instances.
        FrameActivity home = Robolectric.buildActivity(FrameActivity.class).setup().get();
        ListView apps = home.findViewById(R.id.list);
        TextView weather = home.findViewById(R.id.tv_weather);
        ViewFlipper news = home.findViewById(R.id.flipper);
        // All three conditions are needed because the grid, the weather and the headlines come
        // from separate requests that can arrive in any order.
        TestSupport.idleUntil(() -> apps.getAdapter() != null && weather.length() > 0 && news.getChildCount() > 0);
        return home;
    }

    /** Weather, headlines, my location; coach stations as markers with their sheet; the buttons. */
    @Test
    public void mapHomeShowsWeatherNewsAndCoachStations() throws Exception {
        FrameActivity home = startHome();
        String texts = TestSupport.texts(home);
        // The (?s) flag lets .* cross the line breaks; the temperature may be negative, and the
        // weather word and the index word are any run of non-space characters.
        assertTrue(texts, texts.matches("(?s).*郑州 -?\\d+ ℃ \\S+\n畅行指数 \\S+\n.*K906路快速公交开通试运营.*"));
        BaiduMap map = ((MapView) home.findViewById(R.id.bmapView)).getMap();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(18f, map.getMapStatus().zoom, 0);
        TestSupport.eventClick(home.findViewById(R.id.ll_traffic));
        // Only the state after one click is checked, not the state before it.
        assertFalse(map.isTrafficEnabled());

        TestSupport.eventClick(home.findViewById(R.id.ll_long_distance));
        // Five overlays are expected once the coach stations have loaded, and the zoom is then
        // expected at 12, down from the 18 checked above.
        TestSupport.idleUntil(() -> map.getOverlays().size() == 5);
        assertEquals(12f, map.getMapStatus().zoom, 0);
        // The first overlay is taken as the first station's marker; clicking it opens the sheet,
        // which ShadowDialog hands back as the latest dialog.
        map.performMarkerClick((Marker) map.getOverlays().get(0));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("郑州汽车客运总站", ((TextView) sheet.findViewById(R.id.name)).getText().toString());
        sheet.findViewById(R.id.ll_tel).performClick();
        // The phone row starts an activity whose data is a tel: URI built from the station's
        // phone.
        assertEquals("tel:0371-60000001", shadowOf(app).getNextStartedActivity().getDataString());
        // The two back presses are checked in order: the first closes the sheet, the second
        // removes the station overlays.
        home.onBackPressed();
        assertFalse(sheet.isShowing());
        home.onBackPressed();
        assertTrue(map.getOverlays().isEmpty());

        // buttons and opened are parallel arrays, so the click on buttons[i] must start opened[i];
        // both must keep the same length and order.
        int[] buttons = {R.id.et_search, R.id.iv_voice, R.id.ll_bus, R.id.ll_track, R.id.frme_icon_user};
        Class<?>[] opened = {SimpleBackActivity.class, SearchActivity.class, AroundStationMapActivity.class,
                RailTransitActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            TestSupport.eventClick(home.findViewById(buttons[i]));
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        ((ViewFlipper) home.findViewById(R.id.flipper)).getChildAt(0).performClick();
        // Only the URL's ending is checked, so the server base may differ between runs.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(WebActivity.URL).endsWith("trafficInfoMsg/detail.do?id=31"));

        // first run: after 2 s the four-step help covers the screen and holds back until tapped through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // help and panel are looked up only after the 3 s idle, once the help overlay has had time
        // to appear.
        View help = home.findViewById(R.id.tipBg);
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_layout);
        // Back while the help is showing leaves the panel ANCHORED, so the help holds the back key
        // until it has been tapped through.
        home.onBackPressed();
        assertEquals(PanelState.ANCHORED, panel.getPanelState());
        // Four taps, one per help step; after them the overlay has no parent and the first-run
        // flag is stored as false, so the help will not return on a later start.
        for (int i = 0; i < 4; i++) {
            help.performClick();
        }
        assertEquals(null, help.getParent());
        assertFalse(app.getSharedPreferences(Constant.APP_FOLDER_NAME, 0).getBoolean(FrameActivity.class.getName() + "_firstLogin", true));
        home.onBackPressed(); // collapses the app panel
        for (int i = 0; i < 60; i++) { // the panel slides as it is drawn
            // Sixty steps of 20 ms give 1.2 s of looper time for the slide to settle before
            // COLLAPSED is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        // With the panel collapsed and nothing else open, back shows the exit toast instead of
        // finishing.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    /** Back on the map home, each headline is shown once. */
    @Test
    public void headlinesShownOnceAfterReturn() throws Exception {
        // The controller is kept, not just the activity, so the test can pause and resume the same
        // activity.
        ActivityController<FrameActivity> home = Robolectric.buildActivity(FrameActivity.class).setup();
        ViewFlipper news = home.get().findViewById(R.id.flipper);
        TestSupport.idleUntil(() -> news.getChildCount() > 0);
        // count and first snapshot the headlines before the resume loads them again.
        int count = news.getChildCount();
        View first = news.getChildAt(0);
        home.pause().resume();
        // The wait ends once the reload has touched the flipper, either by replacing the first
        // child or by adding children; the count must then equal the snapshot, so a reload that
        // appended without clearing would fail.
        TestSupport.idleUntil(() -> news.getChildAt(0) != first || news.getChildCount() > count);
        assertEquals(count, news.getChildCount());
    }

    /** The published apps are kept in the AppInfo table, with their logos; a tap opens the app and reports the use. */
    @Test
    public void appGridOpensAppAndReportsUse() throws Exception {
        FrameActivity home = startHome();
        // Eight rows are expected in AppInfo once startHome returns, so the grid's data is in the
        // database and not only in the adapter.
        assertEquals(8, AppContext.db.selector(AppInfo.class).count());
        ListView list = home.findViewById(R.id.list);
        ImageView logo = list.getChildAt(0).findViewById(R.id.img_icon);
        TestSupport.idleUntil(() -> { // Picasso loads it from the server, its batches wait 200 ms
            // Each poll advances the main looper by 100 ms, so a delayed batch gets its chance to
            // deliver the logo.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return logo.getDrawable() != null;
        });
        // Parallel to the first three cells of row 0; the third opens LoginActivity because no
        // user id has been set.
        Class<?>[] opened = {SimpleBackActivity.class, YDHSubwayActivity.class, LoginActivity.class};
        for (int i = 0; i < opened.length; i++) { // 公交出行, 地铁出行, 约车出行 (no user yet) have no url
            ((ViewGroup) list.getChildAt(0)).getChildAt(i).performClick();
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        ((ViewGroup) list.getChildAt(0)).getChildAt(3).performClick();
        // The fourth cell carries a url, so it opens WebActivity with the app's title and page.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("长途客运", web.getStringExtra(WebActivity.TITLE));
        assertTrue(web.getStringExtra(WebActivity.URL).endsWith("/APPH5Manager/pages/longDistance.jsp"));
        // each statistic call counts one more use: the count runs ahead of this test's own calls once the app's report is in
        int[] mine = {0};
        // mine counts this test's own calls, and the wait ends once the server's count exceeds
        // them; for example, if the app's report is already in, the first poll returns 2 against
        // mine 1, otherwise it returns 1 against 1 and polling goes on.
        TestSupport.idleUntil(() -> statisticTimes("4") > ++mine[0]);
    }

    /**
     * Posts the app id to the statistic endpoint and reads data.times; since each call adds a use
     * itself, callers have to offset their own calls.
     */
    private static int statisticTimes(String appId) throws Exception {
        return TestSupport.post("/terminalApplication/appStatistic.do", "appH5Id", appId).getJSONObject("data").getInt("times");
    }

    /** 秘书 opens the SEC page; logged in, 上车提醒 opens the get-on reminders. */
    @Test
    public void secretaryButtonOpensReminders() throws Exception {
        // The id is set before startHome, so the home and the 秘书 page see a logged-in user.
        AppContext.mUserModel.setUserId("U0001");
        FrameActivity home = startHome();
        TestSupport.eventClick(home.findViewById(R.id.ll_sec));
        Intent page = shadowOf(app).getNextStartedActivity();
        // SimpleBackActivity picks its page from this int extra; the -1 default makes a missing
        // extra fail the comparison.
        assertEquals(SimpleBackPage.SEC.getValue(), page.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, -1));
        // Robolectric records started activities without launching them, so the captured intent is
        // built into a new SimpleBackActivity.
        SimpleBackActivity sec = Robolectric.buildActivity(SimpleBackActivity.class, page).setup().get();
        sec.findViewById(R.id.sec_geton).performClick();
        assertEquals(BusWaitAlarmGetOnActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A coach station's marker keeps its LongDistanceInfo in a Bundle: the bean survives a parcel. */
    @Test
    public void coachStationBeanSurvivesParcel() {
        // Fills the bean, writes the Bundle to a Parcel and reads it back; without
        // setDataPosition(0) the read would start at the end of the written data.
        LongDistanceInfo info = new LongDistanceInfo();
        info.setLat(34.75);
        info.setLng(113.66);
        info.setStationName("郑州汽车客运总站");
        info.setStationId("C01");
        info.setAddress("二马路");
        info.setPhone("0371-60000001");
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", info);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The bean's class loader is passed so the read Bundle can rebuild LongDistanceInfo.
        LongDistanceInfo back = parcel.readBundle(LongDistanceInfo.class.getClassLoader()).getParcelable("bean");
        // All fields are joined into one string, so a single failure message shows which one was
        // lost; the latitude and longitude are read back through getLatLng.
        assertEquals("34.75,113.66 C01 郑州汽车客运总站 二马路 0371-60000001", back.getLatLng().latitude + "," + back.getLatLng().longitude
                + " " + back.getStationId() + " " + back.getStationName() + " " + back.getAddress() + " " + back.getPhone());
    }
}

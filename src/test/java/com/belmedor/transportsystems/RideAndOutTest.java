/*
 * These tests drive the travel tab's service grids, the ride-hailing list and the DiDi web page
 * through Robolectric, reading each screen's next started intent from its shadow. Clicks go
 * straight to the list and grid views with a null row view, so only the position and id reach the
 * click handlers. Login state comes from the shared AppContext.mUserModel, which setUp replaces
 * with an empty model before each test. The DiDi test chains two activities: the intent the taxi
 * list starts is used to build the DiDi WebActivity, whose JS bridge is then called directly.
 */
package com.belmedor.transportsystems;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHTaxiActivity;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The out grid, ride hailing and the DiDi page with its JS commands. */
@RunWith(RobolectricTestRunner.class)
public class RideAndOutTest {

    @Before
    public void setUp() {
        // The test server is set up before any screen loads; its return value is the base URL the
        // DiDi test expects its page URL to start with.
        TestSupport.server();
        // A fresh model has no user id, so tiles that need a login open LoginActivity until a test
        // sets one.
        AppContext.mUserModel = new UserModel();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the xUtils state after each test so one test's requests do not carry into the
        // next.
        TestSupport.resetXutils();
    }

    /** The published services split into the two grids; each kind of tile opens its screen. */
    @Test
    public void outGridOpensServices() throws Exception {
        // setup() runs create, start and resume; the tab switch creates the fragment tagged
        // "tag_4" that holds both grids.
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        TestSupport.switchTab(main, R.id.rbtn_ydh3);
        View tab = main.getSupportFragmentManager().findFragmentByTag("tag_4").getView();
        GridView ways = tab.findViewById(R.id.gridview_outway);
        GridView lives = tab.findViewById(R.id.gridview_live_server);
        // The grids get their adapters only after the published services arrive, so rows are read
        // only once both adapters are set.
        TestSupport.idleUntil(() -> ways.getAdapter() != null && lives.getAdapter() != null);
        assertEquals("公交出行", TestSupport.rowView(ways, 0).<android.widget.TextView>findViewById(R.id.txt_name).getText().toString());

        ways.performItemClick(null, 0, 0);
        // getNextStartedActivity removes the intent it returns, so each later read gets the intent
        // from the latest click.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleBackActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(SimpleBackPage.SEARCH.getValue(), search.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, -1));

        // Tile 2 is tried twice: with no user id it goes to LoginActivity, and with id "u1" the
        // same tile opens YDHTaxiActivity.
        ways.performItemClick(null, 2, 2);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppContext.mUserModel.setUserId("u1");
        ways.performItemClick(null, 2, 2);
        Intent taxi = shadowOf(main).getNextStartedActivity();
        assertEquals(YDHTaxiActivity.class.getName(), taxi.getComponent().getClassName());
        assertEquals("约车出行", taxi.getStringExtra("titleName"));

        lives.performItemClick(null, 0, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("失物招领", web.getStringExtra(WebActivity.TITLE));
        assertTrue(web.getStringExtra(WebActivity.URL).endsWith("/pages/lostThing.jsp"));
    }

    /** Three providers; the first opens its booking page in the browser, the third its signed page. */
    @Test
    public void taxiListOpensBookingPage() {
        // The titleName extra becomes the screen title, which is why "约车出行" appears among the
        // shown texts.
        Intent start = new Intent().putExtra("titleName", "约车出行");
        YDHTaxiActivity taxi = Robolectric.buildActivity(YDHTaxiActivity.class, start).setup().get();
        ListView list = taxi.findViewById(R.id.taxi_listview);
        assertEquals(3, list.getAdapter().getCount());
        String shown = TestSupport.texts(taxi);
        assertTrue(shown, shown.contains("约车出行") && shown.contains("滴滴出行") && shown.contains("客服电话：10105678")
                && shown.contains("曹操出行") && shown.contains("客服电话：4006081111"));
        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(taxi).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://booking.01zhuanche.com/car.html#/channel_zzjt", web.getStringExtra(WebActivity.URL));
        // Only the prefix is checked for the third provider because its sign parameter is computed
        // when the row is clicked.
        list.performItemClick(null, 2, 2);
        web = shadowOf(taxi).getNextStartedActivity();
        assertEquals("曹操出行", web.getStringExtra(WebActivity.TITLE));
        assertTrue(web.getStringExtra(WebActivity.URL), web.getStringExtra(WebActivity.URL).startsWith("https://mobile.caocaokeji.cn/pay-travel/home?sign="));
    }

    /** DiDi opens the homepage its open server gives with the position and the openid; the page's commands reach Methods and are answered. */
    @Test
    public void didiPageRunsPageCommands() throws Exception {
        // No extras are needed here; the DiDi row is awaited rather than read at once because its
        // launch comes after work that runs off the click.
        YDHTaxiActivity taxi = Robolectric.buildActivity(YDHTaxiActivity.class).setup().get();
        ((ListView) taxi.findViewById(R.id.taxi_listview)).performItemClick(null, 1, 1);
        Intent page = TestSupport.awaitStarted(com.garvidor.didi.openapi.WebActivity.class);

        com.garvidor.didi.openapi.WebActivity didi =
                Robolectric.buildActivity(com.garvidor.didi.openapi.WebActivity.class, page).setup().get();
        // The DiDi page has no known view id, so its first WebView is found by searching the decor
        // view tree.
        ShadowWebView web = shadowOf(TestSupport.firstView(didi.getWindow().getDecorView(), WebView.class));
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestSupport.server() + "/openapi/webapp?") && url.contains("openid=o")
                && url.contains("appid=" + didi.getString(R.string.didi_appid)) && url.contains("maptype=baidu")
                && url.contains("fromlat=" + AppContext.getLatLng().latitude));

        // getDeclaredMethod looks up send on the bridge's runtime class, and setAccessible lets
        // the test call it whatever its access modifier.
        Object bridge = web.getJavascriptInterface("didiSdkBridge");
        Method send = bridge.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        // A "pay" command with id 7 is answered by loading a javascript: URL that calls
        // window.didi.sdk._callback with the same id and errorcode "500", so the test waits for
        // that URL.
        send.invoke(bridge, "{\"cmd\":\"pay\",\"id\":\"7\",\"params\":\"{}\"}");
        TestSupport.idleUntil(() -> web.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("window.didi.sdk._callback(")
                && web.getLastLoadedUrl().contains("\"id\":\"7\"") && web.getLastLoadedUrl().contains("\"errorcode\":\"500\""));

        // A "close" command with id 8 finishes the DiDi activity; finishing may happen after the
        // call returns, so the test waits for it.
        send.invoke(bridge, "{\"cmd\":\"close\",\"id\":\"8\",\"params\":\"\"}");
        TestSupport.idleUntil(didi::isFinishing);
    }
}

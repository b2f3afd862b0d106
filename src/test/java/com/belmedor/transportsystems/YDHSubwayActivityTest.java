package com.belmedor.transportsystems;

import android.os.Looper;
import android.webkit.WebView;

import com.belmedor.transportsystems.activity.YDHSubwayActivity;
import com.belmedor.transportsystems.base.ServerURLYDH;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J28: the metro screen opens on the line map page; the fare tab shows the fare page. */
@RunWith(RobolectricTestRunner.class)
public class YDHSubwayActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    private static String loadedUrl(YDHSubwayActivity activity, String tag) {
        WebView webView = (WebView) activity.getSupportFragmentManager().findFragmentByTag(tag)
                .getView().findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void lineTabLoadsLinePageAndFareTabLoadsFarePage() {
        YDHSubwayActivity activity = Robolectric.buildActivity(YDHSubwayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerURLYDH.url_subwayLine, loadedUrl(activity, "subwayLine"));

        activity.changeFragment(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerURLYDH.url_subwayTicket, loadedUrl(activity, "queryPrice"));
    }
}

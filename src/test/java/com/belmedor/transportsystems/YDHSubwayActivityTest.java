/*
 * Robolectric tests of YDHSubwayActivity's two web tabs, each a fragment found by tag whose
 * WebView's last loaded URL is read through its shadow. changeFragment(2) switches to the fare
 * tab, and the main looper must be idled before the fragment has a view and a loaded URL. The fare
 * test then fetches that URL with a form appended and checks the returned page's text. setUp
 * starts the test server through TestSupport and tearDown resets xUtils.
 */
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

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The metro screen opens on the line map page; the fare tab shows the fare page. */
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
        // Throws a NullPointerException if the tag has not been added or has no view yet, which is
        // why callers idle the main looper first.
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

    /** Fares: the fare tab's page, its form sent for 绿城广场 → 花园路 (changing at 紫荆山), gives the distance and fare. */
    @Test
    public void farePageGivesTheFare() throws Exception {
        YDHSubwayActivity activity = Robolectric.buildActivity(YDHSubwayActivity.class).setup().get();
        activity.changeFragment(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The form begins with &, so it is appended to a fare URL that already carries a query;
        // both station names are URL-encoded as UTF-8.
        String form = "&start=" + URLEncoder.encode("绿城广场", "UTF-8") + "&end=" + URLEncoder.encode("花园路", "UTF-8");
        // The page is fetched directly with URL.openStream rather than through the WebView, whose
        // shadow records URLs but loads nothing.
        try (InputStream in = new URL(loadedUrl(activity, "queryPrice") + form).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("绿城广场 → 花园路：7.5 公里，票价 3 元"));
        }
    }
}

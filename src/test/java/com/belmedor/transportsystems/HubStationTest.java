/*
 * Walks the hub flow: switches YDHMainActivity to the hub tab, waits for the hub list, taps the
 * first hub and builds YDHStationInfoMapActivity from the intent that tap recorded. It then waits
 * for the platforms, taps the first line of the first platform and checks the BusWaitActivity
 * intent it starts. Each screen is built from the intent the previous screen recorded.
 */
package com.belmedor.transportsystems;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHStationInfoMapActivity;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub tab lists the hubs; a hub shows its platforms and their lines; a line opens its real-time page. */
@RunWith(RobolectricTestRunner.class)
public class HubStationTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // The app reads the user statically, so a fresh one keeps users apart between tests.
        AppContext.mUserModel = new UserModel();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    @Test
    public void hubPlatformLineOpensBusWait() throws Exception {
        YDHMainActivity main = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        TestSupport.switchTab(main, R.id.rbtn_ydh1);
        // The hub list sits in the fragment tagged tag_2, found through the support
        // FragmentManager after the tab switch.
        ListView hubs = main.getSupportFragmentManager().findFragmentByTag("tag_2").getView().findViewById(R.id.listView_result);
        TestSupport.idleUntil(() -> hubs.getAdapter() != null);
        assertTrue(TestSupport.texts(main).contains("郑州东站南场区"));
        // A null view and id 0 are enough to fire the list's item listener for position 0.
        hubs.performItemClick(null, 0, 0);

        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(YDHStationInfoMapActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("火车站西广场", ((StationInfo) detail.getSerializableExtra("info")).hubStationName);
        YDHStationInfoMapActivity hub = Robolectric.buildActivity(YDHStationInfoMapActivity.class, detail).setup().get();
        ListView platforms = hub.findViewById(R.id.listview_station);
        TestSupport.idleUntil(() -> platforms.getAdapter() != null);
        String shown = TestSupport.texts(hub);
        assertTrue(shown, shown.contains("西广场1号站台") && shown.contains("站台对应线路信息"));

        GridView lines = TestSupport.rowView(platforms, 0).findViewById(R.id.gridView_busLines);
        // The line's name is read from the grid adapter before the click, so the wait intent's
        // name can be compared with it.
        String line = (String) lines.getAdapter().getItem(0);
        TestSupport.rowView(lines, 0).findViewById(R.id.busName).performClick();
        Intent wait = shadowOf(hub).getNextStartedActivity();
        assertEquals(BusWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(line, wait.getStringExtra("name"));
        // The default here is 0, so a result of -1 shows the extra was set to -1 rather than left
        // out.
        assertEquals(-1, wait.getIntExtra("stationNum", 0));
    }
}

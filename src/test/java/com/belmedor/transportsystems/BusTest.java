package com.belmedor.transportsystems;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.NearLineActivity;
import com.belmedor.transportsystems.activity.StationLineListActivity;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-time bus jobs (issue 4) against the replacement server. */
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

    /** J16: lines within 800 m of the position; a row opens the arrivals with the line, direction and -1. */
    @Test
    public void nearLines() throws Exception {
        NearLineActivity a = Robolectric.buildActivity(NearLineActivity.class, intent(NearLineActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listView_result);
        Intent next = clickRow(a, list, 0);
        String shown = TestSupport.texts(a);
        assertTrue(shown, shown.contains("最近站点:火车站"));
        assertEquals(BusWaitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("stationNum", 0));
    }

    /** J17: the lines passing a stop, sorted; a row opens the arrivals for that line. */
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
}

/*
 * Drives RailTransitActivity under Robolectric and checks that its two tab fragments are both
 * attached, with only one shown at a time. The activity is started with an empty Bundle under
 * "fromActivity". Each test calls TestSupport.server() first and TestSupport.resetXutils()
 * afterwards, so state does not carry from one test to the next. The find helper gets each
 * fragment by class, so its hidden flag can be read after every tab click.
 */
package com.belmedor.transportsystems;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.belmedor.transportsystems.activity.RailTransitActivity;
import com.belmedor.transportsystems.fragment.RailTransitLineMapFragment;
import com.belmedor.transportsystems.fragment.RailTransitLineQueryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older metro screen, opened as FrameActivity's 地铁 button opens it (passNext). */
@RunWith(RobolectricTestRunner.class)
public class RailTransitActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    /**
     * Returns the first attached fragment that is an instance of type, or null if none matches.
     * The assertNotNull checks turn a missing fragment into a clear failure instead of a later
     * NullPointerException.
     */
    private static <F extends Fragment> F find(RailTransitActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void showsBothTabsAndSwitches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RailTransitActivity.class)
                .putExtra("fromActivity", new Bundle());
        RailTransitActivity activity = Robolectric.buildActivity(RailTransitActivity.class, intent).setup().get();
        // Running the pending main-looper tasks lets any posted fragment work settle before the
        // tab texts and hidden states are read.
        shadowOf(Looper.getMainLooper()).idle();
        String texts = TestSupport.texts(activity);
        assertTrue(texts, texts.contains("线路图") && texts.contains("线路查询"));

        RailTransitLineMapFragment map = find(activity, RailTransitLineMapFragment.class);
        RailTransitLineQueryFragment query = find(activity, RailTransitLineQueryFragment.class);
        assertNotNull(map);
        assertNotNull(query);
        assertFalse(map.isHidden());
        assertTrue(query.isHidden());

        // The looper is idled after each click, so any posted show or hide work has run before
        // isHidden is checked.
        activity.findViewById(R.id.rail_transit_tab_query).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isHidden());
        assertFalse(query.isHidden());

        activity.findViewById(R.id.rail_transit_tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.isHidden());
        assertTrue(query.isHidden());
    }
}

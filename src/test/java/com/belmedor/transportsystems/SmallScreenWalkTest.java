/*
 * Walks the app from its launch screen on a 360 x 740 dp display. follow builds each started
 * intent's activity, and checkControls runs on every screen or popup reached. checkControls
 * recurses from the content view and, for each visible clickable view, asserts a size, scrolls it
 * onto the screen, asserts that at least a finger's width of it shows, requires text or a hint on
 * text views, then lets press confirm by hit-testing that a touch would reach it. tap sends a real
 * down and up to a view's visible centre, so the walk moves on the way a finger would.
 */
package com.belmedor.transportsystems;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.transportsystems.activity.FrameActivity;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.SetCommenAddressActivity;
import com.belmedor.transportsystems.activity.StartActivity;
import com.belmedor.transportsystems.activity.TransferChooseActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHStationInfoMapActivity;
import com.belmedor.transportsystems.fragment.GuideFragment;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a phone of 360 x 740 dp, the ways in from the start by touch: the guide, the home tab with its
 * stop sheet, menu and the sign-in it asks for, the hub list and a hub, the transfer tab and its
 * address screen, the travel tab, and the map home. Every control on each screen has a size, shows on
 * the screen (scrolled to where it scrolls), has its word, and takes a touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class SmallScreenWalkTest {

    @After
    public void tearDown() throws Exception {
        // Resets xUtils state left by the walk.
        TestSupport.resetXutils();
    }

    @Test
    public void everyControlFromTheStartFitsAndTakesATouch() throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GuideFragment.PERMISSIONS);
        // A fresh user with nothing set, so the menu's action asks for sign-in.
        AppContext.mUserModel = new UserModel();
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen launches the guide, which is built from the started intent.
        Activity guide = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ViewPager pager = guide.findViewById(R.id.pager);
        // Moves to the guide's last page, where the button that moves on is.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        checkControls(guide);
        tap(guide.findViewById(R.id.btn_login));

        // awaitStarted waits for the main screen to be started.
        YDHMainActivity main = (YDHMainActivity) follow(TestSupport.awaitStarted(YDHMainActivity.class));
        TestSupport.idleUntil(() -> ((TextView) main.findViewById(R.id.txtVenue1)).length() > 0);
        TestSupport.locate("34.7594,113.6723"); // Baidu position near 二七广场
        ListView near = main.findViewById(R.id.listView_result);
        TestSupport.idleUntil(() -> near.getCount() > 0);
        checkControls(main);
        // Tapping the first nearby stop opens a popup window, checked like a screen.
        tap(near.getChildAt(0));
        checkWindow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        tap(main.findViewById(R.id.et_inputEnd));
        // Confirms that tapping the end field started the choose screen, consuming that intent.
        TestSupport.nextStarted(main, TransferChooseActivity.class);
        // The fourth child of multiple_actions is the control that opens the menu.
        View menu = ((ViewGroup) main.findViewById(R.id.multiple_actions)).getChildAt(3);
        tap(menu);
        checkControls(main);
        tap(main.findViewById(R.id.action_a));
        // The menu's first action starts the login screen, whose controls are checked.
        Activity login = follow(TestSupport.nextStarted(main, LoginActivity.class));
        checkControls(login);
        tap(main.findViewById(R.id.rbtn_ydh1));
        // The tab's list lives in the fragment tagged tag_2, whose own view holds listView_result.
        ListView hubs = main.getSupportFragmentManager().findFragmentByTag("tag_2").getView().findViewById(R.id.listView_result);
        TestSupport.idleUntil(() -> hubs.getCount() > 0);
        checkControls(main);
        tap(hubs.getChildAt(0));
        // A hub row starts the hub map screen.
        checkControls(follow(TestSupport.nextStarted(main, YDHStationInfoMapActivity.class)));
        tap(main.findViewById(R.id.rbtn_ydh2));
        checkControls(main);
        tap(main.findViewById(R.id.layout_home));
        // The home address row starts the address screen.
        checkControls(follow(TestSupport.nextStarted(main, SetCommenAddressActivity.class)));
        tap(main.findViewById(R.id.rbtn_ydh3));
        checkControls(main);
        // the map home, the other launcher entry
        checkControls(Robolectric.buildActivity(FrameActivity.class).setup().get());
    }

    private static Activity follow(Intent next) throws Exception {
        // The activity class is taken from the intent's component name, so any screen can be
        // followed.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A condition that is always true runs one round of TestSupport's idling, letting the new
        // screen settle.
        TestSupport.idleUntil(() -> true);
        return screen;
    }

    /** Each shown control of the window: its size, its place on the screen, its word, and a touch. */
    private static void checkControls(Activity screen) throws Exception {
        // Starts at the content view, so the window's decor is not checked.
        checkWindow(screen.findViewById(android.R.id.content));
    }

    private static void checkWindow(View content) throws Exception {
        // 100 ms lets layout and short animations settle before anything is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        checkControls(content);
    }

    private static void checkControls(View v) throws Exception {
        // an empty list may take no room
        if (v.getVisibility() != View.VISIBLE || v instanceof AdapterView && ((AdapterView<?>) v).getCount() == 0) {
            return;
        }
        if (v.isClickable()) {
            String name = describe(v);
            assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
            // Passing true asks the enclosing scrolling parents to jump to the view at once rather
            // than animate.
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            Rect shown = new Rect();
            // a control shows whole, or a finger's width of it shows (a map or a list under a half-open sheet)
            int finger = Math.round(48 * v.getResources().getDisplayMetrics().density);
            // A 40 px tall button must show all 40 px, while a 1000 px map needs only 96 px to
            // show.
            assertTrue(name + " is off the screen", v.getGlobalVisibleRect(shown)
                    && shown.width() >= Math.min(v.getWidth(), finger) && shown.height() >= Math.min(v.getHeight(), finger));
            if (v instanceof TextView) {
                // A hint is enough, so empty input fields pass.
                assertTrue(name + " has no word", ((TextView) v).length() > 0 || ((TextView) v).getHint() != null);
            }
            // Adapter views are neither pressed nor descended into.
            if (!(v instanceof AdapterView)) {
                press(v);
            }
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a pager shows one page: the others wait beside it
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
                    checkControls(child);
                }
            }
        }
    }

    /** A touch on the control (its centre, or another point of a 3 x 3 grid on it where a sheet lies half over it) goes to it or to a control inside it. */
    private static void press(View v) {
        Rect shown = new Rect();
        v.getGlobalVisibleRect(shown);
        for (int i = 0; i < 9; i++) {
            // (i + 4) % 9 starts at cell 4, the centre (column 1, row 1 give 2/4 of each side),
            // then moves to 5, 6, 7, 8, 0 and so on. The centre is therefore tried first.
            int x = shown.left + shown.width() * (1 + (i + 4) % 9 % 3) / 4;
            int y = shown.top + shown.height() * (1 + (i + 4) % 9 / 3) / 4;
            View target = touched(v.getRootView(), x, y, v);
            // Climbs from the hit view to its ancestors, so a touch taken by a control inside v
            // still counts as reaching v.
            while (target != null && target != v && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (target == v) {
                return;
            }
        }
        // All nine points went to some other view, such as a sheet covering it.
        throw new AssertionError(describe(v) + " is not reached by a touch");
    }

    /** The view that takes a touch at (x, y): the topmost shown one there that takes touches, as each group hands them on. */
    private static View touched(View v, int x, int y, View wanted) {
        Rect shown = new Rect();
        // An invisible view, one with nothing on screen, or one not under the point takes no
        // touch.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are tried from last to first, since later children are drawn on top.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View target = touched(((ViewGroup) v).getChildAt(i), x, y, wanted);
                if (target != null) {
                    return target;
                }
            }
        }
        // A view that takes no touches returns null, so the search falls back to the siblings
        // drawn beneath it. The wanted view is always accepted.
        return v == wanted || v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static void tap(View v) throws Exception {
        dispatch(v, MotionEvent.ACTION_DOWN);
        dispatch(v, MotionEvent.ACTION_UP);
        // Waiting the pressed-state time plus 10 ms lets the click posted on the up run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 10));
    }

    private static void dispatch(View v, int action) {
        Rect shown = new Rect();
        v.getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        // Both events go to the centre of the view's visible part.
        MotionEvent e = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
        // The event is sent to the root, so every parent routes it as a real touch would.
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    private static String describe(View v) {
        // The class name, the id's resource name when the id is positive, and a text view's text,
        // so a failure names the control.
        return v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "")
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
    }
}

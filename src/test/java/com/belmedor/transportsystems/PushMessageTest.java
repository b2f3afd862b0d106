/*
 * Robolectric tests of push messages. A received broadcast is stored through AppContext.db, and an
 * opened broadcast starts the message list; the list and detail screens then show, open and delete
 * stored JpushInfo rows. The helper message writes rows straight to the store, so the list tests
 * need no broadcast. Each test expects an empty store at the start, as swipeDeletesMessage counts
 * one row left of two.
 */
package com.belmedor.transportsystems;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmedor.transportsystems.activity.JpushActivity;
import com.belmedor.transportsystems.activity.JpushContentActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.bean.JpushInfo;
import com.belmedor.transportsystems.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receiving a push, the message list and detail. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new UserModel for each test, set on the shared static field AppContext.mUserModel.
        AppContext.mUserModel = new UserModel();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    private static JpushInfo message(String alert, String extra) throws Exception {
        JpushInfo info = new JpushInfo();
        // The yyyy-MM-dd form with a trailing space, the same form a received push is saved with.
        info.setDate("2026-12-01 ");
        info.setAlert(alert);
        info.setExtra(extra);
        // saveBindingId writes the row to the store that the list screen reads.
        AppContext.db.saveBindingId(info);
        return info;
    }

    /** A received push is saved once with today's date; opening it shows the message list. */
    @Test
    public void pushIsSavedAndOpensMessages() throws Exception {
        // The NOTIFICATION_RECEIVED action with the app package as category, carrying the title,
        // alert and extra JSON as extras. The app's receiver stores one row from it.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "城市公交")
                .putExtra("cn.jpush.android.ALERT", "B2路临时改线")
                .putExtra("cn.jpush.android.EXTRA", "{\"pushTime\":\"2026-12-01 08:30\",\"type\":\"2\",\"content\":\"<b>绕行</b>\"}"));
        // Runs the main looper so the broadcast is delivered before the store is read.
        ShadowLooper.idleMainLooper();
        List<JpushInfo> saved = AppContext.db.selector(JpushInfo.class).findAll();
        assertEquals(1, saved.size());
        assertEquals("B2路临时改线", saved.get(0).getAlert());
        // The saved date is today's date, not the pushTime inside the extra.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd ").format(new Date()), saved.get(0).getDate());

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(JpushActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK is needed because the list is started from a receiver's context rather than
        // from an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Newest first; a page message opens the browser, a notice opens its HTML detail. */
    @Test
    public void messagesOpenPageOrDetail() throws Exception {
        // Type 2 is a notice whose content is HTML. Type 1 below is a page with a url.
        message("B2路临时改线", "{\"pushTime\":\"2026-12-01 08:30\",\"type\":\"2\",\"content\":\"<b>绕行</b>经郑州东站\"}");
        message("失物招领", "{\"pushTime\":\"2026-12-01 09:00\",\"type\":\"1\",\"url\":\"http://wx.transit.example/pages/lostThing.jsp\"}");
        JpushActivity list = Robolectric.buildActivity(JpushActivity.class).setup().get();
        ListView messages = list.findViewById(R.id.jpush);
        // Row 0 is 失物招领, which was stored second and has the later pushTime, so the list is newest
        // first.
        assertEquals("失物招领", ((JpushInfo) messages.getAdapter().getItem(0)).getAlert());
        // The title bar must be the first view of the list layout.
        assertEquals(R.id.toolbar, firstView(list));

        messages.performItemClick(null, 0, 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://wx.transit.example/pages/lostThing.jsp", page.getStringExtra("url"));
        // Pushed pages are opened with refresh set to true.
        assertTrue(page.getBooleanExtra("refresh", false));

        // Row 1 is the notice. Its intent is used to build the detail screen.
        messages.performItemClick(null, 1, 1);
        Intent notice = shadowOf(list).getNextStartedActivity();
        assertEquals(JpushContentActivity.class.getName(), notice.getComponent().getClassName());
        JpushContentActivity detail = Robolectric.buildActivity(JpushContentActivity.class, notice).setup().get();
        String shown = TestSupport.texts(detail);
        // The HTML tags are dropped, so <b>绕行</b>经郑州东站 reads as plain text.
        assertTrue(shown, shown.contains("B2路临时改线") && shown.contains("绕行经郑州东站"));
        assertEquals(R.id.toolbar, firstView(detail));
        assertEquals("通知详情", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** The id of the topmost view of the screen's layout (the title bar comes first). */
    private static int firstView(Activity screen) {
        // android.R.id.content holds the inflated layout as child 0, and that layout's own child 0
        // is the view checked.
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0).getId();
    }

    /** A row swiped sideways past a third of the width is deleted from the list and the store. */
    @Test
    public void swipeDeletesMessage() throws Exception {
        message("B2路临时改线", "{\"pushTime\":\"2026-12-01 08:30\",\"type\":\"2\",\"content\":\"绕行\"}");
        message("失物招领", "{\"pushTime\":\"2026-12-01 09:00\",\"type\":\"1\",\"url\":\"http://wx.transit.example/pages/lostThing.jsp\"}");
        JpushActivity list = Robolectric.buildActivity(JpushActivity.class).setup().get();
        ListView messages = list.findViewById(R.id.jpush);
        View row = messages.getChildAt(0);
        // The middle of the first row, in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        messages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Five moves, 40 px and 200 ms apart, carry the finger from x 10 to 210: 200 px sideways
        // in one second.
        for (int i = 1; i <= 5; i++) {
            messages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, 10 + i * 40, y, 0));
        }
        messages.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 210, y, 0));
        // the row slides out frame by frame, as the screen draws it
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Up to 40 frames of 16 ms, about 640 ms in all. Each frame draws the window into the
        // bitmap so the slide can run, and the loop stops as soon as the adapter drops to one row.
        for (int frame = 0; frame < 40 && messages.getAdapter().getCount() == 2; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            list.getWindow().getDecorView().draw(screen);
        }
        // The swiped row 0 was 失物招领, so the row left is the B2路 notice.
        assertEquals("B2路临时改线", ((JpushInfo) messages.getAdapter().getItem(0)).getAlert());
        // The row is gone from the store as well as from the list.
        assertEquals(1, AppContext.db.selector(JpushInfo.class).findAll().size());
    }
}

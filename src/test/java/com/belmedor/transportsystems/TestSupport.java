package com.belmedor.transportsystems;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;
import org.xutils.x;

import transitserver.TransitServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the Robolectric tests: one replacement server per JVM, looper idling, xUtils reset. */
public final class TestSupport {

    private static TransitServer server;

    private TestSupport() {
    }

    /** Starts the replacement server once and points the app's host setting at it. */
    public static synchronized String server() {
        if (server == null) {
            server = TransitServer.start(0);
            System.setProperty("transit.server", server.url());
        }
        return server.url();
    }

    /** Idles the main looper until the condition holds (xUtils delivers its callbacks there). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts of an activity's window, one per line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** xUtils keeps the first Application and its open databases in statics; each test has a new one. */
    public static void resetXutils() throws Exception {
        if (AppContext.db != null) {
            AppContext.db.close();
        }
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        // and the time of the last @Event click: a click within 300 ms of it is dropped as a double click
        Field click = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.set(null, 0L);
    }
}

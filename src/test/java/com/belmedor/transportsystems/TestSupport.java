/*
 * Gathers the static helpers the Robolectric tests share. server() starts one TransitServer per
 * JVM and publishes its URL in the transit.server property, and post() sends its requests there.
 * idleUntil() drives the main looper until a condition holds, and awaitStarted() builds on it to
 * wait for activity starts. resetXutils() clears the statics that outlive a test, and the rest
 * read views, list rows, map overlays and intents or open SimpleBackActivity pages.
 */
package com.belmedor.transportsystems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.service.LocationService;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.Overlay;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import butterknife.internal.DebouncingOnClickListener;
import cn.pedant.SweetAlert.SweetAlertDialog;
import org.xutils.x;

import transitserver.TransitServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the Robolectric tests: one replacement server per JVM, looper idling, xUtils reset, and the helpers several tests use. */
public final class TestSupport {

    private static TransitServer server;

    private TestSupport() {
    }

    /** Starts the replacement server once and points the app's host setting at it. */
    public static synchronized String server() {
        if (server == null) {
            // The property is set only on the first start, so later calls return the same URL and
            // settings already read from it stay valid.
            server = TransitServer.start(0);
            System.setProperty("transit.server", server.url());
        }
        return server.url();
    }

    /** Idles the main looper until the condition holds (xUtils delivers its callbacks there). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // The deadline is 30 s of wall-clock time; each round runs every task queued on the main
        // looper, then sleeps 10 ms so background threads can post their answers.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs any work the satisfying callback queued
        // behind itself.
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts of an activity's window, one per line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view is skipped with its whole subtree, so a visible text under an
        // invisible parent is left out; empty TextViews add no line.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Texts are appended depth first, each followed by a newline, so a title A above rows
            // B and C gives "A\nB\nC\n".
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** xUtils keeps the first Application and its databases in statics, butterknife and xUtils their click gates; each test has a new Application. */
    public static void resetXutils() throws Exception {
        // The database is closed before the statics are cleared, since the next test opens its own
        // with a new Application.
        if (AppContext.db != null) {
            AppContext.db.close();
        }
        // x.Ext.app holds the Application xUtils was set up with; nulling it lets the next test's
        // Application take its place.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        // butterknife takes one click per frame and re-enables clicks from the main looper
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // Forced open here, since a re-enable posted to the looper in an earlier test may never
        // have run.
        clicks.set(null, true);
        // xUtils drops an @Event click that comes within 300 ms of the one before, across tests too
        Field lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /** A click on an xUtils @Event view: xUtils drops a click within 300 ms (real clock) of the one before. */
    public static void eventClick(View v) throws InterruptedException {
        // Sleeping 350 ms on the real clock puts the click past the 300 ms gap even when two
        // clicks come back to back.
        Thread.sleep(350);
        v.performClick();
    }

    /** {@link #eventClick(View)} on the activity's view with this id. */
    public static void eventClick(Activity activity, int id) throws InterruptedException {
        eventClick(activity.findViewById(id));
    }

    /** Types the text into the activity's EditText with this id (replacing what it held). */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest dialog shown, as the SweetAlert dialog it is. */
    public static SweetAlertDialog latestSweetAlert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Posts the form (name, value, ...) to the replacement server's platform service path and returns its JSON answer. */
    public static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv is read as name/value pairs, with each value URL-encoded as UTF-8 and the names left
        // as given; ("username", "a b") gives "username=a+b". An odd length throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // server() both starts the server if needed and supplies the base URL, to which the
        // platform service prefix and the path are added.
        HttpURLConnection c = (HttpURLConnection) new URL(server()
                + "/platform.mtps/platform.mtps.service" + path).openConnection();
        // setDoOutput turns the request into a POST; the body is written before getInputStream
        // sends it and reads the answer, which must be a single JSON object.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The next activity of the class that the activity started (other starts are skipped); fails if there is none. */
    public static Intent nextStarted(Activity from, Class<?> type) {
        // Each getNextStartedActivity call removes the intent from the queue, so the starts
        // skipped here are consumed and a later call looks past them.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Waits for the app to start an activity of the class (other starts are skipped) and returns its intent. */
    public static Intent awaitStarted(Class<?> type) throws Exception {
        // A one-element array lets the lambda store the match, since the locals it captures must
        // be effectively final.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // The inner loop drains every start queued so far and stops at the first match,
            // leaving later starts queued for the next call.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The location stand-in reports this Baidu position ("lat,lng"); waits until the app has it. */
    public static void locate(String bd09) throws Exception {
        System.setProperty("transit.location", bd09);
        Robolectric.buildService(LocationService.class).create();
        // Only the latitude is compared, within 1e-6, so a position at another latitude left over
        // from an earlier call does not end the wait.
        double lat = Double.parseDouble(bd09.split(",")[0]);
        idleUntil(() -> AppContext.getLatLng() != null && Math.abs(AppContext.getLatLng().latitude - lat) < 1e-6);
    }

    /** Where the map client draws a WGS-84 lon/lat: shifted to GCJ-02, in Web Mercator. */
    public static Point2D wgsToMap(double lng, double lat) {
        Point2D gcj = WGSTOGCJ02.transformaspoint2(lng, lat);
        return Util.lonLat2Mercator(gcj.x, gcj.y);
    }

    /** The map client's overlays of the given type, in drawing order. */
    public static <T> List<T> overlaysOfType(List<Overlay> overlays, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Overlay o : overlays) {
            if (type.isInstance(o)) {
                found.add(type.cast(o));
            }
        }
        return found;
    }

    /** The markers of an overlay (the stand-in keeps them in a private list). */
    @SuppressWarnings("unchecked")
    public static List<OverlayItem> markerItems(DefaultItemizedOverlay overlay) throws Exception {
        // The private items field is read by reflection; the list returned is the overlay's own
        // reference, so changing it changes the overlay.
        Field field = DefaultItemizedOverlay.class.getDeclaredField("items");
        field.setAccessible(true);
        return (List<OverlayItem>) field.get(overlay);
    }

    /** The text of the activity's TextView (or EditText) with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks the tab's radio button and runs the fragment change that it makes. */
    public static void switchTab(FragmentActivity activity, int radioId) {
        ((RadioButton) activity.findViewById(radioId)).setChecked(true);
        // Checking the button only queues the fragment change; running it here lets
        // findFragmentByTag see the new fragment right away.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** A row (or cell) of a list or grid as its adapter makes it. */
    public static View rowView(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row; the row is never added to the
        // list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of a list row, joined by spaces. */
    public static String rowText(View v) {
        // An invisible view gives "", a TextView (EditText included) gives its own text, and
        // children's texts are joined with one space, with empty ones adding nothing: a row
        // holding "2路", an empty label and "5站" gives "2路 5站".
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = rowText(((ViewGroup) v).getChildAt(i));
            sb.append(sb.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return sb.toString();
    }

    /** The {@link #rowText(View)} of every row of the list, in order. */
    public static List<String> rowTexts(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(rowText(rowView(list, i)));
        }
        return shown;
    }

    /** The first view of the type in the tree under the view (the view itself included), depth first; null if none. */
    public static <T extends View> T firstView(View v, Class<T> type) {
        // The view itself is checked before its children, and the children are searched in index
        // order, so the first match at any depth wins.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** SimpleBackActivity opened on the page, without arguments. */
    public static SimpleBackActivity openSimpleBack(SimpleBackPage page) {
        return openSimpleBack(page, null);
    }

    /** SimpleBackActivity opened on the page with its arguments (none if null). */
    public static SimpleBackActivity openSimpleBack(SimpleBackPage page, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleBackActivity.class)
                .putExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, page.getValue());
        if (args != null) {
            intent.putExtra(SimpleBackActivity.BUNDLE_KEY_ARGS, args);
        }
        return Robolectric.buildActivity(SimpleBackActivity.class, intent).setup().get();
    }

    /** The POI list page for a category title (美食, 银行, ...). */
    public static SimpleBackActivity openPoiPage(String title) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        return openSimpleBack(SimpleBackPage.POI, args);
    }
}

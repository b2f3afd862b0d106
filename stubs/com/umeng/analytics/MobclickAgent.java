// Stand-in for Umeng analytics (MobclickAgent): sends nothing; it keeps the switches, the
// current page and the events it is given.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    private static boolean debugMode;
    private static boolean activityDurationTrack = true;
    private static String currentPage;
    private static final List<String> events = new ArrayList<String>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    /** Online configuration is not fetched: there is no server. */
    public static void updateOnlineConfig(Context context) {
    }

    /**
     * Session start and end are not recorded here, unlike Umeng's SDK, which times each session
     * between onResume and onPause and reports it.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
        currentPage = page;
    }

    public static void onPageEnd(String page) {
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
    }

    /** Keeps the event as "id:label". */
    public static void onEvent(Context context, String eventId, String label) {
        synchronized (events) {
            events.add(eventId + ":" + label);
        }
    }

}

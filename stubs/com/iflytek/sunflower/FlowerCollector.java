// Stand-in for iFlytek's usage statistics (sunflower FlowerCollector): sends nothing; it keeps
// the current page and the events it is given.
package com.iflytek.sunflower;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlowerCollector {

    private static String currentPage;
    private static final List<String> events = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        synchronized (events) {
            events.add(eventId);
        }
    }

    public static void onPageStart(String page) {
        currentPage = page;
    }

    public static void onPageEnd(String page) {
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
    }

    /**
     * Empty here, as is onPause, while the iFlytek collector records sessions in both for its
     * usage statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

/*
 * Fetches a comma-separated list of line names from BusURL.url_getComfortLine with an empty POST
 * and stores it in the shared static specialLine list. Success is reported by sending message 1 to
 * the caller's Handler. After a failure the same request is scheduled again 3000 ms later, with no
 * limit on attempts.
 */
package com.belmedor.transportsystems.bean;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SpecialLineInfo {
    /**
     * The list starts empty, so readers see no lines until a fetch succeeds, and each success
     * replaces it rather than appending to it.
     */
    public static List<String> specialLine = new ArrayList<>();

    public static void getSpecialLine(final Context context, final Handler handler) {
        AjaxParams params = new AjaxParams();

        HttpUtils.getSington(context).post(BusURL.url_getComfortLine, params, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object t) {
                // An empty reply leaves the previous list in place, sends no message and schedules
                // no retry.
                if (!TextUtils.isEmpty(t.toString())) {
                    // Arrays.asList returns a fixed-size list, so add or remove on it throws. For
                    // example, a reply of "1,2,5" becomes ["1", "2", "5"].
                    specialLine = Arrays.asList(t.toString().split(","));
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The retry is posted through the caller's handler, so the next attempt starts on
                // that handler's thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSpecialLine(context, handler);
                    }
                }, 3000);
            }
        });
    }
}

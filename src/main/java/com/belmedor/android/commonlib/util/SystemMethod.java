/*
 * Static helpers that read device and app facts through a Context. Display metrics supply dp
 * conversion and screen size. The package manager supplies this app's version and whether another
 * package is installed. The activity manager supplies foreground state, and the input method
 * manager shows or hides the soft keyboard. Lookups that fail return a neutral value, "" or false,
 * instead of throwing; the Context itself must not be null.
 */
package com.belmedor.android.commonlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 系统相关工具类: screen size, versions, installed apps, soft keyboard.
 */
public class SystemMethod {

    /**
     * dp转px
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3dp at density 1.5 is 4.5, which becomes 5 here but would be 4 by plain
        // truncation.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 当前应用的版本名; "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionName can be absent; both that case and a failed lookup give "".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * SDK版本号
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 系统版本号
     */
    public static String getPhoneFrimware() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 应用是否已退到后台: true when this app's process is not in the foreground.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // false is returned when the service or the process list is unavailable, and also when no
        // process matches, so false does not prove the app is in front.
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is checked; any other process of
            // the app is ignored.
            if (packageName.equals(process.processName)) {
                // Any importance other than foreground, e.g. visible or service, counts as
                // background.
                return process.importance
                        != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Flags of 0 are enough because only existence matters; NameNotFoundException means
            // the package was not found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 弹出或隐藏软键盘
     *
     * @param view 输入框(弹出时) 或窗口内任一view(隐藏时)
     * @param show true弹出, false隐藏
     */
    public static void popSoftkeyboard(Context context, final View view, boolean show) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        if (show) {
            // Focus is requested first so the keyboard has a focused view to serve when the posted
            // call runs.
            view.requestFocus();
            // Posted so that it also works while the window is still being attached (onCreate).
            view.post(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        } else {
            // Hiding needs only the window token, which is why any view in the same window works
            // here.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

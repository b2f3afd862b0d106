/*
 * Holds shared helpers for navigation and feedback. Every method that opens an activity builds an
 * Intent and passes it to the private startActivity, which adds FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity. Other methods start the location service, queue downloads with the
 * system download manager and show SweetAlert warning and progress dialogs. The rest check phone
 * numbers and email addresses against precompiled patterns and convert between dp and px. A dialog
 * returned by showProgressSweetDailog can later be turned into an error by showErrorSweetDailog.
 */
package com.belmedor.transportsystems.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.service.LocationService;

import java.util.regex.Pattern;

/**
 * 界面跳转和提示
 */
public class UIHelper {

    /**
     * Matches exactly eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The local part uses word characters, dots, plus and minus. The domain has one or more labels
     * and ends in a top-level part of at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 打开 SimpleBackActivity 显示指定页面
     */
    public static void showSimpleBack(Context context, SimpleBackPage page) {
        showSimpleBack(context, page, null);
    }

    /**
     * The page is sent as page.getValue() under BUNDLE_KEY_PAGE. args is attached only when it is
     * non-null, so the receiving activity must cope with a missing BUNDLE_KEY_ARGS.
     */
    public static void showSimpleBack(Context context, SimpleBackPage page, Bundle args) {
        Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, page.getValue());
        if (args != null) {
            intent.putExtra(SimpleBackActivity.BUNDLE_KEY_ARGS, args);
        }
        startActivity(context, intent);
    }

    /**
     * 打开网页
     *
     * @param refresh 是否清除缓存后加载
     */
    public static void toWebActivity(Context context, String title, String url, boolean refresh) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.TITLE, title);
        intent.putExtra(WebActivity.URL, url);
        intent.putExtra(WebActivity.REFRESH, refresh);
        startActivity(context, intent);
    }

    /**
     * 打开登录页
     */
    public static void toLogin(Context context) {
        startActivity(context, new Intent(context, LoginActivity.class));
    }

    /**
     * 启动定位服务
     */
    public static void openLocationService(Context context) {
        // An explicit start. If the service is already running, another start goes to the same
        // instance rather than creating a new one.
        context.startService(new Intent(context, LocationService.class));
    }

    /**
     * 用系统下载管理器下载文件到公共下载目录
     */
    public static void openDownLoadService(Context context, String url, String fileName) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a download service, the user sees a toast and nothing is queued.
        if (manager == null) {
            ToastUtils.showShort("下载失败");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved under fileName in the shared Downloads directory. enqueue returns at
        // once, and the download manager handles the transfer and the completion notification.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        manager.enqueue(request);
    }

    /**
     * 拨打电话(打开拨号界面)
     */
    public static void call(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("暂无电话");
            return;
        }
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. trim removes surrounding spaces first.
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
    }

    /**
     * 警告提示框
     */
    public static void showWarning(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("提示")
                .setContentText(message)
                .setConfirmText("确定")
                .show();
    }

    /**
     * 显示进度框
     */
    public static SweetAlertDialog showProgressSweetDailog(Context context, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(message);
        // Not cancelable, so back presses and outside taps cannot close it. The caller keeps the
        // returned dialog to dismiss it or to pass it to showErrorSweetDailog.
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.action_bar_bg));
        dialog.show();
        return dialog;
    }

    /**
     * 把进度框改为错误提示, 已关闭时重新显示
     */
    public static SweetAlertDialog showErrorSweetDailog(SweetAlertDialog dialog, String message) {
        // Changes the type of the same dialog object in place, so the caller's reference stays
        // valid. Cancelable is turned back on so the user can close the error.
        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(message);
        dialog.setConfirmText("确定");
        dialog.setCancelable(true);
        // Calls show only when the dialog is closed, so a dialog that is still visible is not
        // shown a second time.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Null or empty input gives false, and surrounding spaces are trimmed before matching; isEmail
     * follows the same rules.
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile.trim()).matches();
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as SystemUtils.dip2px: 3dp at density 2.75 gives 8.25, plus 0.5 is 8.75,
        // and the cast gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp
     */
    public static float px2dip(Context context, Float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // No rounding is done here: 30px at density 2 gives 15.0. pxValue is a boxed Float, so
        // passing null throws when it is unboxed.
        return pxValue / scale;
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application
        // context or a service, requires FLAG_ACTIVITY_NEW_TASK. An Activity starts the new one in
        // its own task without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Checks the server for a newer app version, asks the user to confirm, downloads the APK with a
 * progress bar and hands it to the system installer. Control runs in a chain of callbacks:
 * checkNewAppVersion's server callback calls showDownloadDialog, whose confirm button calls
 * downloadApkDialog, whose download success calls installApk. Only the UpdataInfo built from the
 * server JSON and the Context are passed along the chain. The class keeps no state between calls.
 */
package com.belmedor.transportsystems.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.UpdataInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * APP下载
 */
public class AppDownLoadUtils {

    /**
     * 判断是否是最新版
     */
    public static void checkNewAppVersion(final Context activity, final boolean isShowMsg) {
        // The server reply must hold a "version" string and, when an update exists, "link" and
        // "description". A missing key throws JSONException, which is only printed, so no dialog
        // appears. Network errors are ignored silently.
        ServerURL.checkVersion(new MyCommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    String version = object.getString("version");
                    // A version containing "nothing", or a local version equal to or newer than
                    // the remote one, ends here. The toast shows only when isShowMsg is true.
                    if (version.contains("nothing")
                            || compareVersion(SystemMethod.getVersion(activity), version) >= 0) {// 已是最新版本
                        if (isShowMsg) {
                            ToastUtils.showShort(activity, "已经是最新版本");
                        }
                        return;
                    } else {// 显示更新
                        UpdataInfo info = new UpdataInfo();
                        info.setVersion(object.getString("version"));// 版本号
                        info.setUrl(object.getString("link"));// 下载链接
                        info.setDescription(object.getString("description"));
                        showDownloadDialog(activity, info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {

            }
        });
    }

    /**
     * 按数字逐段比较版本号
     */
    private static int compareVersion(String a, String b) {
        // Compares dot-separated segments one at a time and returns the first nonzero difference.
        // For example, "1.2" against "1.10" compares 2 with 10 and returns a negative number.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // The shorter version is padded with "0" segments, so "1.0" and "1" compare as equal.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                // Numeric segments compare by value, so leading zeros and segment length do not
                // matter.
                c = Long.valueOf(p).compareTo(Long.valueOf(q));
            } catch (NumberFormatException e) {
                // If either segment is not a number, such as "beta", the two strings are compared
                // lexically instead.
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 显示是否下载dialog
     */
    private static void showDownloadDialog(final Context activity, final UpdataInfo info) {
        // The download starts only when the user presses confirm. Dismissing the dialog skips the
        // update.
        MDUtil.confirm(activity, R.string.update_tip, info.getDescription(), 0, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                downloadApkDialog(activity, info);
                dialog.cancel();
            }
        });
    }


    /**
     * 下载apk
     */
    private static void downloadApkDialog(Context activity, UpdataInfo info) {
        // The dialog cannot be cancelled, so it stays up until the download callback dismisses it.
        final ProgressDialog pdialog = new ProgressDialog(activity);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdialog.setMessage("正在下载");
        pdialog.setCancelable(false);
        pdialog.show();


        //更新
        HttpUtils.getSington(activity).downLoadApp(info.getUrl(), new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The dialog is dismissed before installing, so it does not stay over the
                // installer screen.
                pdialog.dismiss();
                installApk(activity, result);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pdialog.dismiss();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Converts bytes received to a whole percentage. For example, 512 of 2048 bytes
                // gives 25.
                int progress = (int) (100 * current / total);
                pdialog.setProgress(progress);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }
        });
    }


    /**
     * 安装apk
     */
    private static void installApk(Context context, File file) {
        // A missing file shows a failure toast instead of starting an install intent that could
        // not resolve.
        if (!file.exists()) {
            ToastUtils.showShort(context, "安装失败");
            return;
        }

        /**
         * 通过意图安装apk文件
         */
        Intent intent = new Intent();
        // 执行动作
        intent.setAction("android.intent.action.VIEW");

        // 执行的操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            //读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // 执行的数据类型
            intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        //执行的意图
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets this start even when the context is not an Activity.
        context.startActivity(intent);
    }

}

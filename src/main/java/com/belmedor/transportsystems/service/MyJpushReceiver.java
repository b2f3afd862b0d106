/*
 * Saves each received JPush notification to the database and opens JpushActivity when a
 * notification is tapped. A received notification becomes a JpushInfo with today's date plus its
 * title, alert and extra, stored through AppContext.db; an opened one finishes any JpushActivity
 * held in its static instance and starts a new one.
 */
package com.belmedor.transportsystems.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.activity.JpushActivity;
import com.belmedor.transportsystems.bean.JpushInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 本类是用来接收JPush广播<br>
 * 1.收到通知时保存到数据库<br>
 * 2.点击通知时打开推送消息页面<br>
 */

public class MyJpushReceiver extends BroadcastReceiver {
    private List<JpushInfo> list;
    private JpushInfo jpInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //取出当前时间
            Date now = new Date(System.currentTimeMillis());
            // The pattern keeps only the day, with no time, and the trailing space stays in the
            // stored date string.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
            String date = format.format(now);
            jpInfo = new JpushInfo();
            jpInfo.setDate(date);
            Bundle bundle = intent.getExtras();
            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String alert = bundle.getString("cn.jpush.android.ALERT");
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            // Null or empty values are skipped, so the JpushInfo fields stay unset rather than
            // holding empty text.
            if (!TextUtils.isEmpty(title)) {
                jpInfo.setTitle(title);
            }
            if (!TextUtils.isEmpty(alert)) {
                jpInfo.setAlert(alert);
            }
            if (!TextUtils.isEmpty(extra)) {
                jpInfo.setExtra(extra);
            }

            try {
                AppContext.db.saveBindingId(jpInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //打开自定义的Activity
            Intent mIntent = new Intent(context, JpushActivity.class);
            // A receiver's context is not an activity, so starting one from it needs a new task.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (JpushActivity.instance != null) {
                JpushActivity.instance.finish();
            }
            context.startActivity(mIntent);
        }
    }
}

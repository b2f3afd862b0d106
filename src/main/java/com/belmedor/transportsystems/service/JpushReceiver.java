/*
 * Handles JPush broadcasts. A received notification is stored in AppContext.db as a JpushInfo
 * dated today, and an opened notification relaunches JpushActivity.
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
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {

	private List<JpushInfo> list;
	private JpushInfo jpInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			 // The pattern keeps only the day, plus a trailing space, so records carry a date and
			 // no time.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd "); //设置时间显示格式
			 String date = sdf.format(new Date(System.currentTimeMillis())); //获取当前时间

			 jpInfo = new JpushInfo();
			 jpInfo.setDate(date);

			 Bundle bundle = intent.getExtras();
			 String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");      //jpush标题
			 String alert = bundle.getString("cn.jpush.android.ALERT");                     //jpush消息
			 String extra = bundle.getString("cn.jpush.android.EXTRA");                     //jpush附加字段

			 // Each field is set only when its extra is present and non-empty; otherwise JpushInfo
			 // keeps its default.
			 if(!TextUtils.isEmpty(title)){
				 jpInfo.setTitle(title);
			 }
			 if(!TextUtils.isEmpty(alert)){
				 jpInfo.setAlert(alert);
			 }
			 if(!TextUtils.isEmpty(extra)){
				 jpInfo.setExtra(extra);
			 }

			try {
				 AppContext.db.saveBindingId(jpInfo);
			} catch (DbException e) {
				 e.printStackTrace();
			 }
		}
		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
			Intent i = new Intent(context,JpushActivity.class); //自定义打开的界面
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Finishing a running instance first leaves a single JpushActivity showing the new
			// content.
			if (JpushActivity.instance != null) {
				JpushActivity.instance.finish();
			}
			context.startActivity(i);
		}
	}

}

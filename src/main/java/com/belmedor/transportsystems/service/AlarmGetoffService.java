/*
 * Runs as a sticky background service that owns one process-wide AlarmGetoffManager per logged-in
 * user and turns each location broadcast into an immediate distance check. Static getAlarmManager
 * builds or swaps the manager under the class lock, and the receiver reads the same static field
 * under that lock before triggering each enabled alarm's Handler. onCreate registers the receiver
 * and onStartCommand opens the alarms on every start. stopService clears the manager before
 * stopping the service, so the next call reloads the alarms from the database.
 */
package com.belmedor.transportsystems.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.bean.LocationInfo;

/**
 * 下车提醒服务: 持有当前用户的 AlarmGetoffManager. 管理器每 10 秒用当前位置算一次到站距离, 进入提醒距离
 * (默认 0.5 公里)时发"下车提醒"通知; 服务另外监听定位广播, 每收到一次有效定位就立即检查一次.
 */
public class AlarmGetoffService extends Service {

    /**
     * Shared by the static methods and the receiver; every read and write of it happens while the
     * AlarmGetoffService.class monitor is held.
     */
    private static AlarmGetoffManager alarmManager;
    /** 管理器加载提醒时的用户, 换了用户要重新加载 */
    private static String managerUserId;

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationInfo info = intent.getParcelableExtra(Constant.locationInfo);
            // Only a fix with code 0 goes on to the distance checks; a missing extra or any other
            // code is dropped here.
            if (info == null || info.getCode() != 0) {
                return;
            }
            AlarmGetoffManager manager;
            // Only the reference is copied under the lock, and the loop then runs without it, so a
            // user switch can complete while this loop is still going.
            synchronized (AlarmGetoffService.class) {
                manager = alarmManager;
            }
            if (manager == null || manager.alarmGetoffList == null) {
                return;
            }
            for (AlarmGetonInfo alarm : manager.alarmGetoffList) {
                Handler handler = alarm.getHandler();
                if (handler != null && alarm.getAlarmSwitch()) {
                    // 立即检查; 检查后管理器自己重新安排 10 秒后的下一次
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    /**
     * 当前用户的下车提醒管理器, 首次调用或用户变化时重新从数据库加载(旧管理器的轮询先停止)
     */
    public static synchronized AlarmGetoffManager getAlarmManager(Context context) {
        String userId = AppContext.mUserModel.getUserId();
        // For example, when user A logs out and user B logs in, managerUserId is A and userId is
        // B, so A's polling stops and B's alarms are loaded.
        if (alarmManager == null || !TextUtils.equals(managerUserId, userId)) {
            // stopAllAlarm is called only when the old manager has a list loaded.
            if (alarmManager != null && alarmManager.alarmGetoffList != null) {
                alarmManager.stopAllAlarm();
            }
            alarmManager = new AlarmGetoffManager(context.getApplicationContext());
            managerUserId = userId;
        }
        return alarmManager;
    }

    /**
     * 停止全部轮询并停止服务(退出登录时)
     */
    public static void stopService(Context context) {
        synchronized (AlarmGetoffService.class) {
            if (alarmManager != null) {
                if (alarmManager.alarmGetoffList != null) {
                    alarmManager.stopAllAlarm();
                }
                alarmManager = null;
                managerUserId = null;
            }
        }
        // Runs outside the lock; calling it when no service is running still clears the static
        // state.
        context.stopService(new Intent(context, AlarmGetoffService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Constant.locationBroadcast);
        // 广播只来自本应用的 LocationService, Android 13 起须声明不接收外部广播
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 每次启动都打开已开启的提醒; 管理器的 Handler 处理时会先清掉排队的消息, 不会重复轮询
        getAlarmManager(this).openAlarms();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the static manager is not touched here and
        // stays in place until stopService clears it.
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Keeps the current user's AlarmGetonManager in a static field guarded by the class lock and
 * rebuilds it when the logged-in user id changes. Alarms are opened only in onCreate, and only
 * when no manager existed before, while onStartCommand just asks the system to restart the
 * service.
 */
package com.belmedor.transportsystems.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmedor.transportsystems.AppContext;

/**
 * 上车提醒服务: 持有当前用户的 AlarmGetonManager, 每条提醒由管理器自己的 Handler 轮询
 * bus!getBusCome, 车快到时发"上车提醒"通知.
 */
public class AlarmGetonService extends Service {

    private static AlarmGetonManager alarmManager;
    /** 管理器加载提醒时的用户, 换了用户要重新加载 */
    private static String managerUserId;

    /**
     * 当前用户的提醒管理器, 首次调用或用户变化时重新从数据库加载(旧管理器的轮询先停止)
     */
    public static synchronized AlarmGetonManager getAlarmManager(Context context) {
        String userId = AppContext.mUserModel.getUserId();
        // TextUtils.equals treats two nulls as equal, so a session with no user id keeps the
        // existing manager.
        if (alarmManager == null || !TextUtils.equals(managerUserId, userId)) {
            if (alarmManager != null) {
                alarmManager.stopAllAlarm();
            }
            alarmManager = new AlarmGetonManager(context.getApplicationContext());
            managerUserId = userId;
        }
        return alarmManager;
    }

    /**
     * 停止全部轮询并停止服务(退出登录时)
     */
    public static void stopService(Context context) {
        synchronized (AlarmGetonService.class) {
            if (alarmManager != null) {
                alarmManager.stopAllAlarm();
                alarmManager = null;
                managerUserId = null;
            }
        }
        context.stopService(new Intent(context, AlarmGetonService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean fresh;
        synchronized (AlarmGetonService.class) {
            // Read before getAlarmManager, because that call fills the field; a manager that
            // outlived an earlier service instance is left as it is and not opened a second time.
            fresh = alarmManager == null;
        }
        AlarmGetonManager manager = getAlarmManager(this);
        // 新加载的管理器还没有开始轮询
        if (fresh) {
            manager.openAlarms();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

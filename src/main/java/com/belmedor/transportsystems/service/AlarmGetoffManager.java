/*
 * Loads the current user's saved reminder records, keeps those whose isGetonorGetoff is 1, and
 * gives each its own Myhandler that polls every 10 seconds. Each poll converts the station's GPS
 * coordinates with BaiduMapUtils and measures the distance from AppContext's current position.
 * Once that distance is within the record's stationDistance while the switch is on, it posts a
 * notification, switches the alarm off and refreshes BusWaitAlarmGetOffActivity if it is open. The
 * public methods start, restart, stop and delete an alarm by queuing or removing message 0 on its
 * handler and writing the record back to AppContext.db. currentlng, currentlat and distance are
 * shared by every handler, so they hold whatever the latest poll computed.
 */
package com.belmedor.transportsystems.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOffActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.DataUtil;
import com.belmedor.transportsystems.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class AlarmGetoffManager {
    /**
     * Every record of the current user, of both kinds; isright replaces it with a fresh query.
     */
    public List<AlarmGetonInfo> alarmAllInfoList = new ArrayList<AlarmGetonInfo>();
    /**
     * Only the get-off records, each with a Myhandler attached; the index-based methods count into
     * this list.
     */
    public List<AlarmGetonInfo> alarmGetoffList = new ArrayList<AlarmGetonInfo>();
    /**
     * Delay between polls, in milliseconds (10 seconds).
     */
    private int intervalTime = 10 * 1000;
    private Context mContext;
    private double currentlng;
    private double currentlat;
    /**
     * The last rounded distance computed by any handler or by isright; stopAlarm stores it on
     * whichever alarm it stops.
     */
    private double distance;

    public AlarmGetoffManager(Context mContext) {
        this.mContext = mContext;
        try {
            // Without a user ID nothing is loaded, and the list stays the empty one from its
            // initializer.
            if (!TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
                alarmAllInfoList = AppContext.db.selector(AlarmGetonInfo.class).where("userID", "=", AppContext.mUserModel.getUserId()).findAll();

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Guards against a null result from findAll before the loop iterates it.
        if (alarmAllInfoList == null) {
            alarmAllInfoList = new ArrayList<AlarmGetonInfo>();
        }
        for (AlarmGetonInfo info : alarmAllInfoList) {
            // Value 1 marks a get-off reminder. The handler is attached but no message is queued,
            // so polling starts only through openAlarms, resumeAlarm or updataInfo.
            if (1 == info.getIsGetonorGetoff().intValue()) {
                alarmGetoffList.add(info);
                info.setHandler(new Myhandler(info));
            }
        }

    }

    public int getAlarmGetoffInfoListCount() {
        return alarmGetoffList.size();
    }

    public List<AlarmGetonInfo> getAlarmGetoffInfos() {
        return alarmGetoffList;
    }

    public AlarmGetonInfo getAlarmGetoffInfo(int index) {
        return alarmGetoffList.get(index);
    }

    public void addNewAlarm(AlarmGetonInfo info) {
        try {
            Myhandler myhandler = new Myhandler(info);
            info.setHandler(myhandler);
            // The _1 suffix matches the get-off flag value and keeps this station ID apart from a
            // get-on record for the same station, which gets _0.
            info.setStationId(info.getStationId()+"_1");
            alarmAllInfoList.add(info);
            alarmGetoffList.add(info);
            // If save throws, the record stays in both lists but the first poll below is skipped.
            AppContext.db.save(info);
            myhandler.sendEmptyMessage(0);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void resumeAlarm(int index) {
        resumeAlarm(alarmGetoffList.get(index));
    }

    public void resumeAlarm(AlarmGetonInfo info) {
        info.setAlarmSwitch(true);
        // The cast holds only for records that were given their handler by this manager.
        Myhandler handler = (Myhandler) info.getHandler();
        try {
            AppContext.db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Removing first leaves exactly one pending poll, queued for now.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void removeAlarm(int index) {
        removeAlarm(alarmGetoffList.get(index));
    }

    /**
     * Message 0 is cleared first so no later poll fires for the deleted record; the record stays
     * in alarmAllInfoList.
     */
    public void removeAlarm(AlarmGetonInfo info) {
        info.getHandler().removeMessages(0);
        alarmGetoffList.remove(info);
        try {
            AppContext.db.delete(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void stopAlarm(int index) {
        stopAlarm(alarmGetoffList.get(index));
    }

    public void stopAlarm(AlarmGetonInfo info) {
        info.getHandler().removeMessages(0);
        info.setAlarmSwitch(false);
        // Stores the shared field distance, which is the value of the most recent poll by any
        // handler or isright call.
        info.setCurrentDistance(distance);
        try {
            AppContext.db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void stopAllAlarm() {
        for (AlarmGetonInfo info : alarmGetoffList) {
            info.getHandler().removeMessages(0);
        }
        // openAlarms tests for this null and returns early.
        alarmGetoffList = null;
    }

    /**
     * Writes an edited record and restarts its polling at once; the switch keeps whatever value
     * the record has.
     */
    public void updataInfo(AlarmGetonInfo info) {
        Myhandler handler = (Myhandler) info.getHandler();
        handler.removeMessages(0);
        try {
            AppContext.db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }

    /*
     *重新打开所有闹铃
     */
    public void openAlarms() {
        // Covers both the null left by stopAllAlarm and an empty list.
        if (alarmGetoffList == null || alarmGetoffList.size() < 1) return;
        for (AlarmGetonInfo info : alarmGetoffList) {
            if (info.getAlarmSwitch()) {
                info.getHandler().sendEmptyMessage(0);
            }
        }
    }

    /**
     * Re-reads all records and sets currentDistance on every get-off one, measured to data's
     * station coordinates. It returns the stored record whose stationId equals data's, or else
     * data itself, which is also the result when there is no user ID.
     */
    public AlarmGetonInfo isright(AlarmGetonInfo data) {
        if (!TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
            try {
                alarmAllInfoList = AppContext.db.selector(AlarmGetonInfo.class).where("userID", "=", AppContext.mUserModel.getUserId()).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (AlarmGetonInfo info : alarmAllInfoList) {
                if (1 == info.getIsGetonorGetoff().intValue()) {
                    currentlng = AppContext.getLatLng().longitude;//当前经纬度
                    currentlat = AppContext.getLatLng().latitude;
                    LatLng latLng = BaiduMapUtils.GPSToBaidu(new LatLng(data.getStationLat(), data.getStationLng()));
                    double dis = DataUtil.getDistance(currentlng, currentlat, latLng.longitude, latLng.latitude);
                    // Divides dis by 1000 and rounds to one decimal: 1234 becomes 12.34, rounds to
                    // 12, then gives 1.2.
                    distance = (double) Math.round(dis / 100) / 10;
                    info.setCurrentDistance(distance);
                    if (info.getStationId().equals(data.getStationId())) {
                        return info;
                    }
                }
            }
        }
        return data;
    }


    /**
     * One per alarm; it holds its record and drives the poll loop through message 0.
     */
    public class Myhandler extends Handler {
        public AlarmGetonInfo alarmGetoffInfo;

        private Myhandler(AlarmGetonInfo alarmGetoffInfo) {
            this.alarmGetoffInfo = alarmGetoffInfo;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                currentlng = AppContext.getLatLng().longitude;//当前经纬度
                currentlat = AppContext.getLatLng().latitude;
                // The station is stored as GPS coordinates and is converted to Baidu's system
                // before being measured against the current position.
                LatLng latLng = BaiduMapUtils.GPSToBaidu(new LatLng(alarmGetoffInfo.getStationLat(), alarmGetoffInfo.getStationLng()));
                double dis = DataUtil.getDistance(currentlng, currentlat, latLng.longitude, latLng.latitude);
                distance = (double) Math.round(dis / 100) / 10;
                ToastUtils.printLog("距离:" + distance);
                // Fires only while the switch is on and the rounded distance is at or below the
                // chosen threshold, for example threshold 0.5 and distance 0.4.
                if (alarmGetoffInfo.getStationDistance() >= distance && alarmGetoffInfo.getAlarmSwitch()) {
                    NotificationUtil.addNotificaction(mContext, "下车提醒", alarmGetoffInfo.getStationName() + "到了");
                    // stopAlarm turns the switch off, so later polls see false and do not notify
                    // again.
                    stopAlarm(alarmGetoffInfo);
                    BusWaitAlarmGetOffActivity activity = (BusWaitAlarmGetOffActivity) AppContext.getActivity(BusWaitAlarmGetOffActivity.class);
                    if (activity != null) {
                        activity.updateUI();
                    }
                }


                // Writes the distance onto the matching stored record, or onto this alarm's own
                // record when none matches, then saves it.
                final AlarmGetonInfo alarmGetonInfo = isright(alarmGetoffInfo);
                alarmGetonInfo.setCurrentDistance(distance);
                AppContext.db.update(alarmGetonInfo);

                BusWaitAlarmGetOffActivity activity = (BusWaitAlarmGetOffActivity) AppContext.getActivity(BusWaitAlarmGetOffActivity.class);
                if (activity != null) {
                    activity.updateUI();
                }
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, even after stopAlarm has cleared the queue, so polling
                // continues every 10 seconds; removing first keeps one pending message.
                removeMessages(0);
                sendEmptyMessageDelayed(0, intervalTime);
            }


        }


    }
}

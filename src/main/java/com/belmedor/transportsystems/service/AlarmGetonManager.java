/*
 * Manages get-on reminders, which are the saved records of the current user whose isGetonorGetoff
 * is 0. Each record has a Myhandler that, while the clock is inside the record's start–end window,
 * posts the line, direction, station number and lead count to the bus-arrival endpoint every 15
 * seconds. A reply of "1" posts a notification, switches the alarm off and refreshes
 * BusWaitAlarmGetOnActivity if it is open; any other reply, or a network failure, schedules the
 * next poll. Outside the window the handler only re-queues itself. Start, stop, resume and delete
 * work by queuing or removing message 0 and saving the record to AppContext.db.
 */
package com.belmedor.transportsystems.service;

import com.belmedor.transportsystems.base.ServerHost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.xutils.ex.DbException;

public class AlarmGetonManager {

    /**
     * Get-on records with handlers attached; the index-based methods and isActive use this list.
     */
    private List<AlarmGetonInfo> alarmGetonList = new ArrayList<>();
    private List<AlarmGetonInfo> alarmAllInfoList = new ArrayList<>();
    /**
     * Delay between polls, in milliseconds (15 seconds).
     */
    private int intervalTime = 15 * 1000;
    private Context mContext;

    public AlarmGetonManager(Context mContext) {
        this.mContext = mContext;
        try {
            if (!TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
                alarmAllInfoList = AppContext.db.selector(AlarmGetonInfo.class).where("userID", "=", AppContext.mUserModel.getUserId()).findAll();

            } else {
                // Reset to null so the check below turns it into an empty list.
                alarmAllInfoList = null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
       if (alarmAllInfoList == null) {
            alarmAllInfoList = new ArrayList<AlarmGetonInfo>();
        }
        for (AlarmGetonInfo info : alarmAllInfoList) {
            // Value 0 marks a get-on reminder. No poll is queued here; openAlarms or resumeAlarm
            // starts it.
            if (0== info.getIsGetonorGetoff().intValue()) {
                info.setHandler(new Myhandler(info));
                alarmGetonList.add(info);
            }
        }
    }

    public int getAlarmGetonInfoListCount() {
        return alarmGetonList.size();
    }

    public List<AlarmGetonInfo> getAlarmGetonInfos() {
        return alarmGetonList;
    }

    public AlarmGetonInfo getAlarmGetonInfo(int index) {
        return alarmGetonList.get(index);
    }

    public void addNewAlarm(AlarmGetonInfo info) {
        Myhandler myhandler = new Myhandler(info);
        info.setHandler(myhandler);
        // The _0 suffix matches the get-on flag value and separates this ID from a get-off record
        // for the same station.
        info.setStationId(info.getStationId()+"_0");
        alarmAllInfoList.add(info);
        alarmGetonList.add(info);
        try {
            AppContext.db.save(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so polling starts even if saving failed.
        myhandler.sendEmptyMessage(0);
    }

    public void resumeAlarm(int index) {
        resumeAlarm(alarmGetonList.get(index));
    }

    public void resumeAlarm(AlarmGetonInfo info) {
        info.setAlarmSwitch(true);
        Myhandler handler = (Myhandler) info.getHandler();
        try {
            AppContext.db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Clearing first leaves one pending poll, queued for now.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void removeAlarm(int index) {
        removeAlarm(alarmGetonList.get(index));
    }

    /**
     * Once the record is removed from the list, isActive is false, so a reply still in flight for
     * this alarm does not reschedule.
     */
    public void removeAlarm(AlarmGetonInfo info) {
        info.getHandler().removeMessages(0);
        alarmGetonList.remove(info);
        try {
            AppContext.db.delete(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void stopAlarm(int index) {
        stopAlarm(alarmGetonList.get(index));
    }

    /**
     * With the switch off, isActive turns false and any in-flight reply ends the loop.
     */
    public void stopAlarm(AlarmGetonInfo info) {
        info.getHandler().removeMessages(0);
        info.setAlarmSwitch(false);
        try {
            AppContext.db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void stopAllAlarm() {
        for (AlarmGetonInfo info : alarmGetonList) {
            info.getHandler().removeMessages(0);
        }
        // An empty list, not null: a poll still under way finds its alarm gone and stops.
        alarmGetonList = new ArrayList<>();
    }

    /**
     * Queues an immediate poll for each alarm whose switch is on; returns early on a null or empty
     * list.
     */
    public void openAlarms() {
        if (alarmGetonList == null || alarmGetonList.size() < 1) return;
        for (AlarmGetonInfo info : alarmGetonList) {
            if (info.getAlarmSwitch()) {
                info.getHandler().sendEmptyMessage(0);
            }
        }
    }



    public class Myhandler extends Handler {
        private AlarmGetonInfo alarmGetonInfo;

        private Myhandler(AlarmGetonInfo alarmGetonInfo) {
            this.alarmGetonInfo = alarmGetonInfo;
        }

        /**
         * A reply acts only if the alarm is still listed and switched on. This ends the loop for
         * alarms that were stopped, removed or cleared while a request was pending.
         */
        private boolean isActive() {
            return alarmGetonList.contains(alarmGetonInfo) && alarmGetonInfo.getAlarmSwitch();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // HH:mm strings are fixed width and zero padded, so compareTo orders them as times:
            // 07:30 against start 07:00 and end 08:00 gives start >= 0 and end <= 0. A window
            // whose end is earlier than its start, such as 23:00 to 01:00, is never matched.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String currentTime = simpleDateFormat.format(new Date());
            int start = currentTime.compareTo(alarmGetonInfo.getStartTime());
            int end = currentTime.compareTo(alarmGetonInfo.getEndTime());

            if (start >= 0 && end <= 0) {
                AjaxParams params = new AjaxParams();
                params.put("lineName", alarmGetonInfo.getLineName());
                params.put("isUpDown", alarmGetonInfo.getIsUpDown() + "");
                params.put("stationNum", alarmGetonInfo.getStationNum() + "");
                params.put("len", alarmGetonInfo.getStationCount() + "");
                // The post is asynchronous, and the next poll is queued from the callback rather
                // than here, so each alarm has only one request in flight.
                HttpUtils.getSington(mContext).post(ServerHost.of("https://bus-service.example/WifiBusInterface/transfer/bus!getBusCome.action"), params, new HttpUtils.ResultCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "结果:" + t.toString());
                        if (!isActive()) return;
                        // The response is compared as text; only exactly 1 counts as arrival.
                        if (t.toString().equals("1")) {
                            NotificationUtil.addNotificaction(mContext, "上车提醒", alarmGetonInfo.getStationName() + "车到了");
                            // A fired alarm is not rescheduled; resumeAlarm restarts it.
                            stopAlarm(alarmGetonInfo);
                            BusWaitAlarmGetOnActivity activity = (BusWaitAlarmGetOnActivity) AppContext.getActivity(BusWaitAlarmGetOnActivity.class);
                            if (activity != null) {
                                activity.updateUI();
                            }
                        } else {
                            removeMessages(0);
                            sendEmptyMessageDelayed(0, intervalTime);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "网络错误:" + t);
                        if (!isActive()) return;
                        removeMessages(0);
                        sendEmptyMessageDelayed(0, intervalTime);
                    }

                    @Override
                    public void onStart() {
                    }
                });
            } else {
                System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "未到指定时间区间");
                // Outside the window no request is made; unlike the reply paths, this neither
                // checks isActive nor clears message 0 first.
                sendEmptyMessageDelayed(0, intervalTime);
            }

        }
    }

}

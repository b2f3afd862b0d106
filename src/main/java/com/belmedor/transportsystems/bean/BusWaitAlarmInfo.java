/*
 * Describes one wait-for-bus alarm row that xUtils maps to BusWaitAlarmInfo_table, one column per
 * field. It carries the line, the direction, the station, an on/off switch and a start and end
 * time. Every accessor simply reads or writes its field with no checks.
 */
package com.belmedor.transportsystems.bean;

import android.os.Handler;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//等车提醒表
@Table(name = "BusWaitAlarmInfo_table")
public class BusWaitAlarmInfo {
    @Column(name = "lineName")
    private String lineName;
    @Column(name = "orientationInfo")
    private String orientationInfo;
    @Column(name = "stationCount")
    private Integer stationCount;//多少位
    /**
     * stationNum, like stationCount and isUpDown, is a boxed Integer and stays null until set.
     */
    @Column(name = "stationNum")
    private Integer stationNum;
    @Column(name = "isUpDown")//上下行
    private Integer isUpDown;
    @Column(name = "stationName")
    private String stationName;
    /**
     * This is a boxed Boolean, so it is null until set, and unboxing getAlarmSwitch() into a
     * boolean on an unset row throws NullPointerException.
     */
    @Column(name = "alarmSwitch")
    private Boolean alarmSwitch;
    /**
     * Times are stored as free text. Nothing here checks their format or that startTime comes
     * before endTime.
     */
    @Column(name = "startTime")
    private String startTime;
    @Column(name = "endTime")
    private String endTime;
    @Column(name = "handler")
    private Handler handler;
    /**
     * stationId is the primary key, so a second alarm for the same station id cannot exist as a
     * separate row.
     */
    @Column(name = "stationId", isId = true)
    private String stationId;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }


    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public Integer getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(Integer isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getOrientationInfo() {
        return orientationInfo;
    }

    public void setOrientationInfo(String orientationInfo) {
        this.orientationInfo = orientationInfo;
    }

    public Integer getStationNum() {
        return stationNum;
    }

    public void setStationNum(Integer stationNum) {
        this.stationNum = stationNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Boolean getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(Boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public Integer getStationCount() {
        return stationCount;
    }

    public void setStationCount(Integer stationCount) {
        this.stationCount = stationCount;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}

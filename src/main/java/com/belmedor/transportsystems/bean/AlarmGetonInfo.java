/*
 * Holds one saved boarding or alighting alarm for a station, mapped by xUtils to
 * AlarmGetonInfo_table with one column per field. Callers fill it through the setters and read it
 * back through the getters. Only getCurrentDistance does more than pass its field through: it
 * turns a null distance into 0. The station's line, direction, position and distances travel
 * together in one row, keyed by stationId.
 */
package com.belmedor.transportsystems.bean;

import android.os.Handler;
import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "AlarmGetonInfo_table")
public class AlarmGetonInfo {
    /**
     * Identifies the user who owns the alarm. It is a plain column and not part of the key, so it
     * does not keep apart rows that share a stationId.
     */
    @Column(name = "userID")
    private String userID;
    @Column(name = "lineName")
    private String lineName;
    @Column(name = "orientationInfo")
    private String orientationInfo;
    @Column(name = "stationCount")
    private Integer stationCount; //位数
    @Column(name = "stationNum")
    private Integer stationNum;
    @Column(name = "isUpDown")
    private Integer isUpDown;
    @Column(name = "stationName")
    private String stationName;
    @Column(name = "alarmSwitch")
    private Boolean alarmSwitch;
    @Column(name = "startTime")
    private String startTime;
    @Column(name = "endTime")
    private String endTime;
    @Column(name = "handler")
    private Handler handler;
    /**
     * These are primitive doubles, so an unset longitude or latitude reads as 0.0, while the boxed
     * Double distance fields start as null.
     */
    @Column(name = "stationLng")
    private double stationLng;
    @Column(name = "stationLat")
    private double stationLat;
    @Column(name = "stationDistance")
    private Double stationDistance;
    @Column(name = "isGetonorGetoff")
    private Integer isGetonorGetoff;
    @Column(name = "currentDistance")
    private Double currentDistance;
    /**
     * stationId is the primary key (isId = true), so storing a second alarm with the same station
     * id clashes with or replaces the first instead of adding a row.
     */
    @Column(name = "stationId", isId = true)
    private String stationId;
    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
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

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Boolean getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(Boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }


    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Integer getStationCount() {
        return stationCount;
    }

    public void setStationCount(Integer stationCount) {
        this.stationCount = stationCount;
    }

    public Integer getStationNum() {
        return stationNum;
    }

    public void setStationNum(Integer stationNum) {
        this.stationNum = stationNum;
    }

    public Integer getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(Integer isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getOrientationInfo() {
        return orientationInfo;
    }

    public void setOrientationInfo(String orientationInfo) {
        this.orientationInfo = orientationInfo;
    }

    public double getStationLng() {
        return stationLng;
    }

    public void setStationLng(double stationLng) {
        this.stationLng = stationLng;
    }

    public double getStationLat() {
        return stationLat;
    }

    public void setStationLat(double stationLat) {
        this.stationLat = stationLat;
    }

    public Double getStationDistance() {
        return stationDistance;
    }

    public void setStationDistance(Double stationDistance) {
        this.stationDistance = stationDistance;
    }

    public Integer getIsGetonorGetoff() {
        return isGetonorGetoff;
    }

    public void setIsGetonorGetoff(Integer isGetonorGetoff) {
        this.isGetonorGetoff = isGetonorGetoff;
    }

    /**
     * A null distance is replaced by 0.0 and written back into the field, so callers never get
     * null and later reads keep the 0.0. A non-null value such as 250.0 becomes the non-empty text
     * "250.0" and is returned unchanged.
     */
    public Double getCurrentDistance() {
        if(currentDistance==null|| TextUtils.isEmpty(""+currentDistance)){
            currentDistance = 0D;
        }
        return currentDistance;
    }

    public void setCurrentDistance(Double currentDistance) {
        this.currentDistance = currentDistance;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}

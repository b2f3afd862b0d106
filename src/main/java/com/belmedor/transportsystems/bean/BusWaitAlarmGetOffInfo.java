/*
 * Declares the xUtils-mapped row of the get-off helper table: station, line, direction, alarm
 * switch and time window columns, as fields only, with no accessors or logic.
 */
package com.belmedor.transportsystems.bean;

import android.os.Handler;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//下车助手表
@Table(name = "BusWaitAlarmGetOffInfo_table")
public class BusWaitAlarmGetOffInfo {

    @Column(name = "lineName")
    private String lineName;
    @Column(name = "orientationInfo")
    private String orientationInfo;
    @Column(name = "stationCount")
    private Integer stationCount;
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
     * stationId is the primary key, so the table holds one row per station id.
     */
    @Column(name = "stationId", isId = true)
    private String stationId;
}

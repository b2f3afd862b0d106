/*
 * Models a metro line with its terminal names, first and last train times and the stations in each
 * direction. The six annotated fields are database columns, while the two lists are filled or
 * replaced through setters. Getters hand out the live lists, so a caller that clears or adds to
 * one changes this object.
 */
package com.belmedor.transportsystems.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁线路及其上下行站点. The line fields are stored by xUtils in
 * RailTransitAllLineStationInfo_table (lineNo is the key); the station lists are not columns and
 * survive only the Gson copy kept in SharedPreferences.
 */
@Table(name = "RailTransitAllLineStationInfo_table")
public class RailTransitAllLineStationInfo {
    /**
     * Row key; being a string it comes from setLineNo rather than from the database.
     */
    @Column(name = "lineNo", isId = true)
    private String lineNo;
    @Column(name = "lineName")
    private String lineName;
    @Column(name = "startStation")
    private String startStation;
    @Column(name = "endStation")
    private String endStation;
    @Column(name = "startTime")
    private String startTime;//首班车
    @Column(name = "endTime")
    private String endTime;//末班车
    /**
     * Start empty so callers may clear them before the first load.
     */
    private List<RailTransitInfo> upRailTransitInfo = new ArrayList<>();
    private List<RailTransitInfo> downRailTransitInfo = new ArrayList<>();

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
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

    public List<RailTransitInfo> getUpRailTransitInfo() {
        return upRailTransitInfo;
    }

    /**
     * Replaces the reference; passing null makes the getter return null and drops the empty
     * default.
     */
    public void setUpRailTransitInfo(List<RailTransitInfo> upRailTransitInfo) {
        this.upRailTransitInfo = upRailTransitInfo;
    }

    public List<RailTransitInfo> getDownRailTransitInfo() {
        return downRailTransitInfo;
    }

    /**
     * Same rule as the up list: null here makes getDownRailTransitInfo return null.
     */
    public void setDownRailTransitInfo(List<RailTransitInfo> downRailTransitInfo) {
        this.downRailTransitInfo = downRailTransitInfo;
    }
}

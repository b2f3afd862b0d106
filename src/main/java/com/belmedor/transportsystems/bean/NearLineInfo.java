/*
 * Carries one line entry as a plain serializable bean: a line name, a time text, a station name
 * and number, a direction flag and a destination station, each filled through its setter and read
 * back unchanged through its getter.
 */
package com.belmedor.transportsystems.bean;

import java.io.Serializable;

public class NearLineInfo implements Serializable {
    private String lineName;

    private String timeInfo;

    private String stationName;

    /**
     * This is a boxed Integer, so an unset stationNum reads back as null, and unboxing it into an
     * int would throw.
     */
    private Integer stationNum;

    /**
     * This flag is stored as a boxed Integer, and nothing here limits which values it may take.
     */
    private Integer isUpDown;

    private String toStation;

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getTimeInfo() {
        return timeInfo;
    }

    public void setTimeInfo(String timeInfo) {
        this.timeInfo = timeInfo;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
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

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }
}

/*
 * Persists one transfer search as an xUtils row: callers set both names and both JSON strings
 * before saving, and read the JSON back to rebuild each end.
 */
package com.belmedor.transportsystems.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 换乘历史记录. startStation/endStation hold the TrafficInfo of each end as Gson JSON; the names
 * are kept in their own columns so a trip can be looked up by start and end name.
 */
@Table(name = "Historytransfer_table")
public class Historytransfer {
    /**
     * Row key with no accessor, so only the database layer assigns it.
     */
    @Column(name = "id", isId = true)
    private int id;
    /**
     * Write-only here: the names serve as query columns and have no getters.
     */
    @Column(name = "startStationName")
    private String startStationName;
    @Column(name = "endStationName")
    private String endStationName;
    @Column(name = "startStation")
    private String startStation;
    @Column(name = "endStation")
    private String endStation;

    public void setStartStationName(String startStationName) {
        this.startStationName = startStationName;
    }

    public void setEndStationName(String endStationName) {
        this.endStationName = endStationName;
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
}

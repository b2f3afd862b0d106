/*
 * Holds one followed station on a line, mapped by xUtils to BusWaitAttentionInfo_table. Plain
 * getters and setters cover the line, direction, station and owner columns.
 */
package com.belmedor.transportsystems.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "BusWaitAttentionInfo_table")
public class BusWaitAttentionInfo {

    @Column(name = "lineName")
    private String lineName;
    @Column(name = "orientationInfo")
    private String orientationInfo;
    /**
     * stationNum and isUpDown are boxed Integers and stay null until set.
     */
    @Column(name = "stationNum")
    private Integer stationNum;
    @Column(name = "isUpDown")
    private Integer isUpDown;
    /**
     * stationTag is a free-form string stored as given. Nothing in this type gives it a format.
     */
    @Column(name = "stationTag")
    private String stationTag;
    @Column(name = "stationName")
    private String stationName;
    /**
     * As the only key, stationId allows one row per station id, even across different users.
     */
    @Column(name = "stationId", isId = true)
    private String stationId;//id
    /**
     * The field is userId but its column is named userID, the same column name AlarmGetonInfo
     * uses. Queries by column must use userID.
     */
    @Column(name = "userID")
    private String userId;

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

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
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

    public Integer getStationNum() {
        return stationNum;
    }

    public void setStationNum(Integer stationNum) {
        this.stationNum = stationNum;
    }

    public String getStationTag() {
        return stationTag;
    }

    public void setStationTag(String stationTag) {
        this.stationTag = stationTag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

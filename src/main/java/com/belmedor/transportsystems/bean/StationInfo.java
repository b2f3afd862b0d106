/*
 * Keeps station coordinates as the received strings and converts them on demand; each call to
 * getLatLng parses both strings again.
 */
package com.belmedor.transportsystems.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 公交站点 / 枢纽站台, filled by Gson from the station search, nearby-station and hub answers.
 * lng/lat are WGS-84 degrees sent as strings; passLine is a comma-separated list of line names.
 * The hub fields are public because the hub screens read them directly.
 */
public class StationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String stationName;
    private String lng;
    private String lat;
    private String passLine;//经过线路, 逗号分隔
    public String hubStationId;
    public String hubStationName;
    public String websiteName;//站台名称

    public String getStationName() {
        return stationName;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getPassLine() {
        return passLine;
    }

    /**
     * Throws NumberFormatException (or NullPointerException) when lng is missing or not numeric.
     */
    public double getLngDouble() {
        return Double.parseDouble(lng);
    }

    /**
     * Fails the same way as getLngDouble when lat is missing or not numeric.
     */
    public double getLatDouble() {
        return Double.parseDouble(lat);
    }

    /**
     * The station point as a WGS-84 LatLng; callers convert it with GPSToBaidu before using it
     * on the Baidu map.
     */
    public LatLng getLatLng() {
        // Parses lat before lng, so when both are bad the latitude error is the one thrown.
        return new LatLng(getLatDouble(), getLngDouble());
    }
}

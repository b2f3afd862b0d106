/*
 * Holds one metro exit and the bus lines near it, all filled through setters. The position stays
 * as two strings with setters only, so nothing here parses or checks it.
 */
package com.belmedor.transportsystems.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁站出入口: exit mark, its position (strings as sent), description and the bus lines that
 * stop there.
 */
public class RailTransitExistMapInfo {
    private String entranceMark;
    private String entranceMarkLat;
    private String entranceMarkLng;
    private String description;
    /**
     * Starts empty: the placeholder row has no lines, and the grid adapter needs a list.
     */
    private List<String> busLines = new ArrayList<>();

    public String getEntranceMark() {
        return entranceMark;
    }

    public void setEntranceMark(String entranceMark) {
        this.entranceMark = entranceMark;
    }

    public void setEntranceMarkLat(String entranceMarkLat) {
        this.entranceMarkLat = entranceMarkLat;
    }

    public void setEntranceMarkLng(String entranceMarkLng) {
        this.entranceMarkLng = entranceMarkLng;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getBusLines() {
        return busLines;
    }

    /**
     * Passing null drops the empty default, and getBusLines then returns null.
     */
    public void setBusLines(List<String> busLines) {
        this.busLines = busLines;
    }
}

/*
 * Stores one search result or history entry as an xUtils row; type tells a reader how to interpret
 * name.
 */
package com.belmedor.transportsystems.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 搜索结果 / 搜索历史. type 0 is a bus line whose name is the line name; type 1 is a place whose
 * name holds the PoiInfo as Gson JSON. distance is in kilometres from the user.
 */
@Table(name = "SearchInfo_table")
public class SearchInfo {
    /**
     * Row key with no accessor, left to the database.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private int type;
    /**
     * A primitive double column, so an entry saved without a distance reads back as 0.
     */
    @Column(name = "distance")
    private double distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}

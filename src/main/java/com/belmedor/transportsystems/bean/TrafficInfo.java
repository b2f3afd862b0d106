/*
 * Holds a start or end point of a transfer search: a name, lon/lat strings and an int row key.
 * Values come through setters, or from setData, which converts a feature's coordinates step by
 * step. Readers parse lng and lat before using them as numbers.
 */
package com.belmedor.transportsystems.bean;

import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 换乘起终点. lng/lat are GCJ-02 lon/lat strings, the frame the transfer service is queried in.
 * Stored by xUtils (AppContext.db, TrafficInfo_table) and by afinal FinalDb (history list, id
 * field "id"); also passed as Serializable and kept as Gson JSON.
 */
@Table(name = "TrafficInfo_table")
public class TrafficInfo implements Serializable {
    /**
     * setData copies the feature id into this key, so two points from the same feature share it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "name")
    public String name;
    @Column(name = "lng")
    private String lng;
    @Column(name = "lat")
    private String lat;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Fills the point from a POI feature's fieldValues: [0] name, [1] address, [2] x and [3] y in
     * Web Mercator metres, [4] integer id. The Mercator point is turned into WGS-84 lon/lat and
     * then into GCJ-02. A short array or a bad number is printed and leaves the fields set so far.
     */
    public void setData(String[] info) {
        try {
            name = info[0];
            Point2D lonLat = Util.Mercator2lonLat(Double.parseDouble(info[2]), Double.parseDouble(info[3]));
            Point2D gcj = WGSTOGCJ02.transformaspoint2(lonLat.getX(), lonLat.getY());
            // Concatenation yields Double.toString text, which is what the string columns keep.
            lng = gcj.x + "";
            lat = gcj.y + "";
            // Runs last: if the id does not parse, name, lng and lat are already set and id keeps
            // its old value.
            setId(Integer.parseInt(info[4]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

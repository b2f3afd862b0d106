/*
 * Read-only Gson target; the fixed serialVersionUID keeps a serialized list readable while the
 * fields are unchanged.
 */
package com.belmedor.transportsystems.bean;

import java.io.Serializable;

/**
 * 场馆 from the venue list (Gson); passed to YDHVenueActivity as a Serializable list.
 * lng/lat are lon/lat degrees that the callers turn into Mercator for the map.
 */
public class YDHVenueInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String gymnasiumName;
    private String address;
    /**
     * Primitive doubles: a venue without coordinates reads as 0, not null.
     */
    private double lng;
    private double lat;

    public String getGymnasiumName() {
        return gymnasiumName;
    }

    public String getAddress() {
        return address;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }
}

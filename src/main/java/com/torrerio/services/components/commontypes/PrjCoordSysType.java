/*
 * Kinds of projected coordinate system, each with an integer code that value() returns.
 */
package com.torrerio.services.components.commontypes;

/**
 * 投影坐标系类型。
 * valueOf(int) 对未列出的代码返回 PCS_USER_DEFINED。
 */
public enum PrjCoordSysType {
    PCS_USER_DEFINED(-1),
    PCS_NON_EARTH(0),
    PCS_EARTH_LONGITUDE_LATITUDE(1);

    private final int value;

    private PrjCoordSysType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Linear scan that overloads the String-based valueOf. valueOf(1) gives
     * PCS_EARTH_LONGITUDE_LATITUDE, valueOf(0) gives PCS_NON_EARTH, and valueOf(42) falls through.
     */
    public static PrjCoordSysType valueOf(int value) {
        for (PrjCoordSysType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return PCS_USER_DEFINED;
    }
}

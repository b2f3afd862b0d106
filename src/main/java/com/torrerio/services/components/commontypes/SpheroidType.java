/*
 * Spheroid kinds, each carrying an integer code that value() returns.
 */
package com.torrerio.services.components.commontypes;

/**
 * 椭球体类型，值为 EPSG 代码。
 * valueOf(int) 对未列出的代码返回 SPHEROID_USER_DEFINED。
 */
public enum SpheroidType {
    SPHEROID_USER_DEFINED(-1),
    SPHEROID_WGS_1984(7030);

    private final int value;

    private SpheroidType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Linear scan that overloads the String-based valueOf. valueOf(7030) gives SPHEROID_WGS_1984,
     * and any other code such as 7019 falls through.
     */
    public static SpheroidType valueOf(int value) {
        for (SpheroidType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return SPHEROID_USER_DEFINED;
    }
}

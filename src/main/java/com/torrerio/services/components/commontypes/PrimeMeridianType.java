/*
 * Prime meridian kinds, each carrying an integer code that value() returns.
 */
package com.torrerio.services.components.commontypes;

/**
 * 中央经线类型，值为 EPSG 代码。
 * valueOf(int) 对未列出的代码返回 PRIMEMERIDIAN_USER_DEFINED。
 */
public enum PrimeMeridianType {
    PRIMEMERIDIAN_USER_DEFINED(-1),
    PRIMEMERIDIAN_GREENWICH(8901);

    private final int value;

    private PrimeMeridianType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads the String-based valueOf with a linear scan over values(). For example,
     * valueOf(8901) gives PRIMEMERIDIAN_GREENWICH and valueOf(0) falls through to the fallback.
     */
    public static PrimeMeridianType valueOf(int value) {
        for (PrimeMeridianType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return PRIMEMERIDIAN_USER_DEFINED;
    }
}

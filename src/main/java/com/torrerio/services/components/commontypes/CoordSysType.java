package com.torrerio.services.components.commontypes;

/**
 * 地理坐标系类型，值为 EPSG 代码；37301-37399 是没有 EPSG 对应的内部代码（见 PrjCoordSysConversionTool.getEpsgCode）。
 * valueOf(int) 对未列出的代码返回 GCS_USER_DEFINE。
 */
public enum CoordSysType {
    GCS_USER_DEFINE(-1),
    GCS_WGS_1984(4326),
    GCS_JAPAN_2000(37301),
    GCS_XIAN_1980(37312),
    GCS_CHINA_2000(37313);

    private final int value;

    private CoordSysType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static CoordSysType valueOf(int value) {
        for (CoordSysType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GCS_USER_DEFINE;
    }
}

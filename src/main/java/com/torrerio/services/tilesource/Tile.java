/*
 * Tile key within a tileset: column, row, resolution and version, as produced by MapMetaData.tile.
 */
package com.torrerio.services.tilesource;

import java.util.Locale;

/**
 * 一张切片的位置：分辨率（每像素的地图单位）下自原点起的列 x、行 y，以及版本。
 */
public class Tile {

    public long x;

    public long y;

    public double resolution;

    public String version;

    public Tile(long x, long y, double resolution, String version) {
        this.x = x;
        this.y = y;
        this.resolution = resolution;
        this.version = version;
    }

    /** 分辨率的存储键：10 位有效数字，避免浮点误差把同一级别分开。 */
    String level() {
        // Example: resolution 0.5 becomes "5.000000000e-01". Locale.ROOT keeps the decimal point
        // independent of the default locale.
        return String.format(Locale.ROOT, "%.9e", resolution);
    }

    @Override
    public String toString() {
        return "Tile[x=" + x + ", y=" + y + ", resolution=" + resolution + ", version=" + version + "]";
    }
}

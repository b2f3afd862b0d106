/*
 * A tile key with its content and its write time in milliseconds, filled by SQLiteTileSource.get.
 */
package com.torrerio.services.tilesource;

/**
 * 切片及其内容与写入时间（毫秒）。
 */
public class TileInfo {

    public Tile tile;

    public Object tileData;

    public long createTime;

    public TileInfo() {
    }

    TileInfo(Tile tile, Object tileData) {
        this.tile = tile;
        this.tileData = tileData;
    }
}

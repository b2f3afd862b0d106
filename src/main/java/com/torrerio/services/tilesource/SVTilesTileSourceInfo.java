/*
 * Configuration class that makes SQLiteTileSource.open store vector tiles in tiles.svtiles.
 */
package com.torrerio.services.tilesource;

/**
 * 矢量切片（SVTiles）的切片源配置，切片存放在 outputPath 下的 SQLite 文件 tiles.svtiles 中。
 */
public class SVTilesTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = 1L;

    public SVTilesTileSourceInfo() {
    }
}

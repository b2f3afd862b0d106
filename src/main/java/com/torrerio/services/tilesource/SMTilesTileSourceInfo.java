/*
 * Configuration class that makes SQLiteTileSource.open use tiles.smtiles, the default for any type
 * without its own file.
 */
package com.torrerio.services.tilesource;

/**
 * 图片切片（SMTiles）的切片源配置，切片存放在 outputPath 下的 SQLite 文件 tiles.smtiles 中。
 */
public class SMTilesTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = 1L;

    public SMTilesTileSourceInfo() {
    }
}

/*
 * Configuration class that makes SQLiteTileSource.open store UTFGrid tiles in tiles.utfgrid.
 */
package com.torrerio.services.tilesource;

/**
 * UTFGrid 切片的切片源配置，切片存放在 outputPath 下的 SQLite 文件 tiles.utfgrid 中。
 */
public class UTFGridTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = 1L;

    public UTFGridTileSourceInfo() {
    }
}

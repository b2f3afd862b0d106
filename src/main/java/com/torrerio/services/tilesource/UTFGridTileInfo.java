/*
 * A UTFGrid tile: a TileInfo whose tileData holds a UTFGridResult.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.UTFGridResult;

/**
 * UTFGrid 切片，tileData 为 UTFGridResult。
 */
public class UTFGridTileInfo extends TileInfo {

    public UTFGridTileInfo() {
    }

    public UTFGridTileInfo(Tile tile, UTFGridResult result) {
        super(tile, result);
    }
}

/*
 * A vector tile: a TileInfo whose tileData holds VectorTileData.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.VectorTileData;

/**
 * 矢量切片，tileData 为 VectorTileData。
 */
public class VectorTileInfo extends TileInfo {

    public VectorTileInfo() {
    }

    public VectorTileInfo(Tile tile, VectorTileData data) {
        super(tile, data);
    }
}

/*
 * An image tile: a TileInfo whose tileData holds the image bytes.
 */
package com.torrerio.services.tilesource;

/**
 * 图片切片，tileData 为图片字节。
 */
public class ImageTileInfo extends TileInfo {

    public ImageTileInfo() {
    }

    public ImageTileInfo(Tile tile, byte[] data) {
        super(tile, data);
    }
}

/*
 * UTFGrid view of a tileset, read and written by Tile key.
 */
package com.torrerio.services.tilesource;

/**
 * 存放 UTFGridTileInfo 的切片集。
 */
public interface UTFGridTileset extends Tileset {

    /** 切片内容，没有时返回 null。 */
    TileInfo get(Tile tile);

    void put(TileInfo tileInfo) throws PutTileFailedException;
}

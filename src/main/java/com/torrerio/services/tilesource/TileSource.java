/*
 * Store of tilesets; TileSourceContainer hands out SQLiteTileSource instances through this
 * interface.
 */
package com.torrerio.services.tilesource;

/**
 * 切片源：按元信息分组的切片集的存放处。
 */
public interface TileSource<T extends TileSourceInfo> {

    /**
     * 与元信息对应的切片集；没有时 create 为 true 则新建，否则返回 null。
     */
    Tileset getTileset(MetaData metaData, boolean create);

    Tileset[] getTilesets();

    boolean isConnected();
}

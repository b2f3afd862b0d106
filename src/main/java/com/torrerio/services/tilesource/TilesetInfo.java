/*
 * Plain holder of a tileset's name, metadata and versions; the constructor stores the given
 * references as they are.
 */
package com.torrerio.services.tilesource;

import java.util.List;

/**
 * 切片集的描述：名称、元信息与版本。
 */
public class TilesetInfo {

    public String name;

    public MetaData metaData;

    public List<TileVersion> versions;

    public TilesetInfo(String name, MetaData metaData, List<TileVersion> versions) {
        this.name = name;
        this.metaData = metaData;
        this.versions = versions;
    }
}

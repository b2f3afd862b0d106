/*
 * Tileset operations common to all kinds; SQLiteTileSource's inner class implements it together
 * with the image, vector and UTFGrid variants.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * 一组同元信息（同一地图、切片大小与出图状态）的切片。
 */
public interface Tileset {

    MetaData getMetaData();

    /** 已有切片的版本，按首次写入的先后。 */
    List<TileVersion> getVersions();

    String getName();

    /** 删除与范围相交的切片；范围为 null 时删除全部。 */
    void clear(Rectangle2D bounds);
}

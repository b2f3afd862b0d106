/*
 * Pixel size of the tiles in a tileset; Serializable because SQLiteTileSource stores metadata as a
 * blob.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

/**
 * 切片集的元信息：切片的像素大小。
 */
public class MetaData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int tileWidth;

    public int tileHeight;
}

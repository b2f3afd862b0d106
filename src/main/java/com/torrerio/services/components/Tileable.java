package com.torrerio.services.components;

import com.torrerio.services.tilesource.TilesetInfo;

/**
 * 有切片缓存的组件：列出地图已缓存的切片集。
 */
public interface Tileable {

    TilesetInfo[] getTilesetInfos(String mapName);
}

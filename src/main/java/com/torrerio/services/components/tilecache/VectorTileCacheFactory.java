package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * 按切片源配置建立 VectorTileCache。
 */
public interface VectorTileCacheFactory<T extends TileSourceInfo> {

    /** 已初始化的缓存；切片源打不开时返回 null。 */
    VectorTileCache<T> newInstance(T config);
}

/*
 * Vector tile cache: stores VectorTileData under its request parameter, returns the cached tile
 * info for a parameter, lists a map's vector tilesets, clears a map's tiles within bounds and
 * releases resources on dispose.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorTileInfo;

/**
 * 矢量切片缓存。
 */
public interface VectorTileCache<T extends TileSourceInfo> {

    void cacheVector(VectorTileParameter parameter, VectorTileData result);

    VectorTileInfo getVectorCache(VectorTileParameter parameter);

    TilesetInfo[] getVectorTilesetInfos(String mapName);

    void clear(String mapName, Rectangle2D bounds);

    void dispose();
}

/*
 * Capability of providers that build vector tiles themselves from a VectorTileParameter.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;

/**
 * 自己生成矢量瓦片的提供者。
 */
public interface TiledVectorProvider {

    VectorTileData getVectorTile(VectorTileParameter parameter);
}

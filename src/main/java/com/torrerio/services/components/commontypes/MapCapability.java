/*
 * Capabilities a map provider can report, such as caching or vector tiles.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图服务提供者的能力。
 */
public enum MapCapability {
    Cache,
    KeywordsQuery,
    SpatialQuery,
    UTFGrid,
    VectorTile
}

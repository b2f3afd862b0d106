/*
 * Spatial query modes; intersection is the only mode defined.
 */
package com.torrerio.services.components.commontypes;

/**
 * 空间查询模式。
 */
public enum SpatialQueryMode {
    INTERSECT
}

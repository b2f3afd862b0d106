/*
 * Kinds of symbol resource: marker, line and fill.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图资源（符号）类型。
 */
public enum ResourceType {
    SYMBOLMARKER,
    SYMBOLLINE,
    SYMBOLFILL
}

/*
 * Colour modes for drawing a map: default, black-and-white or gray.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图颜色模式。
 */
public enum MapColorMode {
    DEFAULT,
    BLACKWHITE,
    GRAY
}

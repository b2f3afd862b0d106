package com.torrerio.services.components.commontypes;

/**
 * 矢量瓦片的坐标类型：像素坐标或地图坐标。
 */
public enum CoordinateType {
    Pixel,
    Map
}

/*
 * Kinds of spatial reference: geographic longitude-latitude, or projected.
 */
package com.torrerio.services.components.commontypes;

/**
 * 空间坐标系类型：经纬度坐标系或投影坐标系。
 */
public enum SpatialRefType {
    SPATIALREF_EARTH_LONGITUDE_LATITUDE,
    SPATIALREF_EARTH_PROJECTION
}

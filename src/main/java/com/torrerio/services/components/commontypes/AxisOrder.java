package com.torrerio.services.components.commontypes;

/**
 * 坐标轴顺序：先东后北（经度在前）或先北后东（纬度在前）。
 */
public enum AxisOrder {
    EAST_NORTH,
    NORTH_EAST
}

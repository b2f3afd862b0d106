/*
 * Ways to rectify map parameters: by center and scale, or by view bounds.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图参数的纠正方式：按中心点与比例尺，或按可视范围。
 */
public enum RectifyType {
    BYCENTERANDMAPSCALE,
    BYVIEWBOUNDS
}

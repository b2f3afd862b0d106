/*
 * Vector-tile geometry in integer pixel coordinates, with its own points, parts and type.
 */
package com.torrerio.services.components.commontypes;

/**
 * 像素坐标的矢量瓦片几何对象，points 为 x、y 交替存放的整数像素坐标。
 */
public class PixelGeometry extends VectorGeometry {

    private static final long serialVersionUID = 1L;

    public int[] points;

    public int[] parts;

    public GeometryType type;

    public PixelGeometry() {

    }

    @Override
    public int pointsLength() {
        // Counts array entries, not points: four x,y pairs give 8, and null gives 0.
        return points == null ? 0 : points.length;
    }
}

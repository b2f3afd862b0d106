/*
 * Vector-tile geometry in map coordinates, with its own points, parts and type.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图坐标的矢量瓦片几何对象，points 为 x、y 交替存放的地图坐标。
 */
public class MapGeometry extends VectorGeometry {

    private static final long serialVersionUID = 1L;

    public double[] points;

    public int[] parts;

    public GeometryType type;

    public MapGeometry() {

    }

    @Override
    public int pointsLength() {
        // Counts array entries, not points: three points stored as x,y pairs give 6, and a null
        // array gives 0.
        return points == null ? 0 : points.length;
    }
}

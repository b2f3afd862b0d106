/*
 * Map-coordinate geometry that adds label texts, their rotations and one shared text style.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图坐标的文本几何对象。
 */
public class MapGeometryText extends MapGeometry {

    private static final long serialVersionUID = 1L;

    public String[] texts;

    public double[] rotations;

    public TextStyle textStyle;

    public MapGeometryText() {

    }
}

/*
 * Pixel-coordinate geometry that adds label texts, their rotations and one shared text style.
 */
package com.torrerio.services.components.commontypes;

/**
 * 像素坐标的文本几何对象。
 */
public class PixelGeometryText extends PixelGeometry {

    private static final long serialVersionUID = 1L;

    public String[] texts;

    public double[] rotations;

    public TextStyle textStyle;

    public PixelGeometryText() {

    }
}

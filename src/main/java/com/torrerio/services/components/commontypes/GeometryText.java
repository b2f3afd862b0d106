/*
 * Text geometry whose constructor sets the inherited type to TEXT, so a plain Geometry reference
 * still reports it as text; texts and rotations sit alongside its points.
 */
package com.torrerio.services.components.commontypes;

/**
 * 文本几何对象：每个节点（points）上注记 texts 中对应的文本，rotations 为各文本的旋转角度。
 */
public class GeometryText extends Geometry {

    private static final long serialVersionUID = 1L;

    public String[] texts;

    public double[] rotations;

    public TextStyle textStyle;

    public GeometryText() {
        this.type = GeometryType.TEXT;
    }
}

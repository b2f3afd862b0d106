/*
 * B-spline subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：B样条曲线。
 */
public class GeoBSpline extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoBSpline() {

    }
}

/*
 * Curve subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：二维曲线。
 */
public class GeoCurve extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoCurve() {

    }
}

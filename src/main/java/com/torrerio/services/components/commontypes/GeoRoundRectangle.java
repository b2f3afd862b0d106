/*
 * Round-rectangle subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：圆角矩形。
 */
public class GeoRoundRectangle extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoRoundRectangle() {

    }
}

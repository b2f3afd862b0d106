/*
 * Ellipse subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：椭圆。
 */
public class GeoEllipse extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoEllipse() {

    }
}

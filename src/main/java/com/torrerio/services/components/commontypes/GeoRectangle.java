/*
 * Rectangle subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：矩形。
 */
public class GeoRectangle extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoRectangle() {

    }
}

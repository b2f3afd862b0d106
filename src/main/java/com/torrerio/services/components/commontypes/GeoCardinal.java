/*
 * Cardinal-curve subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：二维Cardinal曲线。
 */
public class GeoCardinal extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoCardinal() {

    }
}

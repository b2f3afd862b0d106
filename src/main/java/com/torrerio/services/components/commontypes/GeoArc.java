/*
 * Arc subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：圆弧。
 */
public class GeoArc extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoArc() {

    }
}

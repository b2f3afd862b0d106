/*
 * Pie subclass of Geometry with no fields; its constructor does nothing.
 */
package com.torrerio.services.components.commontypes;

/**
 * CAD 几何对象：扇形。
 */
public class GeoPie extends Geometry {

    private static final long serialVersionUID = 1L;

    public GeoPie() {

    }
}

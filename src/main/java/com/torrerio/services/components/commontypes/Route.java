/*
 * Route geometry whose constructor sets the inherited type to LINEM, so every route reports itself
 * as a measured line.
 */
package com.torrerio.services.components.commontypes;

/**
 * 路由对象：带测量值的线几何对象，其节点（points）即路径经过的坐标点。
 */
public class Route extends Geometry {

    private static final long serialVersionUID = 1L;

    public Route() {
        this.type = GeometryType.LINEM;
    }
}

/*
 * One path produced by an analysis, wrapping the Route that holds its geometry.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 分析得到的一条路径，route 为其路由几何对象。
 */
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 路径对应的路由对象。
     */
    public Route route;

    public Path() {

    }
}

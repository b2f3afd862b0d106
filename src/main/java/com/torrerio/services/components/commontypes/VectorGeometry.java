/*
 * Base for vector tile geometries; subclasses report the length of their interleaved x,y
 * coordinate array, which is twice the node count.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矢量瓦片几何对象的基类。cutEdges 记录被瓦片边界裁剪出的边（边的起点序号）。
 */
public abstract class VectorGeometry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int[] cutEdges;

    /**
     * 节点坐标数组的长度（x、y 交替存放，所以是节点数的两倍）。
     */
    public abstract int pointsLength();
}

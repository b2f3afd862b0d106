/*
 * Per-layer settings for a vector tile request: name, pixel expansion of the query range, scale
 * range, returned fields and search fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矢量瓦片中一个图层的参数。
 */
public class VectorTileLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    /**
     * 查询范围向外扩展的像素数。
     */
    public int expandPixels;

    public double minScale;

    public double maxScale;

    public String[] fields;

    public String[] searchFields;

    public VectorTileLayer() {

    }
}

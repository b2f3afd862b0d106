/*
 * Public-field request for one vector tile: map name, cache switch, compression tolerance,
 * coordinate type, per-layer settings, origin, projection, whether attributes and cut edges are
 * returned, scale, view bounds and viewer rectangle.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矢量瓦片请求参数。
 */
public class VectorTileParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public boolean cacheEnabled;

    public int compressTolerance;

    public CoordinateType coordinateType;

    public VectorTileLayer[] layers;

    public Point2D originPoint;

    public PrjCoordSys prjCoordSys;

    public boolean returnAttributes;

    public boolean returnCutEdges;

    public double scale;

    public Rectangle2D viewBounds;

    public Rectangle viewer;

    public VectorTileParameter() {

    }
}

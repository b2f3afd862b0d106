/*
 * Holds, as plain mutable bean properties, what one UTFGrid request needs: the map name,
 * geographic and view bounds, pixel width and height, an origin, the grid cell size, the feature
 * query and a cache switch, plus center, scale, projection and an optional clip region. The
 * UTFGrid tile cache takes this same type both when a result is stored and when one is looked up.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * UTFGrid 请求参数。
 */
public class UTFGridParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mapName;
    private Rectangle2D bounds;
    private Rectangle2D viewBounds;
    private int width;
    private int height;
    private Point2D origin;
    /**
     * Nothing in this class checks the cell size against width or height, and it does not reject
     * zero either.
     */
    private int pixCell;
    private QueryParameterSet queryParameterSet;
    private boolean cacheEnable;
    private Point2D center;
    private double scale;
    private PrjCoordSys prjCoordSys;
    private Geometry clipRegion;

    /**
     * Every property starts at its Java default: null references, zero for the numbers and false
     * for cacheEnable.
     */
    public UTFGridParameter() {

    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Rectangle2D getViewBounds() {
        return viewBounds;
    }

    public void setViewBounds(Rectangle2D viewBounds) {
        this.viewBounds = viewBounds;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Point2D getOrigin() {
        return origin;
    }

    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    /**
     * 每个网格单元的像素边长。
     */
    public int getPixCell() {
        return pixCell;
    }

    public void setPixCell(int pixCell) {
        this.pixCell = pixCell;
    }

    public QueryParameterSet getQueryParameterSet() {
        return queryParameterSet;
    }

    public void setQueryParameterSet(QueryParameterSet queryParameterSet) {
        this.queryParameterSet = queryParameterSet;
    }

    public boolean isCacheEnable() {
        return cacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    public void setCenter(Point2D center) {
        this.center = center;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        this.prjCoordSys = prjCoordSys;
    }

    /**
     * 裁剪区域，未设置时为 null。
     */
    public Geometry getClipRegion() {
        return clipRegion;
    }
}

/*
 * Public-field description of a map resource as served in JSON: name and description, extents and
 * center, scale limits and visible scale list, viewer, projection and units, plus rendering
 * switches such as antialiasing, background style, color mode, dynamic projection and text display
 * limits.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;

import java.io.Serializable;

/**
 * 地图资源（maps/{name}.json）的内容。
 */
public class MapContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String description;
    public Rectangle2D bounds;
    public Rectangle2D viewBounds;
    public Point2D center;
    public double scale;
    public double minScale;
    public double maxScale;
    public Rectangle viewer;
    public PrjCoordSys prjCoordSys;
    /**
     * Units decode from either a constant name or an ordinal.
     */
    public Unit coordUnit;
    public Unit distanceUnit;
    public double[] visibleScales;
    public boolean visibleScalesEnabled;
    public String customParams;
    public double angle;
    public boolean antialias;
    public Style backgroundStyle;
    public MapColorMode colorMode;
    public boolean dynamicProjection;
    public boolean markerAngleFixed;
    public double maxVisibleTextSize;
    public int maxVisibleVertex;
    public double minVisibleTextSize;
    public boolean overlapDisplayed;
    public boolean paintBackground;
    public boolean textAngleFixed;
    public boolean textOrientationFixed;

    /**
     * Public fields and a no-argument constructor let JavaBeanJsonUtils encode and decode it field
     * by field; absent keys leave references null and numbers zero.
     */
    public MapContent() {
    }
}

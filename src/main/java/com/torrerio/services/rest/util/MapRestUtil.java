/*
 * Builds a map's default drawing parameters from a map resource's content plus its layer list.
 * getMapParameter starts from a MapParameter named after the content, then overwrites its fields
 * from the content. A few fields are copied only when the content supplies them, so the
 * MapParameter defaults survive; all other fields are copied as they are, nulls included. The
 * class holds no state and only offers static methods.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.commontypes.MapContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图 REST 资源与组件参数之间的转换。
 */
public final class MapRestUtil {

    /**
     * Private so the utility is never instantiated.
     */
    private MapRestUtil() {
    }

    /**
     * 由地图资源的内容与图层列表得到地图的默认参数；内容未给出的字段保留 MapParameter 的默认值。
     */
    public static MapParameter getMapParameter(MapContent content, List<Layer> layers) {
        MapParameter parameter = new MapParameter(content.name);
        parameter.description = content.description;
        // A null bounds keeps the MapParameter default instead of being overwritten with null; the
        // same rule applies to viewBounds, viewer and customParams below.
        if (content.bounds != null) {
            parameter.bounds = content.bounds;
        }
        if (content.viewBounds != null) {
            parameter.viewBounds = content.viewBounds;
        }
        // When no center is given, it falls back to the center of viewBounds. That is the
        // content's viewBounds if set, otherwise the default, so viewBounds must already be
        // settled before this line.
        parameter.center = content.center != null ? content.center : parameter.viewBounds.center();
        if (content.viewer != null) {
            parameter.viewer = content.viewer;
        }
        // From here on, content values replace the defaults even when they are null or zero.
        parameter.scale = content.scale;
        parameter.minScale = content.minScale;
        parameter.maxScale = content.maxScale;
        parameter.prjCoordSys = content.prjCoordSys;
        parameter.coordUnit = content.coordUnit;
        parameter.distanceUnit = content.distanceUnit;
        parameter.visibleScales = content.visibleScales;
        parameter.visibleScalesEnabled = content.visibleScalesEnabled;
        if (content.customParams != null) {
            parameter.customParams = content.customParams;
        }
        parameter.angle = content.angle;
        parameter.antialias = content.antialias;
        parameter.backgroundStyle = content.backgroundStyle;
        parameter.colorMode = content.colorMode;
        parameter.dynamicProjection = content.dynamicProjection;
        parameter.markerAngleFixed = content.markerAngleFixed;
        parameter.maxVisibleTextSize = content.maxVisibleTextSize;
        parameter.maxVisibleVertex = content.maxVisibleVertex;
        parameter.minVisibleTextSize = content.minVisibleTextSize;
        parameter.overlapDisplayed = content.overlapDisplayed;
        parameter.paintBackground = content.paintBackground;
        parameter.textAngleFixed = content.textAngleFixed;
        parameter.textOrientationFixed = content.textOrientationFixed;
        // A null layer list becomes an empty list. Otherwise the layers are put into a new list,
        // so adding to or removing from the caller's list later does not change the parameter.
        parameter.layers = layers == null ? new ArrayList<Layer>() : new ArrayList<Layer>(layers);
        return parameter;
    }
}

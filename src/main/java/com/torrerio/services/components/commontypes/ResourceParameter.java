/*
 * Request for a map symbol resource: map name, style, pixel width and height, resource kind and
 * image output options.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 地图资源（符号图片）的获取参数。
 */
public class ResourceParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mapName;

    public Style style;

    public int width;

    public int height;

    public ResourceType type;

    public ImageOutputOption outputOption;

    public ResourceParameter() {

    }
}

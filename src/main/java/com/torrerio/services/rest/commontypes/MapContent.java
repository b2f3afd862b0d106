package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * 地图资源（maps/{name}.json）的内容。
 */
public class MapContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public MapContent() {
    }
}

package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 地图鹰眼图。
 */
public class Overview implements Serializable {

    private static final long serialVersionUID = 1L;

    public Overview() {

    }
}

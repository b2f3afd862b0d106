/*
 * Overview map: the URL of a whole-map image and the map extent it shows.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 地图鹰眼图：全图图片的地址与其地图范围。
 */
public class Overview implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imageUrl;

    public Rectangle2D viewBounds;

    public Overview() {

    }
}

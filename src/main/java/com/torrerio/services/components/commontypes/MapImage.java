/*
 * Carries one rendered map image together with the MapParameter that produced it. The
 * BufferedImage field is transient, so after a serialization round trip only imageData and
 * imageUrl remain.
 */
package com.torrerio.services.components.commontypes;

import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * 地图图片：出图参数，以及图片的 URL、字节或 BufferedImage（视 ReturnType 而定）。
 */
public class MapImage implements Serializable {

    private static final long serialVersionUID = 1L;

    public MapParameter mapParam;

    public byte[] imageData;

    public String imageUrl;

    public long lastModified;

    /**
     * 仅在本进程内使用，不序列化。
     */
    public transient BufferedImage image;

    public MapImage() {

    }

    public MapImage(MapParameter mapParam) {
        this.mapParam = mapParam;
    }
}

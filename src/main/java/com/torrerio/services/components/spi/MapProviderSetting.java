/*
 * Serializable setting pair: a local output path for cached images and resource files, and the
 * site address under which that output is reached.
 */
package com.torrerio.services.components.spi;

import java.io.Serializable;

/**
 * 地图服务提供者的设置：输出目录（图片缓存与资源文件）与其对外地址。
 */
public class MapProviderSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    public String outputPath;

    public String outputSite;

    public MapProviderSetting() {
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getOutputSite() {
        return outputSite;
    }
}

package com.torrerio.services.components;

/**
 * 一幅地图的切片缓存配置：缓存的比例尺，并入地图默认参数的可见比例尺。
 */
public class CacheConfig {

    public String mapName;

    public double[] scales;
}

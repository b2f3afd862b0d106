package com.torrerio.services.components;

/**
 * 地图组件的配置：图片、UTFGrid、矢量切片缓存的开关与切片源配置，输出目录，缓存过期时间（分钟，0 为不过期），
 * 只读缓存，以及各地图的缓存比例尺。
 */
public class MapConfig {

    private CacheConfig[] cacheConfigs;
    private long expired;
    private String outputPath;
    private Object tileCacheConfig;
    private Object utfGridCacheConfig;
    private Object vectorTileCacheConfig;
    private boolean cacheReadOnly;
    private boolean useCache;
    private boolean useUTFGridCache;
    private boolean useVectorTileCache;

    public MapConfig() {
    }

    public CacheConfig[] getCacheConfigs() {
        return cacheConfigs;
    }

    public void setCacheConfigs(CacheConfig[] cacheConfigs) {
        this.cacheConfigs = cacheConfigs;
    }

    public long getExpired() {
        return expired;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public Object getTileCacheConfig() {
        return tileCacheConfig;
    }

    public void setTileCacheConfig(Object tileCacheConfig) {
        this.tileCacheConfig = tileCacheConfig;
    }

    public Object getUtfGridCacheConfig() {
        return utfGridCacheConfig;
    }

    public void setUtfGridCacheConfig(Object utfGridCacheConfig) {
        this.utfGridCacheConfig = utfGridCacheConfig;
    }

    public Object getVectorTileCacheConfig() {
        return vectorTileCacheConfig;
    }

    public void setVectorTileCacheConfig(Object vectorTileCacheConfig) {
        this.vectorTileCacheConfig = vectorTileCacheConfig;
    }

    public boolean isCacheReadOnly() {
        return cacheReadOnly;
    }

    public void setCacheReadOnly(boolean cacheReadOnly) {
        this.cacheReadOnly = cacheReadOnly;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseUTFGridCache() {
        return useUTFGridCache;
    }

    public void setUseUTFGridCache(boolean useUTFGridCache) {
        this.useUTFGridCache = useUTFGridCache;
    }

    public boolean isUseVectorTileCache() {
        return useVectorTileCache;
    }

    public void setUseVectorTileCache(boolean useVectorTileCache) {
        this.useVectorTileCache = useVectorTileCache;
    }
}

package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * REST 请求缓存的配置：内存中最多条目数、存活与空闲时间（秒）、磁盘上限（MB）。
 */
public class RestProviderCacheConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public int maxElementsInMemory;

    public long timeToLiveSeconds;

    public long timeToIdleSeconds;

    public int maxSizeOnDisk;

    public RestProviderCacheConfig() {

    }
}

/*
 * Tuning values for the REST request cache, with the defaults set by field initializers.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * REST 请求缓存的配置：内存中最多条目数、存活与空闲时间（秒，0 为不限）、磁盘上限（MB）。默认内存 1000 条、
 * 不限时、磁盘 100 MB（ehcache 要求磁盘上限大于 0）。
 */
public class RestProviderCacheConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public int maxElementsInMemory = 1000;

    public long timeToLiveSeconds;

    public long timeToIdleSeconds;

    /**
     * A new instance already holds the nonzero defaults, so callers only set what they need to
     * change.
     */
    public int maxSizeOnDisk = 100;

    public RestProviderCacheConfig() {

    }
}

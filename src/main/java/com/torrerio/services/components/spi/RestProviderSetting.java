/*
 * Read-only view of a REST-backed provider's settings: root URL, token, HTTP referer, cache switch
 * and cache configuration.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;

/**
 * 基于 REST 服务的提供者的设置：服务根地址、令牌、Referer、是否缓存与缓存配置。
 */
public interface RestProviderSetting {

    String getToken();

    String getHTTPReferer();

    String getRestServiceRootURL();

    boolean getUseCache();

    RestProviderCacheConfig getCacheConfig();
}

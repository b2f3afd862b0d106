/*
 * Holds the settings a REST map provider needs as public mutable fields and hands them out through
 * the RestProviderSetting getters. equals and hashCode cover the same seven fields, so equal
 * settings always hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.RestProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>Title: RestMapProviderSetting</p>
 *
 * <p>Description: RestMapProvider的参数配置类。</p>
 */
public class RestMapProviderSetting extends MapProviderSetting implements RestProviderSetting {
    private static final long serialVersionUID = 1L;
    /**
     * Passed by RestProviderBase.init to RestProviderCache as the cache's root. userName and
     * password have no getter in this class; here they only take part in equals and hashCode.
     */
    public String restServiceRootURL;
    public String userName;
    public String password;
    /**
     * 服务使用的token内容。
     */
    public String token;
    /**
     * 请求服务发送的 HTTP 请求的 Referer 内容
     */
    public String httpReferer;
    /**
     * 是否使用服务本地缓存功能
     */
    public boolean useCache = true; //默认使用缓存
    /**
     * REST服务的缓存配置。
     */
    public RestProviderCacheConfig restProviderCacheConfig;

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getHTTPReferer() {
        return this.httpReferer;
    }

    @Override
    public String getRestServiceRootURL() {
        return this.restServiceRootURL;
    }

    @Override
    public boolean getUseCache() {
        return this.useCache;
    }

    @Override
    public RestProviderCacheConfig getCacheConfig() {
        return this.restProviderCacheConfig;
    }

    /**
     * Matches only another RestMapProviderSetting, subclasses included, whose root URL,
     * credentials, token, cache flag, cache config and referer all agree. Each field is compared
     * null-safely, so two settings that both have a null token still compare equal. Fields
     * inherited from MapProviderSetting are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RestMapProviderSetting)) {
            return false;
        }
        RestMapProviderSetting restMPSetting = (RestMapProviderSetting) obj;

        return new EqualsBuilder().append(restServiceRootURL, restMPSetting.restServiceRootURL)
                .append(userName, restMPSetting.userName)
                .append(password, restMPSetting.password)
                .append(token, restMPSetting.token)
                .append(useCache, restMPSetting.useCache)
                .append(restProviderCacheConfig, restMPSetting.restProviderCacheConfig)
                .append(httpReferer, restMPSetting.httpReferer)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Seeds for HashCodeBuilder, which requires both to be odd. The append order differs from
        // equals but covers exactly the same fields, so objects that are equal still get equal
        // hashes.
        int hashCodeInitialValue = 1395;
        int hashCodeMultiplierValue = 1397;
        return new HashCodeBuilder(hashCodeInitialValue, hashCodeMultiplierValue)
                .append(restServiceRootURL)
                .append(password)
                .append(userName)
                .append(token)
                .append(useCache)
                .append(restProviderCacheConfig)
                .append(httpReferer)
                .toHashCode();
    }
}

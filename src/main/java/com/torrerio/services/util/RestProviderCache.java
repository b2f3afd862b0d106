/*
 * Caches the response bytes of REST requests in an Ehcache cache named per instance, keyed by
 * request URL, method and entity text. Every instance shares one static CacheManager, created once
 * under a lock with a disk store. Each store, lookup or config change resolves the named cache and
 * creates it from the instance's config when it is absent, falling back to a default name if that
 * fails. close removes the named cache, and destroy shuts the shared manager down.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于ehcache的rest请求结果缓存，以请求的url、方法和实体内容作为缓存键
 */
public class RestProviderCache {
	private static final String CACHE_PATH = "output/temp/restrequestcache";
	private static final String MANAGER_NAME = "RestProviderCacheManager";
	private static final String DEFAULT_CACHE_NAME = "RestProviderRequestCache";
	private static final String ENCODING = "UTF8";

	/**
	 * Holds the URL-decoded name, which resolveCache may replace with the default name.
	 */
	private String cacheName;

	// ehcache 需要的
	private static CacheManager cacheManager;
	private static final ReentrantLock managerLock = new ReentrantLock();
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");

	private RestProviderCacheConfig config = null;
	private LocLogger logger = LogUtil.getLocLogger(RestProviderCache.class, resourceManager);

	/**
	 * A null config is replaced by a default one, which later supplies the limits for cache
	 * creation. updateConfig is given the argument itself, so when no config was passed an already
	 * registered cache keeps its settings.
	 */
	public RestProviderCache(String cacheName, RestProviderCacheConfig config) {
		setCacheName(cacheName);
		this.config = config;
		if (this.config == null) {
			this.config = new RestProviderCacheConfig();
		}
		initCacheManager();
		Cache cache = cacheManager.getCache(cacheName);
		if(cache != null){
			updateConfig(config);
		}
	}

	public RestProviderCache(String cacheName) {
		this(cacheName, null);
	}

	public String getCacheName() {
		return this.cacheName;
	}

	/**
	 * close runs before the new name is stored, so it removes the cache registered under the old
	 * name.
	 */
	public void setCacheName(String cacheName) {
		if (this.cacheName != null && !this.cacheName.equals(cacheName)) {
			// the cacheName is different
			this.close();
		}
		this.cacheName = decodeCacheName(cacheName);
	}

	private void initCacheManager() {
		try {
			managerLock.lock();
			// Checked under managerLock so that concurrent constructors create only one manager;
			// the shutdown-hook property is set before the manager is built.
			if (cacheManager == null) {
				System.setProperty("net.sf.ehcache.enableShutdownHook", "true");
				DiskStoreConfiguration diskStoreConfig = new DiskStoreConfiguration();
				diskStoreConfig.setPath(getCachePath());
				Configuration cacheConfig = new Configuration();
				cacheConfig.updateCheck(false);
				cacheConfig.monitoring(Configuration.Monitoring.AUTODETECT);
				// 打开动态创建缓存的开关
				cacheConfig.dynamicConfig(true);
				cacheConfig.name(MANAGER_NAME);
				cacheConfig.diskStore(diskStoreConfig);
				cacheManager = CacheManager.newInstance(cacheConfig);
			}
		} finally {
			managerLock.unlock();
		}
	}

	private String getCachePath() {
		return Tool.getOutputPath(CACHE_PATH);
	}

	private String decodeCacheName(String cacheName) {
		try {
			// For example, my%20cache decodes to my cache, and a plus sign becomes a space.
			return URLDecoder.decode(cacheName, ENCODING);
		} catch (UnsupportedEncodingException e) {
			logger.info(e.getMessage());
			return cacheName;
		}
	}

	private Cache resolveCache() {
		// 每次都尝试获取指定cacheName的Cache，如果出现异常，则改用默认的cacheName
		Cache cache = null;
		try {
			cache = getOrCreateCache(cacheName);
		} catch (CacheException e) {
			logger.warn(resourceManager.getMessage("RestProviderCache.useDefaultCache", new String[] { cacheName, DEFAULT_CACHE_NAME }));
			try {
				cache = getOrCreateCache(DEFAULT_CACHE_NAME);
				// After a fallback this instance keeps the default name for every later call,
				// including close. When both attempts fail the method returns null and callers
				// skip the cache.
				cacheName = DEFAULT_CACHE_NAME;
			} catch (CacheException e1) {
				cache = null;
				logger.warn(e1.getMessage());
			}
		}

		return cache;
	}

	private Cache getOrCreateCache(String cacheName) throws CacheException {
		Cache cache = cacheManager.getCache(cacheName);
		if (cache != null) {
			return cache;
		}
		// Synchronizing on the shared manager serialises creation between instances; addCache is
		// skipped when the manager already holds a cache under this instance's name.
		synchronized (cacheManager) {
			cache = new Cache(cacheName, config.maxElementsInMemory, MemoryStoreEvictionPolicy.LRU, true, getCachePath(), false,
					config.timeToLiveSeconds, config.timeToIdleSeconds, true, 120L, null, null, 0, 100, true);
			// The limit is in megabytes: a maxSizeOnDisk of 5 gives 1024 * 1024 * 5 = 5242880
			// bytes, and the long literal keeps the product from overflowing int.
			cache.getCacheConfiguration().setMaxBytesLocalDisk(1024L * 1024 * config.maxSizeOnDisk);
			if (cacheManager.getCache(this.cacheName) == null) {
				cacheManager.addCache(cache);
			}
		}
		// 重新通过cacheManager获取，以反映其他线程对缓存的添加或移除
		return cacheManager.getCache(cacheName);
	}

	public void cache(Request request, byte[] content) {
		if (content == null || content.length == 0) {
			return;
		}
		Serializable key = new CacheKey(request);
		Cache cache = resolveCache();
		if (cache != null) {
			cache.put(new Element(key, content));
		}
	}

	public void updateConfig(RestProviderCacheConfig config) {
		if (config == null) {
			return;
		}
		Cache cache = resolveCache();
		if(cache == null){
			return;
		}
		CacheConfiguration cacheConfiguration = cache.getCacheConfiguration();
		cacheConfiguration.setMaxEntriesLocalHeap(config.maxElementsInMemory);
		cacheConfiguration.setTimeToLiveSeconds(config.timeToLiveSeconds);
		cacheConfiguration.setMaxBytesLocalDisk(1024L * 1024 * config.maxSizeOnDisk);
		cacheConfiguration.setTimeToIdleSeconds(config.timeToIdleSeconds);
	}

	/**
	 * Returns null when no cache can be resolved, on a miss or an expired entry, or when the
	 * stored value is not a byte array.
	 */
	public byte[] getCache(Request request) {
		CacheKey key = new CacheKey(request);
		Cache cache = resolveCache();
		if (cache == null) {
			return null;
		}
		Element element = cache.get(key);
		if (element == null) {
			return null;
		}
		Object value = element.getObjectValue();
		return value instanceof byte[] ? (byte[]) value : null;
	}

	/**
	 * Removal is by name on the shared manager, so other instances using the same name lose the
	 * cache too; their next call creates it again, empty.
	 */
	public void close() {
		if (cacheManager != null) {
			cacheManager.removeCache(getCacheName());
		}
	}

	public void clearCache() {
		Cache cache = resolveCache();
		if (cache != null) {
			cache.removeAll();
		}
	}

	/**
	 * Affects every instance; the next constructor call builds a new manager through
	 * initCacheManager.
	 */
	public static void destroy() {
		if (cacheManager != null) {
			cacheManager.shutdown();
		}
		cacheManager = null;
	}

	/**
	 * Serializable because Ehcache requires serializable keys for elements it writes to disk.
	 * entity stays null when the request has no entity, so a GET and a POST to the same URL, or
	 * two POSTs with different bodies, give different keys.
	 */
	static class CacheKey implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url;
		public String method;
		public String entity;

		public CacheKey(Request request) {
			this.url = request.getResourceRef().toString();
			this.method = request.getMethod().toString();
			if (request.getEntity() != null) {
				this.entity = request.getEntityAsText();
			}
		}

		@Override
		public boolean equals(Object other) {
			if (other == null) {
				return false;
			}
			if (other == this) {
				return true;
			}
			if (!(other instanceof CacheKey)) {
				return false;
			}

			EqualsBuilder builder = new EqualsBuilder();
			CacheKey that = (CacheKey) other;
			builder.append(this.url, that.url).append(this.entity, that.entity).append(this.method, that.method);
			return builder.isEquals();
		}

		@Override
		public int hashCode() {
			// hashCode uses the same three fields as equals, so equal keys hash alike;
			// HashCodeBuilder requires both seeds to be odd.
			HashCodeBuilder builder = new HashCodeBuilder(21207, 21209);
			builder.append(this.url);
			builder.append(this.entity);
			builder.append(this.method);
			return builder.toHashCode();
		}

	}
}

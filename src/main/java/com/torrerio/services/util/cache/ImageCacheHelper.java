/*
 * Contract for the map image disk cache. It derives file paths, URLs and keys from the same
 * MapParameter and ImageOutputOption pair, and separates cached images from temporary ones. It can
 * also turn a cache path into a URL and clear cached files by path, optionally with an explicit
 * cache directory.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;

/**
 * 地图图片磁盘缓存的命名、键与 URL。
 */
public interface ImageCacheHelper {

    /**
     * 缓存图片的文件路径。
     */
    String getImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    /**
     * 不参与缓存的临时图片文件路径。
     */
    String getTempImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    /**
     * 缓存图片的访问 URL。
     */
    String getImageURL(MapParameter mapParam, ImageOutputOption outputOption);

    String getCacheKey(MapParameter mapParam, ImageOutputOption outputOption);

    String getTempKey(MapParameter mapParam, ImageOutputOption outputOption);

    /**
     * 把缓存目录下的文件路径转为 URL。
     */
    String pathToUrl(String path);

    void clearCache(String path);

    void clearCache(String path, String cacheDir);
}

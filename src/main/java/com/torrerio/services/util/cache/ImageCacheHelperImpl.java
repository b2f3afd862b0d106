/*
 * Builds cache file paths, cache keys and public URLs for rendered map images, and deletes a map's
 * cached folders. buildFileName joins a folder from getCacheDirectory (cachePath, map name with
 * hex viewer size, a scale folder and a tile folder) with a file name. That name is either a
 * random number or the center pixel column and row plus a hash key from buildKey. pathToUrl strips
 * cachePath from such a path and places the rest under "temp" after baseUrl. The clearCache
 * methods delete folders under basePath whose names start with the map name and "_", the first
 * level getCacheDirectory creates. The three path fields are set only in the constructor.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Locale;

public final class ImageCacheHelperImpl implements ImageCacheHelper {
    /**
     * Limit on totalBlockCount in getTileIndex, counted in blocks of TILE_SIZE pixels, not in
     * single pixels.
     */
    private static final int MAX_PIXEL_COUNT = 160000;

    /**
     * Serves both as the block side used to count blocks in getTileIndex and as the tile size
     * chosen there for large maps.
     */
    private static final int TILE_SIZE = 20000;

    /**
     * 位图缓存目录名称
     */
    private static final String TEMP_DIR_NAME = "temp";

    /** 单位值 */
    private static final int UNIT_VALUE = 1;

    /**
     * Supplies the localized messages for the argument errors thrown by buildKey.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.util.cache.ImageCache");

    /** 类加载时的时间，用于生成临时键 */
    private static final long startTime = System.currentTimeMillis();

    /** 位图缓存根路径 */
    private String basePath = null;

    /** 位图根 URL 地址 */
    private String baseUrl = null;

    /** 缓存目录路径 */
    private String cachePath = null;


    /**
     * 默认创造方法
     * 
     * @param basePath 位图缓存根路径
     * @param baseUrl 位图根 URL 地址
     * @param dirName 缓存目录
     */
    public ImageCacheHelperImpl(String basePath, String baseUrl, String dirName) {
        super();
        this.basePath = basePath;
        // 将路径设置成相同分隔线，方法 pathToUrl 中使用到
        if (basePath.endsWith("/") || basePath.endsWith("\\")) {
            // When basePath already ends in a separator, dirName is appended directly, so
            // "d:/maps/" and "d:/maps" both give "d:/maps/temp". pathToUrl strips cachePath as an
            // exact prefix, so its form must match the paths built from it.
            this.cachePath = basePath + dirName;
        } else {
            this.cachePath = basePath + "/" + dirName;
        }
        this.baseUrl = baseUrl;
    }

    /**
     * 使用默认缓存目录 temp 的构造方法
     * 
     * @param basePath 位图缓存根路径
     * @param baseUrl 位图根 URL 地址
     */
    public ImageCacheHelperImpl(String basePath, String baseUrl) {
        // Uses the "temp" folder name, which matches the folder that pathToUrl puts in URLs and
        // that clearCache(String) scans.
        this(basePath, baseUrl, TEMP_DIR_NAME);
    }

    /**
     * 获取图片对应的缓存文件名称。
     * 
     * @param mapParam
     * @param outputOption
     */
    @Override
    public String getImageFileName(MapParameter mapParam, ImageOutputOption outputOption) {
        // Non-temp key, so equal parameters give the same name across class loads when caching is
        // on.
        return buildFileName(mapParam, outputOption, false);
    }


    /**
     * 获取图片临时缓存的文件名称
     * 
     * @param mapParam
     * @param outputOption
     */
    @Override
    public String getTempImageFileName(MapParameter mapParam, ImageOutputOption outputOption) {
        // The temp key includes the class load time, so the same parameters give a different name
        // after the class is loaded again.
        return buildFileName(mapParam, outputOption, true);
    }

    /**
     * 创建图片名称
     * 
     * @param mapParam
     * @param outputOption
     * @param isTemp
     */
    private String buildFileName(MapParameter mapParam, ImageOutputOption outputOption, boolean isTemp) {
        StringBuilder builder = new StringBuilder();
        // With caching off the name is random, so two requests with equal parameters do not share
        // a file.
        if (!mapParam.cacheEnabled) {
            // 非缓存状态下，直接采用随机数生成
            builder.append(Math.abs(Tool.getRandom()));
        } else {
            // 缓存状态下，文件名由瓦片编号和缓存键组成
            builder.append(getTileCoordinates(mapParam));
            builder.append("_");
            // buildKey returns an int hash in decimal, and substring(1) drops its first character:
            // "-12345" becomes "12345", while "98765" becomes "8765".
            builder.append(buildKey(mapParam, outputOption, isTemp).substring(UNIT_VALUE));
        }
        builder.append(".");
        // DEFAULT and BINARY are replaced by PNG on the caller's outputOption itself, so the
        // change stays on that object after this call.
        if (outputOption.format.equals(OutputFormat.DEFAULT) || outputOption.format.equals(OutputFormat.BINARY)) {
            outputOption.format = OutputFormat.PNG;
        }
        // The extension is the enum name in lower case, e.g. PNG gives "png".
        builder.append((outputOption.format.name()).toLowerCase(Locale.getDefault()));
        // getCacheDirectory ends with File.separator, so the file name is appended with no
        // separator.
        return new StringBuffer().append(this.getCacheDirectory(mapParam)).append(builder).toString();
    }

    /**
     * 获取图片 url 地址
     * 
     * @param mapParam
     * @param outputOption
     */
    @Override
    public String getImageURL(MapParameter mapParam, ImageOutputOption outputOption) {
        // Built from the non-temp file name, so the random-name and PNG rules of buildFileName
        // apply here too.
        return pathToUrl(getImageFileName(mapParam, outputOption));
    }

    /**
     * 获取 x 方向的分辨率。
     * 
     * @param mapParam
     */
    private double getResolutionX(MapParameter mapParam) {
        // Map units per viewer pixel across; e.g. a 1000-unit wide view in a 500-pixel viewer
        // gives 2.0. Multiplying by UNIT_VALUE (1) leaves it unchanged.
        return mapParam.viewBounds.width() / mapParam.viewer.getWidth() * UNIT_VALUE;
    }

    /**
     * 获取 y 方向的分辨率。
     * 
     * @param mapParam
     */
    private double getResolutionY(MapParameter mapParam) {
        // Map units per viewer pixel vertically, computed the same way as getResolutionX.
        return mapParam.viewBounds.height() / mapParam.viewer.getHeight() * UNIT_VALUE;
    }

    /**
     * 计算列号。
     * 
     * @param mapParam
     */
    private long getColumnIndex(MapParameter mapParam) {
        double resolutionX = getResolutionX(mapParam);
        // Pixel distance of the center from the left edge of bounds, truncated toward zero:
        // center.x 150, left 100 and resolution 2 give column 25.
        return (long) ((mapParam.center.x - mapParam.bounds.leftBottom.x) / resolutionX);
    }

    /**
     * 计算行号
     *
     * @param mapParam
     * @return 计算行号
     */
    private long getRowIndex(MapParameter mapParam) {
        double resolutionY = getResolutionY(mapParam);
        // Pixel distance of the center from the bottom of bounds, measured upward and truncated
        // like the column.
        return (long) ((mapParam.center.y - mapParam.bounds.leftBottom.y) / resolutionY);
    }

    /**
     * 输出指定目录的物理绝对路径。如 d:/temp/map/512x400/1/0x0/
     *
     * @param mapParam EngineParam
     *
     * @return 缓存目录的绝对路径，如/temp/map/512x400/1/0x0/。
     */
    private String getCacheDirectory(MapParameter mapParam) {
        // d:/path/maps/temp/map/512x400/1/0x0/。
        StringBuilder builder = new StringBuilder();
        // The layout is cachePath/name_WxH/scale/tile/. The "name_" prefix is what clearCache
        // matches.
        builder.append(cachePath);
        builder.append("/");
        builder.append(mapParam.name).append("_");
        // Width and height are written in hex, so a 512x400 viewer gives "200x190".
        builder.append(Integer.toHexString(mapParam.viewer.getWidth())).append("x").append(Integer.toHexString(mapParam.viewer.getHeight()));
        // "/" and File.separator are mixed here, and pathToUrl turns separator characters into
        // '/'.
        builder.append(File.separator);
        // A scale above 1 becomes "N" plus its integer part (2.5 gives "N2"). A scale of 1 or less
        // becomes its rounded reciprocal (0.0002 gives "5000").
        builder.append(mapParam.scale > 1 ? "N" + (long) (mapParam.scale) : String.valueOf(Math.round(1 / mapParam.scale)));
        // Groups images into one folder per tile, so each folder holds a bounded set of center
        // positions.
        builder.append(File.separator).append(this.getTileIndex(mapParam)).append(File.separator);
        return builder.toString();
    }

    /**
     * 根据地图参数计算瓦片编号。
     * 
     * @param mapParam
     */
    private String getTileIndex(MapParameter mapParam) {
        // Picks a tile size in pixels from the map's pixel size, then divides the center pixel
        // column and row by that size.
        StringBuffer buf = new StringBuffer();
        long horznTileCount = 400;
        long vertcTileCount = 400;

        double resolutionX = this.getResolutionX(mapParam);
        // 地图 x 方向的分辨率计算整个地图所占的像素大小。
        long horzPxCount = (long) (mapParam.viewBounds.width() / resolutionX);

        // 计算所有的像素个数。
        double resolutionY = this.getResolutionY(mapParam);
        long vertcPxCount = (long) (mapParam.viewBounds.height() / resolutionY);

        // Integer division happens before the product, so any side under 20000 pixels gives 0
        // blocks; e.g. 50000x30000 pixels gives 2*1 = 2.
        long totalBlockCount = horzPxCount / TILE_SIZE * (vertcPxCount / TILE_SIZE);
        // 根据总的瓦片个数计算瓦片编号的方法。
        if (totalBlockCount > MAX_PIXEL_COUNT) {
            // More than 160000 blocks uses 20000-pixel tiles.
            horznTileCount = TILE_SIZE;
            vertcTileCount = TILE_SIZE;
        }
        // 如果瓦片总个数大于 1W 个，则瓦片的大小设置成 20000/20000
        else if (totalBlockCount > 10000) {
            // Counts from 10001 to 160000 also get 20000-pixel tiles, so every count above 10000
            // ends with that size.
            horznTileCount = TILE_SIZE;
            vertcTileCount = TILE_SIZE;
        }
        // 如果横纵像素数都不超过 TILE_SIZE，瓦片大小为 400x400。
        else if (horzPxCount <= TILE_SIZE && vertcPxCount <= TILE_SIZE) {
            // When both sides fit within TILE_SIZE pixels, tiles stay at 400 pixels.
            horznTileCount = 400;
            vertcTileCount = 400;
        } else {
            // 将瓦片大小加倍，直到瓦片个数不超过 2500。
            horznTileCount = 400;
            vertcTileCount = 400;
            // The do-while always doubles at least once. For 100000x10000 pixels, 800-pixel tiles
            // give 125*12 = 1500 ≤ 2500 and the loop stops. The integer quotients fall as the size
            // grows, so the loop ends.
            do {
                horznTileCount = horznTileCount * 2;
                vertcTileCount = vertcTileCount * 2;
            } while (horzPxCount / horznTileCount * (vertcPxCount / vertcTileCount) > 2500);
        }

        // 计算行列号。
        long columnIndex = this.getColumnIndex(mapParam);
        long rowIndex = this.getRowIndex(mapParam);

        // 计算瓦片的行列号。
        long horzIndex = columnIndex / horznTileCount;
        // Pixel column and row divided by tile size give the tile folder, e.g. column 1700 with
        // 800-pixel tiles gives 2.
        long vertIndex = rowIndex / vertcTileCount;
        buf.append(horzIndex).append("x").append(vertIndex);

        return buf.toString();
    }

    /**
     * 获取瓦片编号。
     * 
     * @param mapParam
     */
    private String getTileCoordinates(MapParameter mapParam) {
        // Unlike getTileIndex, these are the raw pixel column and row, so names inside one tile
        // folder differ by center position.
        StringBuffer buf = new StringBuffer();
        long columnIndex = this.getColumnIndex(mapParam);
        long rowIndex = this.getRowIndex(mapParam);
        buf.append(columnIndex).append("x").append(rowIndex);

        return buf.toString();
    }

    /**
     * 获取图片缓存路径对应的键值
     * 
     * @param mapParam
     * @param outputOption
     */
    @Override
    public String getCacheKey(MapParameter mapParam, ImageOutputOption outputOption) {
        // Non-temp key, stable for equal parameters across class loads.
        return buildKey(mapParam, outputOption, false);
    }



    /**
     * 获取图片临时缓存对应的键值
     * 
     * @param mapParam
     * @param outputOption
     */
    @Override
    public String getTempKey(MapParameter mapParam, ImageOutputOption outputOption) {
        return buildKey(mapParam, outputOption, true);
    }

    /**
     * 创建缓存键值
     * 
     * @param mapParam
     * @param outputOption
     * @param isTemp
     */
    private String buildKey(MapParameter mapParam, ImageOutputOption outputOption, boolean isTemp) {
        // 检验地图参数
        if (mapParam == null) {
            // Reached as shown only through getCacheKey and getTempKey. buildFileName reads
            // mapParam.cacheEnabled first, so there a null mapParam throws NullPointerException
            // instead.
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "mapParam"));
        }
        // 检验图片输出参数
        if (outputOption == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "outputOption"));
        }
        // 创建唯一键
        StringBuffer strBuf = new StringBuffer();
        // Rendering settings are joined with commas. Nested objects add only their hashCode, so
        // the key is only as stable as those hashCode methods.
        strBuf.append(mapParam.name).append(",");
        strBuf.append(mapParam.angle).append(",");
        strBuf.append(mapParam.antialias).append(",");
        strBuf.append(mapParam.customEntireBoundsEnabled).append(",");
        // The bounds' hash is added only when custom bounds are enabled.
        if (mapParam.customEntireBoundsEnabled && mapParam.customEntireBounds != null) {
            strBuf.append(mapParam.customEntireBounds.hashCode()).append(",");
        }
        if (mapParam.customParams != null) {
            strBuf.append(mapParam.customParams).append(",");
        }
        if(mapParam.description != null){
            strBuf.append(mapParam.description).append(",");
        }
        strBuf.append(mapParam.dynamicProjection).append(",");
        strBuf.append(mapParam.markerAngleFixed).append(",");
        strBuf.append(mapParam.maxVisibleTextSize).append(",");
        strBuf.append(mapParam.maxVisibleVertex).append(",");
        strBuf.append(mapParam.maxScale).append(",");
        strBuf.append(mapParam.minScale).append(",");
        strBuf.append(mapParam.minVisibleTextSize).append(",");
        strBuf.append(mapParam.overlapDisplayed).append(",");
        if (mapParam.overlapDisplayedOptions != null) {
            strBuf.append(mapParam.overlapDisplayedOptions.hashCode()).append(",");

        }
        strBuf.append(mapParam.paintBackground).append(",");
        strBuf.append(mapParam.textAngleFixed).append(",");
        strBuf.append(mapParam.textOrientationFixed).append(",");
        if (mapParam.backgroundStyle != null) {
            strBuf.append(mapParam.backgroundStyle.hashCode()).append(",");
        }
        if (mapParam.clipRegionEnabled && mapParam.clipRegion != null) {
            strBuf.append(mapParam.clipRegion.hashCode()).append(",");
        }
        if (mapParam.colorMode != null) {
            strBuf.append(mapParam.colorMode.name()).append(",");
        }
        if (mapParam.coordUnit != null) {
            strBuf.append(mapParam.coordUnit).append(",");
        }
        // Appended whenever the bounds are non-null, whatever the enabled flag.
        if (mapParam.customEntireBounds != null) {
            strBuf.append(mapParam.customEntireBounds.hashCode()).append(",");
        }
        if (mapParam.distanceUnit != null) {
            strBuf.append(mapParam.distanceUnit).append(",");
        }
        if (mapParam.prjCoordSys != null) {
            strBuf.append(mapParam.prjCoordSys.hashCode()).append(",");
        }
        if (mapParam.userToken != null) {
            strBuf.append(mapParam.userToken.hashCode()).append(",");
        }
        // Layer hashes are added in list order, so reordering layers changes the key.
        if (mapParam.layers != null) {
            for (Layer layer : mapParam.layers) {
                strBuf.append(layer.hashCode()).append(",");
            }
        }
        // These fixed commas keep trackingLayer and outputOption in separate positions even when
        // there are no layers or no trackingLayer.
        strBuf.append(",");
        if (mapParam.trackingLayer != null) {
            strBuf.append(mapParam.trackingLayer.hashCode());
        }
        strBuf.append(",");
        strBuf.append(outputOption.hashCode());
        // 临时键中加入类加载时间
        if (isTemp) {
            // The class load time makes temp keys change when the class is loaded again.
            strBuf.append(startTime);
        }
        // The key is String.hashCode of the whole text in decimal, so it may be negative (e.g.
        // "-4821"), and different settings can share a key.
        return String.valueOf(strBuf.toString().hashCode());
    }

    /**
     * 将文件路径转换成 URL。
     * 
     * @param path 文件路径。
     * @return 文件路径对应的 URL 地址，而不显示绝对物理路径。
     */
    @Override
    public String pathToUrl(String path) {
        // A null path gives a null URL.
        if (path == null) {
            return null;
        }
        String saveFolder = null;
        // 去掉缓存目录前缀
        if (path.indexOf(cachePath) == 0) {
            // Only a prefix at position 0 is stripped; other paths are kept whole and still put
            // after "temp".
            path = path.substring(cachePath.length());
        }
        if (path.startsWith("\\") || path.startsWith("/")) {
            // "temp" is always used here, whatever dirName the constructor got. E.g.
            // "d:/maps/temp/w_200x190\5000\3x1\12x7_55.png" becomes
            // "temp/w_200x190/5000/3x1/12x7_55.png".
            saveFolder = TEMP_DIR_NAME + path;
        } else {
            saveFolder = TEMP_DIR_NAME + "/" + path;
        }
        // On platforms whose separator is not '/', such as '\\', separators become '/' so the URL
        // is usable.
        if ('/' != File.separatorChar) {
            saveFolder = saveFolder.replace(File.separatorChar, '/');
        }
        // A null baseUrl falls to the else branch, where concatenation gives the prefix "null/".
        if (baseUrl != null && baseUrl.endsWith("/")) {// non NLS
            return baseUrl + saveFolder;
        } else {
            return baseUrl + "/" + saveFolder;
        }
    }


    /**
     * 清除缓存模块
     * 
     * @param path mapName
     */
    @Override
    public void clearCache(String path) {
        // 获得 temp 目录下 的所有文件
        StringBuilder builder = new StringBuilder();
        // Scans basePath's "temp" folder, not cachePath.
        builder.append(basePath);
        if (!(basePath.endsWith(File.separator) || basePath.endsWith("/"))) {
            builder.append('/');
        }
        builder.append(TEMP_DIR_NAME);
        // The "_" makes "world" match "world_200x190" but not "worldmap_200x190".
        final String prefixPath = path + "_";
        File tempFile = new File(builder.toString());
        // A missing folder means there is nothing to delete.
        if (tempFile.exists() == false) {
            return;
        }

        File[] subFiles = tempFile.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (subFiles == null) {
            return;
        }
        for (File subFile : subFiles) {
            String tempPath = subFile.getName();
            if (tempPath.startsWith(prefixPath)) {
                // 匹配上了，删除目录
                Tool.deleteDir(subFile);
            }
        }

    }

    /**
     * 清除缓存模块
     * 
     * @param path mapName
     * @param cacheDir 包含缓存目录路径。
     */
    @Override
    public void clearCache(String path, String cacheDir) {
        // 获得缓存目录下的所有文件
        StringBuilder builder = new StringBuilder();
        builder.append(basePath);
        if (!(basePath.endsWith(File.separator) || basePath.endsWith("/"))) {
            builder.append('/');
        }
        // A null cacheDir falls back to "temp", as in clearCache(String).
        if (cacheDir != null) {
            builder.append(cacheDir);
        } else {
            builder.append(TEMP_DIR_NAME);
        }
        // Same prefix rule as clearCache(String): map name followed by "_".
        final String prefixPath = path + "_";
        File tempFile = new File(builder.toString());
        if (tempFile.exists() == false) {
            return;
        }

        File[] subFiles = tempFile.listFiles();
        if (subFiles == null) {
            return;
        }
        for (File subFile : subFiles) {
            String tempPath = subFile.getName();
            if (tempPath.startsWith(prefixPath)) {
                // 匹配上了，删除目录
                Tool.deleteDir(subFile);
            }
        }

    }
}

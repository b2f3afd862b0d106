/*
 * Fetches two side-by-side 256 px map tiles from a running map service and checks that the image
 * tile cache stores them, reads them back, lists their tileset, clears one by area and reads the
 * other again after being reopened. It then stores and reads back a UTFGrid built from the bus
 * stop features inside the west tile, and a vector tile generated for that same tile. All three
 * caches are built by their default factories from tile source infos pointed at one per-instance
 * folder. Each cache is disposed before another is opened over that folder, and the vector cache
 * must be empty before it is filled.
 */
package com.torrerio.services.components.tilecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belmedor.transportsystems.TestSupport;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.vectortile.VectorTileGenerator;
import com.torrerio.services.providers.RestMapProvider;
import com.torrerio.services.providers.RestMapProviderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.util.GridShop;
import com.torrerio.services.util.UTFGridTool;
import com.torrerio.services.util.VectorTileUtil;

import org.junit.Test;

/** Job 6: the image, UTFGrid and vector tile caches over SQLite tile sources, filled from the map server. */
public class TileCacheTest {

    static final String MAP = "ZhengZhou";
    /** Two 256 px tiles at 0.125 degrees from the map's top left (113.55, 34.83). */
    static final Rectangle2D WEST = new Rectangle2D(113.55, 34.705, 113.675, 34.83);
    /**
     * EAST starts at the west tile's right edge 113.675, so a box strictly inside 113.675..113.80
     * touches EAST alone. Each tile spans 0.125 degrees over 256 px, which is 0.00048828125
     * degrees per pixel, the resolution passed to GridShop below.
     */
    static final Rectangle2D EAST = new Rectangle2D(113.675, 34.705, 113.80, 34.83);

    /**
     * The nanoTime suffix gives every test instance an empty folder, so no tile from an earlier
     * run can answer a read, and the first vector lookup is null.
     */
    private final String dir = "target/tile-cache/" + System.nanoTime();

    /**
     * Caching is off, so each image and query in this test is fetched from the server rather than
     * from the provider's HTTP cache.
     */
    private static RestMapProvider provider() {
        RestMapProviderSetting setting = new RestMapProviderSetting();
        setting.restServiceRootURL = TestSupport.server() + "/iserver/services/map-transit/rest";
        setting.useCache = false;
        return new RestMapProvider(setting);
    }

    /**
     * Starts from the map's default parameter and replaces only the extent. It asks for a BINARY
     * return so that getMapImage fills imageData with the bytes that the cache stores and the
     * asserts compare.
     */
    private static MapParameter tile(RestMapProvider provider, Rectangle2D bounds) {
        MapParameter tile = provider.getDefaultMapParameter(MAP);
        tile.viewBounds = new Rectangle2D(bounds);
        tile.rectifyType = RectifyType.BYVIEWBOUNDS;
        tile.returnType = ReturnType.BINARY;
        return tile;
    }

    @Test
    public void storesReadsListsAndClearsTiles() throws Exception {
        RestMapProvider provider = provider();
        ImageOutputOption png = new ImageOutputOption();
        SMTilesTileSourceInfo info = new SMTilesTileSourceInfo();
        info.setOutputPath(dir);
        // The cache is keyed by the map parameter together with the output option, so every lookup
        // must pass the same west or east parameter and the same png option.
        ImageTileCache<SMTilesTileSourceInfo> cache = new DefaultImageTileCacheFactory<SMTilesTileSourceInfo>().newInstance(info);
        MapParameter west = tile(provider, WEST);
        MapParameter east = tile(provider, EAST);
        byte[] westImage = provider.getMapImage(west, png).imageData;
        cache.cacheImage(west, png, westImage);
        cache.cacheImage(east, png, provider.getMapImage(east, png).imageData);
        // tileData comes back as an Object and is cast to the byte array that was stored.
        assertArrayEquals(westImage, (byte[]) cache.getImageCache(west, png).tileData);

        // Both tiles share one map, tile size and scale, so they are listed as a single tileset
        // whose metadata records the 256 px tile width.
        TilesetInfo[] tilesets = cache.getTilesetInfos(MAP);
        assertEquals(1, tilesets.length);
        assertEquals(256, tilesets[0].metaData.tileWidth);
        // Clearing a box inside the east tile drops that tile only.
        cache.clear(MAP, new Rectangle2D(113.70, 34.75, 113.75, 34.80));
        // After the clear, only the west tile is left; the reopened cache below still finds it.
        assertNull(cache.getImageCache(east, png));
        // The cache is disposed first, so the second instance has to read the SQLite file in the
        // folder rather than share any state with the first.
        cache.dispose();
        // The tiles live in the SQLite file: a new cache over the same folder reads them back.
        cache = new DefaultImageTileCacheFactory<SMTilesTileSourceInfo>().newInstance(info);
        assertArrayEquals(westImage, (byte[]) cache.getImageCache(west, png).tileData);
        cache.dispose();

        // UTFGrid and vector tiles of the west tile.
        MapParameter defaults = provider.getDefaultMapParameter(MAP);
        // Builds the grid request from the map defaults for the bus stop layer; its extent is then
        // narrowed to WEST so that it names the same tile as the result below.
        UTFGridParameter grid = UTFGridTool.getGridParameter(4, "BusStop@ZhengZhou", defaults);
        grid.setViewBounds(WEST);
        QueryParameter stops = new QueryParameter();
        stops.name = "BusStop@ZhengZhou";
        QueryParameterSet set = new QueryParameterSet();
        set.queryParams = new QueryParameter[] {stops};
        // The grid has its origin at the map's top left and uses the per-pixel resolution of
        // 0.125/256. Tile (0, 0) from that origin is WEST, and its features come from a bounds
        // query over WEST.
        UTFGridResult result = new GridShop(256, 256, new Point2D(113.55, 34.83), 4).getUTFGridResult(0, 0, 0.125 / 256,
                provider.queryByBounds(MAP, WEST, set).recordsets[0].features);
        UTFGridTileSourceInfo utfInfo = new UTFGridTileSourceInfo();
        utfInfo.setOutputPath(dir);
        UTFGridTileCache<UTFGridTileSourceInfo> utfCache = new DefaultUTFGridTileCacheFactory<UTFGridTileSourceInfo>().newInstance(utfInfo);
        utfCache.cacheUTFGrid(grid, result);
        // The stored and returned results are compared as JSON text rather than as objects.
        assertEquals(JsonConverter.toJson(result), JsonConverter.toJson(utfCache.getUTFGridCache(grid).tileData));
        assertEquals(1, utfCache.getUTFGridTilesetInfos(MAP).length);
        utfCache.dispose();

        VectorTileParameter tile = new VectorTileParameter();
        tile.name = MAP;
        // The vector layers are derived from the default map parameter. The same tile object is
        // passed to both getVectorCache and cacheVector, so the lookup key is the same both times.
        tile.layers = VectorTileUtil.getVectorLayers(defaults, null, 0);
        tile.originPoint = new Point2D(113.55, 34.83);
        tile.prjCoordSys = defaults.prjCoordSys;
        tile.coordinateType = CoordinateType.Pixel;
        tile.scale = defaults.scale * 2;
        tile.viewBounds = WEST;
        tile.viewer = new Rectangle(0, 0, 256, 256);
        VectorTileData data = new VectorTileGenerator(tile, provider).generate();
        SVTilesTileSourceInfo vectorInfo = new SVTilesTileSourceInfo();
        vectorInfo.setOutputPath(dir);
        VectorTileCache<SVTilesTileSourceInfo> vectorCache = new DefaultVectorTileCacheFactory<SVTilesTileSourceInfo>().newInstance(vectorInfo);
        // Nothing has been stored in this fresh folder yet, so the lookup must miss before
        // cacheVector runs.
        assertNull(vectorCache.getVectorCache(tile));
        vectorCache.cacheVector(tile, data);
        assertEquals(JsonConverter.toJson(data), JsonConverter.toJson(vectorCache.getVectorCache(tile).tileData));
        vectorCache.dispose();
    }
}

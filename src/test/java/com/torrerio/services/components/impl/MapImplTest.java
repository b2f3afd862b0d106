/*
 * JUnit tests of MapImpl backed by one RestMapProvider aimed at the test server's map-transit REST
 * root. The provider's own cache is off, while the MapConfig turns on image, UTFGrid and vector
 * tile caching under an output path named by System.nanoTime, so no run reuses another's cached
 * files. Images are checked by decoding the returned PNG bytes and testing single pixels for the
 * blue of a stop marker. setUp gives the context both to the MapImpl constructor and to
 * setComponentContext, and tearDown disposes the map.
 */
package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmedor.transportsystems.TestSupport;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.MapContext;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.vectortile.VectorTileGenerator;
import com.torrerio.services.providers.RestMapProvider;
import com.torrerio.services.providers.RestMapProviderSetting;
import com.torrerio.services.util.UTFGridTool;
import com.torrerio.services.util.VectorTileUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1-3: the map facade over the REST provider, its tile-composed images, UTFGrid and vector tiles. */
public class MapImplTest {

    /**
     * The only map the provider serves, as getMapNames asserts.
     */
    static final String MAP = "ZhengZhou";

    private RestMapProvider provider;
    private MapImpl map;

    @Before
    public void setUp() {
        RestMapProviderSetting setting = new RestMapProviderSetting();
        setting.restServiceRootURL = TestSupport.server() + "/iserver/services/map-transit/rest";
        setting.useCache = false;
        setting.outputPath = "target/map-impl/output";
        setting.outputSite = "http://localhost/output";
        provider = new RestMapProvider(setting);
        MapConfig config = new MapConfig();
        config.setOutputPath("target/map-impl/" + System.nanoTime());
        config.setUseCache(true);
        config.setUseUTFGridCache(true);
        config.setUseVectorTileCache(true);
        MapContext context = new MapContext(Collections.<MapProvider>singletonList(provider), config);
        map = new MapImpl(context);
        map.setComponentContext(context);
    }

    @After
    public void tearDown() {
        map.dispose();
    }

    private static BufferedImage png(MapImage image) throws Exception {
        // ImageIO.read returns null for bytes it cannot decode, so a MapImage without encoded
        // image data fails at the caller's getRGB.
        return ImageIO.read(new ByteArrayInputStream(image.imageData));
    }

    private static void assertStop(int rgb, boolean stop) {
        // A pixel counts as stop blue when its blue byte exceeds 120 and its red byte is below 80;
        // for example 0xff2050c8 has blue 200 and red 32, so it counts. The hex colour becomes the
        // failure message.
        boolean blue = (rgb & 0xff) > 120 && ((rgb >> 16) & 0xff) < 80;
        assertEquals(Integer.toHexString(rgb), stop, blue);
    }

    @Test
    public void showsMovesMeasuresAndQueriesTheMap() throws Exception {
        assertEquals(Arrays.asList(MAP), map.getMapNames());
        MapParameter view = map.getDefaultMapParameter(MAP);
        view.returnType = ReturnType.BINARY;
        ImageOutputOption png = new ImageOutputOption();
        // Twice the scale around stop 人民公园 (113.6618, 34.7598): it lands at the centre of the 256 px image.
        MapImage zoomed = map.viewByScale(new Point2D(113.6618, 34.7598), view.scale * 2, view, png);
        // Doubling the scale halves the view width from the default 0.25 to 0.125 degrees; the
        // zoom by 0.5 below doubles it back to 0.25.
        assertEquals(0.125, zoomed.mapParam.viewBounds.width(), 1e-9);
        assertStop(png(zoomed).getRGB(128, 128), true);
        // A quarter view to the west: the stop moves 64 px to the east.
        MapImage panned = map.pan(-0.03125, 0, zoomed.mapParam, png);
        // The pan of -0.03125 degrees is a quarter of the 0.125-degree view, and a quarter of 256
        // px is 64 px, so the stop goes from x 128 to 192.
        assertStop(png(panned).getRGB(192, 128), true);
        MapImage out = map.zoom(new Point2D(113.6618, 34.7598), 0.5, zoomed.mapParam, png);
        assertEquals(0.25, out.mapParam.viewBounds.width(), 1e-9);
        MapImage box = map.viewByBounds(new Rectangle2D(113.6, 34.7, 113.7, 34.8), map.getDefaultMapParameter(MAP), png);
        // The centre is the middle of the box: (113.6 + 113.7) / 2 = 113.65 and (34.7 + 34.8) / 2
        // = 34.75.
        assertEquals(new Point2D(113.65, 34.75), box.mapParam.center);
        MapImage entire = map.viewEntire(view, png);
        // viewEntire goes back to the default bounds whatever view it is given.
        assertEquals(map.getDefaultMapParameter(MAP).viewBounds, entire.mapParam.viewBounds);

        MeasureParameter metres = new MeasureParameter();
        // Two points 0.1 degrees of longitude apart at latitude 34.75 are about 11132 m × cos
        // 34.75° ≈ 9146 m apart; the check allows 1 m either way.
        assertEquals(9146.5, map.measureDistance(MAP, new Point2D[] {new Point2D(113.6, 34.75), new Point2D(113.7, 34.75)},
                metres).distance, 1);
        QueryParameter stops = new QueryParameter();
        stops.name = "BusStop@ZhengZhou";
        QueryParameterSet set = new QueryParameterSet();
        set.queryParams = new QueryParameter[] {stops};
        // The query point is about 0.0003 degrees from the stop, inside the 0.001 tolerance; field
        // index 1 of the first feature holds the stop's name.
        assertEquals("人民公园", map.queryByDistance(MAP, Geometry.fromPoint2D(new Point2D(113.662, 34.76)), 0.001, set)
                .recordsets[0].features[0].fieldValues[1]);
    }

    @Test
    public void composesDefaultViewsFromCachedTilesAndAsksTheProviderForOthers() throws Exception {
        MapParameter view = map.getDefaultMapParameter(MAP);
        view.returnType = ReturnType.URL;
        // No tileset exists before the first default-view request; though URL is asked for, the
        // composed image comes back as BINARY.
        assertEquals(0, map.getTilesetInfos(MAP).length);
        // The map's own state: composed from 256 px tiles, which are rendered once and kept.
        MapImage tiled = map.getMapImage(view, new ImageOutputOption());
        assertEquals(ReturnType.BINARY, tiled.mapParam.returnType);
        assertEquals(1, map.getTilesetInfos(MAP).length);
        assertStop(png(tiled).getRGB(114, 123), true);

        // Another state (the stops layer hidden): drawn by the provider, no tiles are made.
        MapParameter hidden = map.getDefaultMapParameter(MAP);
        // Hiding one sub-layer makes the state differ from the default, so the provider draws it:
        // the same pixel has no stop and the tileset count stays at 1.
        hidden.layers.get(0).subLayers.get("BusStop@ZhengZhou").visible = false;
        hidden.returnType = ReturnType.BINARY;
        MapImage drawn = map.getMapImage(hidden, new ImageOutputOption());
        assertStop(png(drawn).getRGB(114, 123), false);
        assertEquals(1, map.getTilesetInfos(MAP).length);
    }

    @Test
    public void rastersStopsIntoUtfGrid() throws Exception {
        UTFGridParameter grid = UTFGridTool.getGridParameter(4, "BusStop@ZhengZhou", map.getDefaultMapParameter(MAP));
        // The tile of 256 px at 0.25 degrees whose top left is the map's top left (113.55, 34.83).
        grid.setViewBounds(new Rectangle2D(113.55, 34.58, 113.80, 34.83));
        UTFGridResult result = map.getUTFGrid(grid);
        String json = com.torrerio.services.rest.util.JsonConverter.toJson(result);
        // 人民公园 (SMID 5) at pixel (114, 71) lies in cell (28, 17).
        org.json.JSONObject o = new org.json.JSONObject(json);
        // Rows are indexed by y and characters by x; with cells 4 px on a side, 114 / 4 gives
        // column 28 and 71 / 4 gives row 17.
        char c = o.getJSONArray("grid").getString(17).charAt(28);
        // UTFGrid ids: the character code less 32, skipping '"' (34) and '\\' (92).
        int id = c - 32 - (c > 34 ? 1 : 0) - (c > 92 ? 1 : 0);
        // For example '$' (36) gives 36 − 32 − 1 = 3, the index into keys.
        String key = o.getJSONArray("keys").getString(id);
        assertEquals("5", key);
        // A second request must yield identical JSON, whether it comes from the UTFGrid cache or
        // is rastered again.
        assertEquals(json, com.torrerio.services.rest.util.JsonConverter.toJson(map.getUTFGrid(grid)));
    }

    @Test
    public void cutsVectorTilesFromQueriedFeatures() throws Exception {
        MapParameter defaults = map.getDefaultMapParameter(MAP);
        VectorTileParameter tile = new VectorTileParameter();
        tile.name = MAP;
        tile.layers = VectorTileUtil.getVectorLayers(defaults, null, 0);
        tile.originPoint = new Point2D(113.55, 34.83);
        tile.prjCoordSys = defaults.prjCoordSys;
        tile.coordinateType = CoordinateType.Pixel;
        tile.returnAttributes = true;
        // At twice the default scale a 0.125-degree square (113.55 to 113.675, 34.705 to 34.83)
        // fills the 256 px viewer, with the map's top left as pixel origin.
        tile.scale = defaults.scale * 2;
        tile.viewBounds = new Rectangle2D(113.55, 34.705, 113.675, 34.83);
        tile.viewer = new Rectangle(0, 0, 256, 256);
        // Made straight from the provider, bypassing MapImpl, so it is the reference for the map's
        // result below.
        VectorTileData direct = new VectorTileGenerator(tile, provider).generate();
        VectorRecordSet stops = stops(direct);
        assertTrue(stops.features.length > 0);
        // Stops are kept within the tile widened by the layer's expandPixels (its marker size), in tile pixels.
        int expand = 0;
        for (com.torrerio.services.components.commontypes.VectorTileLayer layer : tile.layers) {
            // Keeps the expandPixels of the last layer named BusStop@ZhengZhou and stays 0 if none
            // matches, which would make the bounds check strict.
            expand = layer.name.equals("BusStop@ZhengZhou") ? layer.expandPixels : expand;
        }
        for (VectorFeature stop : stops.features) {
            int[] xy = ((PixelGeometry) stop.geometry).points;
            assertTrue(xy[0] >= -expand && xy[0] <= 256 + expand && xy[1] >= -expand && xy[1] <= 256 + expand);
        }
        // cacheEnabled is set only after the direct generation, so the reference tile was made
        // without any caching.
        tile.cacheEnabled = true;
        VectorTileData viaMap = map.getVectorTile(tile);
        assertEquals(direct.recordsets.length, viaMap.recordsets.length);
        assertEquals(stops.features.length, stops(viaMap).features.length);
        // The second time it comes from the vector tile cache.
        assertEquals(stops.features.length, stops(map.getVectorTile(tile)).features.length);
    }

    private static VectorRecordSet stops(VectorTileData tile) {
        for (VectorRecordSet recordset : tile.recordsets) {
            if (recordset.layerName.equals("BusStop@ZhengZhou")) {
                return recordset;
            }
        }
        // A missing stops layer fails with a plain message rather than a NullPointerException
        // later.
        throw new AssertionError("no stops");
    }
}

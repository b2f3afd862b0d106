/*
 * Runs the REST map provider against a live map service, covering map metadata, rendered PNG
 * images, distance and area measurement, SQL, distance and nearest queries, the overview URL and a
 * symbol resource written to disk. Two further tests cover the response cache on its own, and the
 * provider falling back to cached responses after its server has stopped. Class setup points the
 * home folder at target, so the cache store and output files land under the build folder, and
 * teardown resets it. Each test builds its own provider through one helper. Only the last test
 * turns caching on, and it starts a server of its own so that it can stop it.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmedor.transportsystems.TestSupport;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.util.RestProviderCache;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Request;
import org.restlet.data.Method;
import org.restlet.representation.StringRepresentation;

import transitserver.TransitServer;

/** Jobs 4 and 5: the REST map provider against the replacement server's map service, and its HTTP cache. */
public class RestMapProviderTest {

    static final String MAP = "ZhengZhou";

    @BeforeClass
    public static void outputUnderTarget() {
        // The HTTP cache's disk store (output/temp/restrequestcache) resolves under this folder.
        Tool.setIserverHome("target");
    }

    @AfterClass
    public static void resetOutput() {
        // The home folder is static, so it is set back after all the tests so that later test
        // classes in the same JVM do not inherit target.
        Tool.setIserverHome(null);
    }

    /**
     * outputPath and outputSite go together: a resource URL starts with outputSite, and its
     * remaining path is the file's location under outputPath, which the symbol check below relies
     * on.
     */
    static RestMapProvider provider(String server, boolean useCache) {
        RestMapProviderSetting setting = new RestMapProviderSetting();
        setting.restServiceRootURL = server + "/iserver/services/map-transit/rest/";
        setting.useCache = useCache;
        setting.outputPath = "target/map-output";
        setting.outputSite = "http://localhost/output";
        return new RestMapProvider(setting);
    }

    /**
     * Wraps one layer query in a set. A null filter leaves the query unfiltered, as the distance,
     * nearest and offline calls use it.
     */
    static QueryParameterSet query(String layer, String filter) {
        QueryParameter q = new QueryParameter();
        q.name = layer;
        q.attributeFilter = filter;
        QueryParameterSet set = new QueryParameterSet();
        set.queryParams = new QueryParameter[] {q};
        return set;
    }

    @Test
    public void readsMapsImagesMeasuresAndQueriesFromTheMapServer() throws Exception {
        RestMapProvider provider = provider(TestSupport.server(), false);
        assertTrue(provider.getNames().contains(MAP));
        MapParameter map = provider.getDefaultMapParameter(MAP);
        assertEquals(113.55, map.bounds.getLeft(), 1e-9);
        assertEquals(256, map.viewer.getWidth());
        // The default map is in geographic WGS 84 coordinates, so the distances and extents below
        // are in degrees.
        assertEquals(4326, map.prjCoordSys.epsgCode);
        // layers.java: the map layer with its three vector layers, Java-serialized.
        assertEquals(3, map.layers.get(0).subLayers.size());
        assertTrue(map.layers.get(0).subLayers.get("BusStop@ZhengZhou") instanceof UGCVectorLayer);

        // The BINARY return makes imageData hold encoded PNG bytes that ImageIO can read.
        map.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(map, new ImageOutputOption());
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(image.imageData));
        assertEquals(256, png.getWidth());
        // Stop 人民公园 (113.6618, 34.7598) falls on pixel (114, 123) of the default 256 px view.
        assertBlue(png.getRGB(114, 123));

        MeasureParameter km = new MeasureParameter();
        km.unit = Unit.KILOMETER;
        Point2D[] path = {new Point2D(113.6, 34.75), new Point2D(113.7, 34.75), new Point2D(113.7, 34.8)};
        // The path runs 0.1 degree east along latitude 34.75, about 111.32 km times cos 34.75, or
        // roughly 9.15 km. It then runs 0.05 degree north, about 5.56 km, so the total is about
        // 14.71 km, within 0.02. Closing the path gives a right triangle with those legs, so its
        // area is about 25.44 square km.
        assertEquals(9.15 + 5.56, provider.measureDistance(MAP, path, km).distance, 0.02);
        assertEquals(9.15 * 5.56 / 2, provider.measureArea(MAP, path, km).area, 0.1);

        // The filter selects one stop, and fieldValues follow the layer's field order, with the
        // SmID first.
        QueryResult byId = provider.queryBySQL(MAP, query("BusStop@ZhengZhou", "STOPID = 'S05'"));
        assertEquals(1, byId.totalCount);
        assertArrayEquals(new String[] {"5", "人民公园", "S05"}, byId.recordsets[0].features[0].fieldValues);
        // A 0.001-degree radius around the stop's own coordinates catches only that stop.
        QueryResult near = provider.queryByDistance(MAP, Geometry.fromPoint2D(new Point2D(113.6618, 34.7598)), 0.001,
                query("BusStop@ZhengZhou", null));
        assertEquals(1, near.totalCount);
        QueryResult districts = provider.findNearest(MAP, Geometry.fromPoint2D(new Point2D(113.7, 34.8)), 0.01,
                query("District@ZhengZhou", null));
        // The point lies in one district; index 1 is the field after the SmID.
        assertEquals("金水区", districts.recordsets[0].features[0].fieldValues[1]);

        // The overview is returned as a URL to the map's image resource, not as image bytes.
        assertTrue(provider.getOverview(map, new ImageOutputOption()).imageUrl.contains("/maps/ZhengZhou/image.png?"));
        assertTrue(provider.getChartFeatureInfoSpecs().isEmpty());
        ResourceParameter symbol = new ResourceParameter();
        symbol.style = new Style();
        symbol.style.markerSize = 8;
        symbol.width = 16;
        symbol.height = 16;
        symbol.type = ResourceType.SYMBOLMARKER;
        symbol.outputOption = new ImageOutputOption(OutputFormat.PNG);
        // The provider renders the 16 px marker into a file under outputPath and returns its URL
        // under outputSite. Stripping the site prefix gives the file's path relative to
        // outputPath.
        String url = provider.getResource(MAP, symbol);
        File file = new File("target/map-output", url.substring("http://localhost/output/".length()));
        assertEquals(16, ImageIO.read(file).getWidth());
    }

    @Test
    public void readsChartSpecsFirstAndServesCachedImagesAsBufferedImages() throws Exception {
        RestMapProvider provider = provider(TestSupport.server(), false);
        // Chart specs are read before any map request in this test, and the service still lists
        // none.
        assertTrue(provider.getChartFeatureInfoSpecs().isEmpty());
        MapParameter map = provider.getDefaultMapParameter(MAP);
        map.returnType = ReturnType.BINARY;
        provider.viewEntire(MAP, map, new ImageOutputOption(OutputFormat.PNG));
        // The second view of the same state is read from the image file the first one stored.
        map.returnType = ReturnType.BUFFEREDIMAGE;
        // The BUFFEREDIMAGE return type yields a decoded image in the image field rather than
        // bytes.
        assertEquals(256, provider.viewEntire(MAP, map, new ImageOutputOption(OutputFormat.PNG)).image.getWidth());
    }

    /**
     * getRGB packs a pixel as ARGB, so red is bits 16 to 23 and blue is bits 0 to 7. For example,
     * 0xFF2040C8 gives red 32 and blue 200, which passes as a stop symbol.
     */
    static void assertBlue(int rgb) {
        int r = (rgb >> 16) & 0xff;
        int b = rgb & 0xff;
        assertTrue("not a stop: " + Integer.toHexString(rgb), b > 120 && r < 80);
    }

    @Test
    public void cachesResponsesByUrlMethodAndBody() {
        // The cache is created for one REST root, and its key combines the request URL, the method
        // and the body.
        RestProviderCache cache = new RestProviderCache("http://cache.test/rest");
        Request get = new Request(Method.GET, "http://cache.test/rest/maps.json");
        cache.cache(get, "[{\"name\":\"ZhengZhou\"}]".getBytes(StandardCharsets.UTF_8));
        // A copy of the request is the same key; the same URL with another method or body is not.
        assertEquals("[{\"name\":\"ZhengZhou\"}]", new String(cache.getCache(new Request(get)), StandardCharsets.UTF_8));
        Request post = new Request(Method.POST, "http://cache.test/rest/maps.json", new StringRepresentation("{\"a\":1}"));
        assertNull(cache.getCache(post));
        cache.cache(post, new byte[] {1});
        // The same URL and method with body {"a":2} misses, because the stored body was {"a":1}.
        assertNull(cache.getCache(new Request(Method.POST, "http://cache.test/rest/maps.json", new StringRepresentation("{\"a\":2}"))));
        assertArrayEquals(new byte[] {1}, cache.getCache(new Request(Method.POST, "http://cache.test/rest/maps.json",
                new StringRepresentation("{\"a\":1}"))));
        // After clearCache nothing can be looked up, but the disk store's directory under the
        // target home is left in place.
        cache.clearCache();
        assertNull(cache.getCache(get));
        assertTrue(new File("target/output/temp/restrequestcache").isDirectory());
    }

    @Test
    public void fallsBackToCachedMapWhenTheServerIsGone() {
        // Port 0 lets the server pick a free port, and url() reports the address it actually
        // bound.
        TransitServer server = TransitServer.start(0);
        // With caching on, this online call stores the map list, map and layer responses that the
        // offline provider replays.
        MapParameter online = provider(server.url(), true).getDefaultMapParameter(MAP);
        server.stop();
        // A new provider finds no server (status 1001): the map list, map and layers come from the cache ...
        RestMapProvider offline = provider(server.url(), true);
        // The map parameter rebuilt from cached responses must equal the one read online.
        assertEquals(online, offline.getDefaultMapParameter(MAP));
        // ... while requests that are never cached fail.
        try {
            offline.queryBySQL(MAP, query("BusStop@ZhengZhou", null));
            fail();
        } catch (ServiceRuntimeException expected) {
        }
        // The map list also comes from the cache, so it is not empty even though no server
        // answers.
        assertNotEquals(0, offline.getNames().size());
    }
}

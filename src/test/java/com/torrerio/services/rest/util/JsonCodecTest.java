/*
 * Checks the JSON codecs and the Java-serialization converter against the common beans. A region
 * geometry with nested projection and enum values must decode the same way through the reflective
 * converter and through parseJson. A type restriction must make a list field decode as a chosen
 * subclass, and a query result, a rectangle and a projection sent as a JSON message body must all
 * survive a round trip. Object-typed fields must be filled by their registered resolvers as
 * numbers or as features, and a Java stream round trip must keep the subclass while unreadable
 * bytes give null. Each test builds its own converters, and feature() returns a fresh bean for
 * every comparison.
 */
package com.torrerio.services.rest.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MTSPPath;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 12 and 13: JSON and Java-serialization round trips of the beans. */
public class JsonCodecTest {

    /**
     * The SmID field holds "7", and that value surfaces as getID() == 7 after decoding.
     */
    private static Feature feature() {
        Feature f = new Feature();
        f.geometry = Geometry.fromPoint2Ds(new Point2D[] { new Point2D(113.6, 34.7) }, GeometryType.POINT);
        f.fieldNames = new String[] { "SmID", "NAME" };
        f.fieldValues = new String[] { "7", "紫荆山" };
        return f;
    }

    @Test
    public void decodesEnumsAndNestedBeans() throws Exception {
        // A region with one part of 4 points whose last point repeats the first, carrying a WGS 84
        // projection with a nested datum spheroid.
        String json = "{\"type\":\"REGION\",\"parts\":[4],\"points\":[{\"x\":0,\"y\":0},{\"x\":1,\"y\":0},"
                + "{\"x\":1,\"y\":1},{\"x\":0,\"y\":0}],\"prjCoordSys\":{\"epsgCode\":4326,\"type\":\"PCS_EARTH_LONGITUDE_LATITUDE\","
                + "\"coordSystem\":{\"type\":\"GCS_WGS_1984\",\"datum\":{\"spheroid\":{\"axis\":6378137}}}}}";
        // The reflective codec (used once a type restriction or a setting is given) ...
        Geometry g = (Geometry) new JsonConverter().toObject(json, Geometry.class, new DecoderSetting());
        assertEquals(GeometryType.REGION, g.type);
        assertEquals(new Point2D(1, 1), g.points[2]);
        assertEquals(6378137.0, g.prjCoordSys.coordSystem.datum.spheroid.axis, 0);
        assertEquals("GCS_WGS_1984", g.prjCoordSys.coordSystem.type.name());
        // ... and the FastJson path give the same object.
        assertEquals(g, JsonConverter.parseJson(json, Geometry.class));
        // A bare enum name, not an object, decodes straight to the constant.
        assertEquals(GeometryType.TEXT, JsonConverter.parseJson("TEXT", GeometryType.class));

        // A restriction decodes a List<Layer> field as its subclass.
        JsonConverter restricted = new JsonConverter();
        // elementTypes names the class used for the elements of the restricted field; without it,
        // layers would decode as the declared element type Layer.
        JsonConverter.FieldInfo info = new JsonConverter.FieldInfo();
        info.elementTypes = new Class<?>[] { UGCLayer.class };
        restricted.addTypeRestrict(MapParameter.class, "layers", info);
        MapParameter p = restricted.to("{\"name\":\"zz\",\"layers\":[{\"name\":\"roads\",\"visible\":true,"
                + "\"datasetInfo\":{\"type\":\"LINE\"},\"subLayers\":[{\"name\":\"r1\"}]}]}", MapParameter.class);
        assertTrue(p.layers.get(0) instanceof UGCLayer);
        // The enum nested inside the restricted subclass's datasetInfo is decoded as well.
        assertEquals("LINE", ((UGCLayer) p.layers.get(0)).datasetInfo.type.name());
        // LayerCollection's element type comes from its superclass ArrayList<Layer>.
        assertEquals("r1", p.layers.get(0).subLayers.get("r1").name);
    }

    @Test
    public void roundTripsBeansThroughJsonTextAndJaxRsBodies() throws Exception {
        QueryResult result = new QueryResult();
        Recordset rs = new Recordset();
        rs.datasetName = "poi";
        rs.features = new Feature[] { feature() };
        result.recordsets = new Recordset[] { rs };
        result.totalCount = 1;
        String json = JsonConverter.toJson(result);
        // The encoded text is read with org.json to check that the field is written under the name
        // datasetName.
        assertEquals("poi", new JSONObject(json).getJSONArray("recordsets").getJSONObject(0).getString("datasetName"));
        QueryResult back = JsonConverter.parseJson(json, QueryResult.class);
        Feature f = back.recordsets[0].features[0];
        // The ID is not set on the bean directly; it is read back from the SmID field value "7".
        assertEquals(7, f.getID());
        assertArrayEquals(feature().fieldValues, f.fieldValues);
        assertEquals(feature().geometry, f.geometry);

        Rectangle2D rect = new Rectangle2D(1, 2, 3, 4);
        FastJsonUtils fast = new FastJsonUtils();
        assertEquals(rect, fast.fromJson(fast.toJson(rect), Rectangle2D.class));

        PrjCoordSys wgs = PrjCoordSysConversionTool.getWGS1984();
        String body = new JsonEncoder().toRepresentation(org.restlet.data.MediaType.APPLICATION_JSON, wgs).getText();
        // The arguments follow the JAX-RS reader signature: the type, generic type, annotations,
        // media type, headers and then the stream. The raw Class cast makes PrjCoordSys fit the
        // generic parameter, and the other arguments are left null.
        Object decoded = new JsonDecoder().readFrom((Class) PrjCoordSys.class, null, null, null, null,
                new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        assertEquals(wgs, decoded);
        // For a media type other than JSON, the encoder returns no representation at all.
        assertNull(new JsonEncoder().toRepresentation(new org.restlet.data.MediaType("text/xml"), wgs));
    }

    @Test
    public void resolversListedUnderMetaInfDecodeTheirTypes() throws Exception {
        // source and result are Object-typed, and their resolver turns plain JSON numbers into
        // Integers, so comparing them with boxed 1 and 2 passes.
        GeoRelationResult ids = JsonConverter.parseJson("{\"source\":3,\"result\":[1,2]}", GeoRelationResult.class);
        assertEquals(3, ids.source);
        assertArrayEquals(new Object[] { 1, 2 }, ids.result);
        // The same field holding a feature object is resolved to a Feature instead of a number.
        String withFeatures = "{\"source\":" + JsonConverter.toJson(feature()) + ",\"result\":[]}";
        GeoRelationResult features = JsonConverter.parseJson(withFeatures, GeoRelationResult.class);
        assertEquals(7, ((Feature) features.source).getID());
        MTSPPath path = JsonConverter.parseJson("{\"center\":{\"x\":1,\"y\":2},\"nodesVisited\":[4,5]}", MTSPPath.class);
        assertEquals(new Point2D(1, 2), path.center);
        assertArrayEquals(new Object[] { 4, 5 }, path.nodesVisited);
    }

    @Test
    public void javaStreamsCarrySerializableBeans() throws Exception {
        Layer layer = new UGCLayer();
        layer.name = "roads";
        layer.bounds = new Rectangle2D(0, 0, 1, 1);
        JavaStreamConverter converter = new JavaStreamConverter();
        // The object is read back as Layer, yet the runtime class stays UGCLayer and the fields
        // compare equal.
        Layer back = converter.toObject(converter.toStream(layer), Layer.class);
        assertTrue(back instanceof UGCLayer);
        assertEquals(layer, back);
        // Bytes that are not a Java object stream give null rather than an exception.
        assertNull(converter.toObject(new byte[] { 1, 2, 3 }, Layer.class));
    }
}

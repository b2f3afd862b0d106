/*
 * Part of the replacement server (see TransitServer): stands in for the map server's place (POI)
 * services under /iserver/services, which the app reaches through the map client's query services
 * and utils/DataUtil:
 *  - the POI map (ServerURL.url_poisearch): POST .../maps/China/queryResults.json, a SqlQuery
 *    ("ADMINCODE in (..)") or a DistanceQuery (a GCJ-02 lon/lat point and metres) on one layer,
 *    answered with {totalCount, currentCount, recordsets[{datasetName, features}]}, points in
 *    GCJ-02 lon/lat, the page startRecord/expectCount, nearest first for a distance query;
 *  - the POI data service (ServerURL.url_getpoilike): POST .../data/featureResults.json, a SQL
 *    query "NAME like '%..%'" answered with {totalCount, featureCount, features}, fieldValues
 *    NAME, ADDRESS, SMX, SMY (Web Mercator of WGS-84), SMID, records fromIndex..toIndex.
 * The places are the data set's "places" (WGS-84, each with its layer and admin code); the data
 * service also holds every bus stop as "name(公交站点)".
 */
package transitserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static transitserver.TransitServer.obj;
import static transitserver.TransitServer.str;

/**
 * Builds two in-memory place lists from the data set at registration, one of the places alone and
 * one of the places plus every bus stop (stop ids counting up from 1001), and answers the two POI
 * routes from them. queryResults filters the places for each requested layer by layer name, by
 * attribute filter and, for a distance query, by GCJ-02 distance from the first geometry point. It
 * sorts distance hits nearest first, pages each layer with the same startRecord/expectCount and
 * sums the counts over all layers. featureResults filters the combined list and takes
 * fromIndex..toIndex inclusive, and both routes share filter to turn the SQL text into a
 * predicate.
 */
final class PlaceEndpoints {

    static final String POI_MAP = "/iserver/services/map-China2014spr/rest/maps/China/queryResults.json";
    static final String POI_DATA = "/iserver/services/data-ZhengZhouPOI/rest/data/featureResults.json";

    private static final Pattern LIKE = Pattern.compile("(?i)\\s*(\\w+)\\s+like\\s+'%(.*)%'\\s*");
    private static final Pattern IN = Pattern.compile("(?i)\\s*(\\w+)\\s+in\\s*\\((.*)\\)\\s*");

    static class Place {
        int id;
        String name, address, layer, admincode;
        double lng, lat;
    }

    private final List<Place> places = new ArrayList<>();
    private final List<Place> dataset = new ArrayList<>();

    private PlaceEndpoints(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = o.get("id").getAsInt();
            p.name = str(o, "name");
            p.address = str(o, "address");
            p.layer = str(o, "layer");
            p.admincode = str(o, "admincode");
            p.lng = o.get("lng").getAsDouble();
            p.lat = o.get("lat").getAsDouble();
            places.add(p);
        }
        dataset.addAll(places);
        int id = 1000;
        for (JsonElement e : data.getAsJsonArray("stops")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = ++id;
            p.name = str(o, "name") + "(公交站点)";
            p.address = str(o, "name") + "公交站";
            p.lng = o.get("lng").getAsDouble();
            p.lat = o.get("lat").getAsDouble();
            dataset.add(p);
        }
    }

    /** 注册地图服务的 POI 查询 */
    static void register(Map<String, Function<Map<String, String>, Object>> routes, JsonObject data) {
        PlaceEndpoints e = new PlaceEndpoints(data);
        routes.put(POI_MAP, p -> e.queryResults(JsonParser.parseString(p.get(TransitServer.JSON_BODY)).getAsJsonObject()));
        routes.put(POI_DATA, p -> e.featureResults(JsonParser.parseString(p.get(TransitServer.JSON_BODY)).getAsJsonObject()));
    }

    /** 地图查询: 每个图层一个记录集, 按 startRecord/expectCount 分页 */
    private JsonObject queryResults(JsonObject body) {
        JsonObject qp = body.getAsJsonObject("queryParameters");
        int start = qp.has("startRecord") ? qp.get("startRecord").getAsInt() : 0;
        int count = qp.has("expectCount") ? qp.get("expectCount").getAsInt() : 100000;
        boolean byDistance = "DistanceQuery".equals(str(body, "queryMode"));
        double[] center = null;
        if (byDistance) {
            JsonObject point = body.getAsJsonObject("geometry").getAsJsonArray("points").get(0).getAsJsonObject();
            center = new double[]{point.get("x").getAsDouble(), point.get("y").getAsDouble()};
        }
        int total = 0, current = 0;
        JsonArray recordsets = new JsonArray();
        for (JsonElement q : qp.getAsJsonArray("queryParams")) {
            JsonObject layer = q.getAsJsonObject();
            String name = str(layer, "name");
            Predicate<Place> filter = filter(str(layer, "attributeFilter"));
            List<Place> hits = new ArrayList<>();
            for (Place p : places) {
                if (p.layer.equals(name) && filter.test(p)
                        && (!byDistance || distance(center, p) <= body.get("distance").getAsDouble())) {
                    hits.add(p);
                }
            }
            if (byDistance) {
                final double[] c = center;
                hits.sort(Comparator.comparingDouble(p -> distance(c, p)));
            }
            List<String> fields = new ArrayList<>();
            if (layer.has("fields")) {
                for (JsonElement f : layer.getAsJsonArray("fields")) {
                    fields.add(f.getAsString());
                }
            } else {
                fields.addAll(Arrays.asList("SMID", "NAME", "ADDRESS", "ADMINCODE"));
            }
            JsonArray features = new JsonArray();
            for (Place p : page(hits, start, count)) {
                JsonArray names = new JsonArray(), values = new JsonArray();
                for (String f : fields) {
                    names.add(f);
                    values.add(field(p, f));
                }
                double[] gcj = TransferEndpoints.wgsToGcj(p.lng, p.lat);
                features.add(obj("fieldNames", names, "fieldValues", values, "geometry", point(gcj[0], gcj[1], p.id)));
            }
            total += hits.size();
            current += features.size();
            recordsets.add(obj("datasetName", name, "features", features));
        }
        return obj("totalCount", total, "currentCount", current, "recordsets", recordsets);
    }

    /** 数据集查询: 字段 NAME, ADDRESS, SMX, SMY(WGS-84 的墨卡托), SMID; 取 fromIndex..toIndex */
    private JsonObject featureResults(JsonObject body) {
        Predicate<Place> filter = filter(str(body.getAsJsonObject("queryParameter"), "attributeFilter"));
        List<Place> hits = new ArrayList<>();
        for (Place p : dataset) {
            if (filter.test(p)) {
                hits.add(p);
            }
        }
        int from = body.has("fromIndex") ? body.get("fromIndex").getAsInt() : 0;
        int to = body.has("toIndex") ? body.get("toIndex").getAsInt() : hits.size() - 1;
        JsonArray features = new JsonArray();
        for (Place p : page(hits, from, to - from + 1)) {
            double[] m = mercator(p.lng, p.lat);
            JsonArray values = new JsonArray();
            values.add(p.name);
            values.add(p.address);
            values.add(String.valueOf(m[0]));
            values.add(String.valueOf(m[1]));
            values.add(String.valueOf(p.id));
            JsonArray names = new JsonArray();
            for (String f : new String[]{"NAME", "ADDRESS", "SMX", "SMY", "SMID"}) {
                names.add(f);
            }
            features.add(obj("fieldNames", names, "fieldValues", values, "geometry", point(m[0], m[1], p.id)));
        }
        return obj("totalCount", hits.size(), "featureCount", features.size(), "features", features);
    }

    /** 只认 app 发出的两种条件: "字段 like '%词%'" 与 "字段 in (值,..)"; 无条件时全选 */
    private static Predicate<Place> filter(String sql) {
        // Only the two filter shapes below are understood, and any other text throws
        // IllegalArgumentException, whereas a real SQL attribute filter on the map server accepts
        // any WHERE expression over the layer's fields.
        if (sql.trim().isEmpty()) {
            return p -> true;
        }
        Matcher like = LIKE.matcher(sql);
        if (like.matches()) {
            String field = like.group(1), word = like.group(2).replace("''", "'");
            return p -> field(p, field).toUpperCase().contains(word.toUpperCase());
        }
        Matcher in = IN.matcher(sql);
        if (in.matches()) {
            String field = in.group(1);
            List<String> values = new ArrayList<>();
            for (String v : in.group(2).split(",")) {
                values.add(v.trim().replace("'", ""));
            }
            return p -> values.contains(field(p, field));
        }
        throw new IllegalArgumentException("unsupported attributeFilter: " + sql);
    }

    private static String field(Place p, String name) {
        switch (name.toUpperCase()) {
            case "SMID":
                return String.valueOf(p.id);
            case "NAME":
                return p.name;
            case "ADDRESS":
                return p.address;
            case "ADMINCODE":
                return p.admincode == null ? "" : p.admincode;
            default:
                return "";
        }
    }

    private static List<Place> page(List<Place> all, int start, int count) {
        int from = Math.max(0, Math.min(start, all.size()));
        return all.subList(from, Math.max(from, Math.min(all.size(), from + Math.max(0, count))));
    }

    private static double distance(double[] gcjCenter, Place p) {
        double[] gcj = TransferEndpoints.wgsToGcj(p.lng, p.lat);
        return BusNetwork.distance(gcjCenter[0], gcjCenter[1], gcj[0], gcj[1]);
    }

    private static JsonObject point(double x, double y, int id) {
        JsonArray points = new JsonArray();
        points.add(obj("x", x, "y", y));
        JsonArray parts = new JsonArray();
        parts.add(1);
        return obj("type", "POINT", "points", points, "parts", parts, "id", id);
    }

    /** WGS-84 经纬度到 Web 墨卡托(米) */
    static double[] mercator(double lng, double lat) {
        double r = 6378137.0;
        return new double[]{r * Math.toRadians(lng), r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
    }
}

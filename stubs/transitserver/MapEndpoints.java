/*
 * Stands in for the map server that the map SDK's RestMapProvider talks to (REST map service at
 * /iserver/services/<name>/rest): the map list, each map's resource and layers, map images,
 * overview, distance and area measures, queries, symbol images and chart feature specs. Part of
 * the replacement server (TransitServer); every answer is computed from the request and the
 * "mapService" data (maps, their layers and styles), whose stop and line layers take their
 * features from the bus data. *.java answers are Java-serialized beans of the SDK, as the SDK
 * reads them.
 */
package transitserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.TileTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

final class MapEndpoints {

    private static final Gson GSON = new Gson();
    private static final int VIEWER = 256;
    private static final double DPI = 96;
    private static final double EARTH_RADIUS = 6378137;

    private final JsonObject map;
    private final String name;
    private final Rectangle2D bounds;
    private final List<MapLayer> layers = new ArrayList<>();

    /** One layer of a map with its features; a feature is SMID, attributes and a geometry. */
    private static final class MapLayer {
        JsonObject style;
        String name;
        GeometryType type;
        final List<Map<String, String>> attributes = new ArrayList<>();
        final List<Point2D[]> shapes = new ArrayList<>();
    }

    private MapEndpoints(JsonObject map, JsonObject data) {
        this.map = map;
        this.name = map.get("name").getAsString();
        JsonArray b = map.getAsJsonArray("bounds");
        this.bounds = new Rectangle2D(b.get(0).getAsDouble(), b.get(1).getAsDouble(), b.get(2).getAsDouble(), b.get(3).getAsDouble());
        Map<String, JsonObject> stops = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("stops")) {
            stops.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : map.getAsJsonArray("layers")) {
            JsonObject l = e.getAsJsonObject();
            MapLayer layer = new MapLayer();
            layer.style = l;
            layer.name = l.get("name").getAsString();
            layer.type = GeometryType.valueOf(l.get("type").getAsString());
            String from = l.has("from") ? l.get("from").getAsString() : "";
            if (from.equals("stops")) {
                for (JsonElement s : data.getAsJsonArray("stops")) {
                    JsonObject stop = s.getAsJsonObject();
                    add(layer, new Point2D[] {lngLat(stop)}, "NAME", TransitServer.str(stop, "name"), "STOPID", TransitServer.str(stop, "id"));
                }
            } else if (from.equals("lines")) {
                for (JsonElement s : data.getAsJsonArray("lines")) {
                    JsonObject line = s.getAsJsonObject();
                    JsonArray ids = line.getAsJsonArray("up");
                    Point2D[] points = new Point2D[ids.size()];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = lngLat(stops.get(ids.get(i).getAsString()));
                    }
                    add(layer, points, "NAME", TransitServer.str(line, "name"), "LINENO", TransitServer.str(line, "no"));
                }
            } else {
                for (JsonElement s : l.getAsJsonArray("features")) {
                    JsonObject f = s.getAsJsonObject();
                    JsonArray ring = f.getAsJsonArray("points");
                    Point2D[] points = new Point2D[ring.size()];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = new Point2D(ring.get(i).getAsJsonArray().get(0).getAsDouble(), ring.get(i).getAsJsonArray().get(1).getAsDouble());
                    }
                    add(layer, points, "NAME", TransitServer.str(f, "NAME"));
                }
            }
            layers.add(layer);
        }
    }

    private static Point2D lngLat(JsonObject stop) {
        return new Point2D(stop.get("lng").getAsDouble(), stop.get("lat").getAsDouble());
    }

    private static void add(MapLayer layer, Point2D[] shape, String... kv) {
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("SMID", String.valueOf(layer.shapes.size() + 1));
        for (int i = 0; i < kv.length; i += 2) {
            attributes.put(kv[i], kv[i + 1]);
        }
        layer.attributes.add(attributes);
        layer.shapes.add(shape);
    }

    /** Registers the map service's routes; url gives the server's own address for the URLs it answers with. */
    static void register(Map<String, Function<Map<String, String>, Object>> routes, JsonObject data, Supplier<String> url) {
        JsonObject service = data.getAsJsonObject("mapService");
        String root = "/iserver/services/" + service.get("name").getAsString() + "/rest";
        List<MapEndpoints> maps = new ArrayList<>();
        for (JsonElement e : service.getAsJsonArray("maps")) {
            maps.add(new MapEndpoints(e.getAsJsonObject(), data));
        }
        routes.put(root + "/maps.json", p -> {
            JsonArray list = new JsonArray();
            for (MapEndpoints m : maps) {
                list.add(TransitServer.obj("name", m.name, "path", url.get() + root + "/maps/" + m.name, "resourceType", "StaticResource"));
            }
            return list;
        });
        for (MapEndpoints m : maps) {
            String base = root + "/maps/" + m.name;
            routes.put(base + ".json", p -> m.resource());
            routes.put(base + "/layers.java", p -> serialize(m.layers()));
            for (String format : new String[] {"png", "jpg", "gif", "bmp"}) {
                routes.put(base + "/image." + format, p -> m.image(p, format));
            }
            routes.put(base + "/overview.json", p -> m.overview(p, url.get() + base));
            routes.put(base + "/distance.json", p -> m.measure(p, false));
            routes.put(base + "/area.json", p -> m.measure(p, true));
            routes.put(base + "/queryResults.java", p -> serialize(m.query(JsonParser.parseString(p.get(TransitServer.JSON_BODY)).getAsJsonObject())));
            routes.put(base + "/symbol.json", p -> TransitServer.obj("resourceImageUrl", url.get() + base + "/symbol.png?" + m.symbolQuery(p)));
            routes.put(base + "/symbol.png", m::symbol);
            // The maps carry no chart (nautical chart) layers, so they have no chart feature specs.
            routes.put(base + "/chartFeatureInfoSpecs.json", p -> new JsonArray());
        }
    }

    // ---- map resource and layers ----

    /** The map's default state: the bounds widened to the square 256x256 view, its scale at 96 dpi. */
    private MapParameter defaults() {
        MapParameter p = new MapParameter(name);
        p.bounds = new Rectangle2D(bounds);
        double side = Math.max(bounds.width(), bounds.height());
        Point2D c = bounds.center();
        p.viewBounds = new Rectangle2D(c.x - side / 2, c.y - side / 2, c.x + side / 2, c.y + side / 2);
        p.center = c;
        p.viewer = new Rectangle(0, 0, VIEWER, VIEWER);
        p.scale = TileTool.resolutionToScale(side / VIEWER, DPI, Unit.DEGREE);
        p.prjCoordSys = new PrjCoordSys();
        p.prjCoordSys.epsgCode = 4326;
        p.prjCoordSys.name = "GCS_WGS_1984";
        p.prjCoordSys.type = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
        p.prjCoordSys.coordUnit = Unit.DEGREE;
        p.prjCoordSys.distanceUnit = Unit.METER;
        p.coordUnit = Unit.DEGREE;
        p.distanceUnit = Unit.METER;
        p.backgroundStyle = new Style();
        p.layers = layers();
        return p;
    }

    private JsonObject resource() {
        MapParameter p = defaults();
        JsonObject o = TransitServer.obj("name", name, "bounds", GSON.toJsonTree(p.bounds), "viewBounds", GSON.toJsonTree(p.viewBounds),
                "center", GSON.toJsonTree(p.center), "scale", p.scale, "viewer", GSON.toJsonTree(p.viewer),
                "prjCoordSys", GSON.toJsonTree(p.prjCoordSys), "coordUnit", "DEGREE", "distanceUnit", "METER",
                "visibleScales", new JsonArray(), "visibleScalesEnabled", false, "customParams", "",
                "backgroundStyle", GSON.toJsonTree(p.backgroundStyle));
        // The coordinate systems the map can be shown in, each as its JSON text: only its own.
        JsonArray dynamic = new JsonArray();
        dynamic.add(GSON.toJson(p.prjCoordSys));
        o.add("dynamicPrjCoordSyses", dynamic);
        return o;
    }

    /** One map layer holding a vector layer per data layer, each with its extent and style. */
    private ArrayList<Layer> layers() {
        UGCMapLayer root = new UGCMapLayer();
        root.name = name;
        root.bounds = new Rectangle2D(bounds);
        root.visible = true;
        root.subLayers = new LayerCollection();
        for (MapLayer l : layers) {
            UGCVectorLayer layer = new UGCVectorLayer();
            layer.name = l.name;
            layer.visible = true;
            layer.queryable = true;
            layer.datasetInfo = new DatasetInfo();
            layer.datasetInfo.type = l.type == GeometryType.POINT ? DatasetType.POINT : l.type == GeometryType.LINE ? DatasetType.LINE : DatasetType.REGION;
            layer.style = new Style();
            layer.style.lineWidth = l.style.has("width") ? l.style.get("width").getAsDouble() : 1;
            layer.style.markerSize = l.style.has("size") ? l.style.get("size").getAsDouble() : 0;
            layer.bounds = extent(l.shapes);
            root.subLayers.add(layer);
        }
        ArrayList<Layer> list = new ArrayList<>();
        list.add(root);
        return list;
    }

    private static Rectangle2D extent(List<Point2D[]> shapes) {
        Rectangle2D r = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        for (Point2D[] shape : shapes) {
            for (Point2D p : shape) {
                r.leftBottom.x = Math.min(r.leftBottom.x, p.x);
                r.leftBottom.y = Math.min(r.leftBottom.y, p.y);
                r.rightTop.x = Math.max(r.rightTop.x, p.x);
                r.rightTop.y = Math.max(r.rightTop.y, p.y);
            }
        }
        return r;
    }

    // ---- images ----

    /**
     * The view asked for: the default state with the request's viewer, centre and scale or view
     * bounds, rectified against the default as the SDK does; layersID "[0:1,2]" keeps only the listed
     * vector layers of the map layer visible.
     */
    private byte[] image(Map<String, String> p, String format) {
        MapParameter defaults = defaults();
        MapParameter view = new MapParameter(defaults);
        if (p.containsKey("viewer")) {
            view.viewer = GSON.fromJson(p.get("viewer"), Rectangle.class);
        }
        if (p.containsKey("center")) {
            view.center = GSON.fromJson(p.get("center"), Point2D.class);
        }
        if (p.containsKey("scale")) {
            view.scale = Double.parseDouble(unquote(p.get("scale")));
        }
        if (p.containsKey("viewBounds")) {
            view.viewBounds = GSON.fromJson(p.get("viewBounds"), Rectangle2D.class);
        }
        if (p.containsKey("rectifyType")) {
            view.rectifyType = RectifyType.valueOf(unquote(p.get("rectifyType")));
        } else if (p.containsKey("viewBounds") && !p.containsKey("scale")) {
            view.rectifyType = RectifyType.BYVIEWBOUNDS;
        }
        view.rectify(defaults, view.rectifyType);
        boolean[] visible = new boolean[layers.size()];
        String ids = p.getOrDefault("layersID", "").replaceAll("[\\[\\]\\s]", "");
        for (int i = 0; i < visible.length; i++) {
            visible[i] = ids.isEmpty();
        }
        if (ids.startsWith("0:")) {
            for (String sub : ids.substring(2).split(",")) {
                if (sub.matches("\\d+") && Integer.parseInt(sub) < visible.length) {
                    visible[Integer.parseInt(sub)] = true;
                }
            }
        }
        boolean transparent = Boolean.parseBoolean(p.getOrDefault("transparent", "false")) && !format.equals("jpg") && !format.equals("bmp");
        BufferedImage image = render(view.viewBounds, view.viewer.getWidth(), view.viewer.getHeight(), visible, transparent);
        return encode(image, format.equals("jpg") ? "jpeg" : format);
    }

    private BufferedImage render(Rectangle2D viewBounds, int width, int height, boolean[] visible, boolean transparent) {
        BufferedImage image = new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (!transparent) {
            g.setColor(color(map.getAsJsonArray("background")));
            g.fillRect(0, 0, width, height);
        }
        double rx = viewBounds.width() / width;
        double ry = viewBounds.height() / height;
        for (int i = 0; i < layers.size(); i++) {
            MapLayer l = layers.get(i);
            if (!visible[i]) {
                continue;
            }
            for (Point2D[] shape : l.shapes) {
                if (l.type == GeometryType.POINT) {
                    double size = l.style.get("size").getAsDouble();
                    double x = (shape[0].x - viewBounds.getLeft()) / rx;
                    double y = (viewBounds.getTop() - shape[0].y) / ry;
                    g.setColor(color(l.style.getAsJsonArray("color")));
                    g.fill(new Ellipse2D.Double(x - size / 2, y - size / 2, size, size));
                    continue;
                }
                Path2D.Double path = new Path2D.Double();
                for (int k = 0; k < shape.length; k++) {
                    double x = (shape[k].x - viewBounds.getLeft()) / rx;
                    double y = (viewBounds.getTop() - shape[k].y) / ry;
                    if (k == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                if (l.type == GeometryType.REGION) {
                    path.closePath();
                    g.setColor(color(l.style.getAsJsonArray("fill")));
                    g.fill(path);
                }
                g.setStroke(new BasicStroke(l.style.has("width") ? l.style.get("width").getAsFloat() : 1f));
                g.setColor(color(l.style.getAsJsonArray("color")));
                g.draw(path);
            }
        }
        g.dispose();
        return image;
    }

    private static Color color(JsonArray rgb) {
        return new Color(rgb.get(0).getAsInt(), rgb.get(1).getAsInt(), rgb.get(2).getAsInt());
    }

    private static byte[] encode(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, format, out)) {
                throw new IllegalArgumentException("unsupported image format " + format);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The whole map in a 128x128 image: its bounds and the image address. */
    private JsonObject overview(Map<String, String> p, String base) {
        Rectangle2D whole = defaults().viewBounds;
        String query = "viewBounds=" + encode(GSON.toJson(whole)) + "&viewer=" + encode(GSON.toJson(new Rectangle(0, 0, 128, 128)))
                + "&transparent=" + p.getOrDefault("transparent", "false");
        return TransitServer.obj("imageUrl", base + "/image.png?" + query, "viewBounds", GSON.toJsonTree(whole));
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String unquote(String s) {
        return s.trim().replace("\"", "");
    }

    // ---- symbols ----

    private String symbolQuery(Map<String, String> p) {
        return "resourceType=" + encode(p.getOrDefault("resourceType", "")) + "&style=" + encode(p.getOrDefault("style", "{}"))
                + "&picWidth=" + p.getOrDefault("picWidth", "16") + "&picHeight=" + p.getOrDefault("picHeight", "16")
                + "&transparent=" + p.getOrDefault("transparent", "false");
    }

    /**
     * The symbol of a style at the size asked for: a marker of markerSize pixels
     * (SYMBOLMARKER), a line of lineWidth (SYMBOLLINE) or a filled square (SYMBOLFILL).
     */
    private byte[] symbol(Map<String, String> p) {
        int w = Integer.parseInt(p.getOrDefault("picWidth", "16"));
        int h = Integer.parseInt(p.getOrDefault("picHeight", "16"));
        Style style = GSON.fromJson(p.getOrDefault("style", "{}"), Style.class);
        boolean transparent = Boolean.parseBoolean(p.getOrDefault("transparent", "false"));
        BufferedImage image = new BufferedImage(w, h, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        if (!transparent) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
        // The symbol is always drawn in black, on white unless transparent, and the style's
        // colours are never read; a map server renders a symbol in the colours of the style it is
        // given.
        g.setColor(Color.BLACK);
        String type = p.getOrDefault("resourceType", "");
        if (type.contains("LINE")) {
            g.setStroke(new BasicStroke((float) Math.max(1, style.lineWidth)));
            g.drawLine(0, h / 2, w, h / 2);
        } else if (type.contains("FILL")) {
            g.fillRect(1, 1, w - 2, h - 2);
        } else {
            double size = Math.max(1, Math.min(style.markerSize, Math.min(w, h)));
            g.fill(new Ellipse2D.Double((w - size) / 2, (h - size) / 2, size, size));
        }
        g.dispose();
        return encode(image, "png");
    }

    // ---- measures ----

    /** Length along the points, or the area inside them, on the sphere, in the unit asked for (default metres). */
    private JsonObject measure(Map<String, String> p, boolean area) {
        Point2D[] points = GSON.fromJson(p.getOrDefault("point2Ds", "[]"), Point2D[].class);
        String unitName = unquote(p.getOrDefault("unit", "METER"));
        Unit unit = unitName.isEmpty() || unitName.equals("null") ? Unit.METER : Unit.valueOf(unitName);
        double metres = metres(unit);
        if (area) {
            return TransitServer.obj("area", sphericalArea(points) / (metres * metres), "distance", -1, "unit", unit.name());
        }
        double length = 0;
        for (int i = 1; i < points.length; i++) {
            length += greatCircle(points[i - 1], points[i]);
        }
        return TransitServer.obj("distance", length / metres, "area", -1, "unit", unit.name());
    }

    private static double metres(Unit unit) {
        switch (unit) {
            case KILOMETER:
                return 1000;
            case MILE:
                return 1609.344;
            case YARD:
                return 0.9144;
            case FOOT:
                return 0.3048;
            case INCH:
                return 0.0254;
            case DECIMETER:
                return 0.1;
            case CENTIMETER:
                return 0.01;
            case MILIMETER:
                return 0.001;
            default:
                return 1;
        }
    }

    static double greatCircle(Point2D a, Point2D b) {
        double lat1 = Math.toRadians(a.y), lat2 = Math.toRadians(b.y);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.x - a.x);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    /** Area of a lon/lat ring on the sphere (the ring need not repeat its first point). */
    static double sphericalArea(Point2D[] ring) {
        double sum = 0;
        for (int i = 0; i < ring.length; i++) {
            Point2D a = ring[i], b = ring[(i + 1) % ring.length];
            sum += Math.toRadians(b.x - a.x) * (2 + Math.sin(Math.toRadians(a.y)) + Math.sin(Math.toRadians(b.y)));
        }
        return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
    }

    // ---- queries ----

    /**
     * SqlQuery (attribute filter only), BoundsQuery, DistanceQuery (within distance map units of the
     * geometry), SpatialQuery (INTERSECT: the features meeting the geometry) and FindNearest (the
     * nearest feature within distance), each layer filtered by its attribute filter; the records are
     * paged by startRecord and expectCount and carry the fields asked for (all when none).
     */
    private QueryResult query(JsonObject body) {
        String mode = body.get("queryMode").getAsString();
        QueryParameterSet set = GSON.fromJson(body.get("queryParameters"), QueryParameterSet.class);
        Geometry geometry = body.has("geometry") ? GSON.fromJson(body.get("geometry"), Geometry.class) : null;
        Rectangle2D area = body.has("bounds") ? GSON.fromJson(body.get("bounds"), Rectangle2D.class) : null;
        double distance = body.has("distance") ? body.get("distance").getAsDouble() : 0;
        QueryResult result = new QueryResult();
        List<Recordset> recordsets = new ArrayList<>();
        int skip = Math.max(0, set.startRecord);
        int room = set.expectCount < 0 ? Integer.MAX_VALUE : set.expectCount;
        for (QueryParameter q : set.queryParams) {
            MapLayer layer = null;
            for (MapLayer l : layers) {
                if (l.name.equals(q.name)) {
                    layer = l;
                }
            }
            if (layer == null) {
                throw new IllegalArgumentException("no layer " + q.name + " in map " + name);
            }
            List<Integer> hits = new ArrayList<>();
            int nearest = -1;
            double nearestDistance = Double.MAX_VALUE;
            for (int i = 0; i < layer.shapes.size(); i++) {
                if (!SqlFilter.matches(q.attributeFilter, layer.attributes.get(i))) {
                    continue;
                }
                Point2D[] shape = layer.shapes.get(i);
                switch (mode) {
                    case "SqlQuery":
                        hits.add(i);
                        break;
                    case "BoundsQuery":
                        if (Spatial.intersects(shape, layer.type, Spatial.ring(area))) {
                            hits.add(i);
                        }
                        break;
                    case "SpatialQuery":
                        if (Spatial.intersects(shape, layer.type, geometry.points, geometry.type)) {
                            hits.add(i);
                        }
                        break;
                    case "DistanceQuery":
                    case "FindNearest":
                        double d = Spatial.distance(shape, layer.type, geometry.points, geometry.type);
                        if (d <= distance && mode.equals("DistanceQuery")) {
                            hits.add(i);
                        } else if (d <= distance && d < nearestDistance) {
                            nearest = i;
                            nearestDistance = d;
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("unsupported queryMode " + mode);
                }
            }
            if (nearest >= 0) {
                hits.add(nearest);
            }
            result.totalCount += hits.size();
            List<Feature> features = new ArrayList<>();
            for (int i : hits) {
                if (skip > 0) {
                    skip--;
                } else if (room > 0) {
                    features.add(feature(layer, i, q.fields, set.queryOption));
                    room--;
                }
            }
            Recordset recordset = new Recordset();
            recordset.datasetName = layer.name;
            recordset.fields = fields(layer, q.fields);
            recordset.features = features.toArray(new Feature[0]);
            recordsets.add(recordset);
            result.currentCount += features.size();
        }
        result.recordsets = recordsets.toArray(new Recordset[0]);
        return result;
    }

    private static String[] fields(MapLayer layer, String[] asked) {
        return asked != null && asked.length > 0 ? asked : layer.attributes.get(0).keySet().toArray(new String[0]);
    }

    private static Feature feature(MapLayer layer, int index, String[] asked, QueryOption option) {
        Map<String, String> attributes = layer.attributes.get(index);
        Feature feature = new Feature();
        if (option != QueryOption.GEOMETRY) {
            feature.fieldNames = fields(layer, asked);
            feature.fieldValues = new String[feature.fieldNames.length];
            for (int k = 0; k < feature.fieldNames.length; k++) {
                feature.fieldValues[k] = attributes.get(feature.fieldNames[k].toUpperCase(Locale.ROOT));
            }
        }
        Point2D[] shape = layer.shapes.get(index);
        Point2D[] copy = new Point2D[shape.length];
        for (int k = 0; k < shape.length; k++) {
            copy[k] = new Point2D(shape[k]);
        }
        feature.geometry = Geometry.fromPoint2Ds(copy, layer.type);
        feature.geometry.id = Integer.parseInt(attributes.get("SMID"));
        return feature;
    }

    private static byte[] serialize(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
    /** The attribute filters the map server takes: comparisons (=, <>, !=, <, <=, >, >=, LIKE, IN) joined by AND / OR. */
    static final class SqlFilter {

        private static final java.util.regex.Pattern CLAUSE = java.util.regex.Pattern.compile(
                "\\s*(\\w+)\\s*(<>|!=|<=|>=|=|<|>|(?i:not\\s+like)|(?i:like)|(?i:in))\\s*(.+?)\\s*");

        static boolean matches(String filter, Map<String, String> attributes) {
            if (filter == null || filter.trim().isEmpty()) {
                return true;
            }
            for (String alternative : filter.split("(?i)\\s+or\\s+")) {
                boolean all = true;
                for (String clause : alternative.split("(?i)\\s+and\\s+")) {
                    // Parentheses are only trimmed from the ends of each clause, and the filter is
                    // split at OR before AND, so "(A OR B) AND C" is evaluated as A OR (B AND C),
                    // whereas SQL honours the grouping.
                    all &= clause(clause.trim().replaceAll("^\\(+|\\)+$", ""), attributes);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }

        private static boolean clause(String clause, Map<String, String> attributes) {
            java.util.regex.Matcher m = CLAUSE.matcher(clause);
            if (!m.matches()) {
                throw new IllegalArgumentException("unsupported attribute filter: " + clause);
            }
            String value = attributes.get(m.group(1).toUpperCase(Locale.ROOT));
            String op = m.group(2).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
            String operand = m.group(3);
            // A field that the layer does not have makes the clause false, where SQL rejects a
            // filter that names an unknown column.
            if (value == null) {
                return false;
            }
            if (op.equals("IN")) {
                for (String item : operand.replaceAll("^\\(|\\)$", "").split(",")) {
                    if (compare(value, literal(item.trim())) == 0) {
                        return true;
                    }
                }
                return false;
            }
            String literal = literal(operand);
            if (op.endsWith("LIKE")) {
                String regex = java.util.regex.Pattern.quote(literal).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return value.matches(regex) != op.startsWith("NOT");
            }
            int c = compare(value, literal);
            switch (op) {
                case "=":
                    return c == 0;
                case "<>":
                case "!=":
                    return c != 0;
                case "<":
                    return c < 0;
                case "<=":
                    return c <= 0;
                case ">":
                    return c > 0;
                default:
                    return c >= 0;
            }
        }

        private static String literal(String s) {
            return s.length() >= 2 && s.startsWith("'") && s.endsWith("'") ? s.substring(1, s.length() - 1).replace("''", "'") : s;
        }

        private static int compare(String a, String b) {
            try {
                // Both sides are compared as numbers whenever both parse as doubles, so a text
                // value "10" is greater than "9" here, while SQL compares a text column by its
                // characters.
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            } catch (NumberFormatException e) {
                return a.compareTo(b);
            }
        }
    }

    /** Plane geometry in map units: points, lines (vertex chains) and regions (one ring). */
    static final class Spatial {

        static Point2D[] ring(Rectangle2D r) {
            return new Point2D[] {new Point2D(r.getLeft(), r.getBottom()), new Point2D(r.getRight(), r.getBottom()),
                new Point2D(r.getRight(), r.getTop()), new Point2D(r.getLeft(), r.getTop()), new Point2D(r.getLeft(), r.getBottom())};
        }

        static boolean intersects(Point2D[] shape, GeometryType type, Point2D[] region) {
            return intersects(shape, type, region, GeometryType.REGION);
        }

        static boolean intersects(Point2D[] a, GeometryType aType, Point2D[] b, GeometryType bType) {
            if (isRegion(bType)) {
                for (Point2D p : a) {
                    if (inside(p, b)) {
                        return true;
                    }
                }
            }
            if (isRegion(aType)) {
                for (Point2D p : b) {
                    if (inside(p, a)) {
                        return true;
                    }
                }
            }
            for (int i = 0; i + 1 < a.length; i++) {
                for (int k = 0; k + 1 < b.length; k++) {
                    if (java.awt.geom.Line2D.linesIntersect(a[i].x, a[i].y, a[i + 1].x, a[i + 1].y, b[k].x, b[k].y, b[k + 1].x, b[k + 1].y)) {
                        return true;
                    }
                }
            }
            return distance(a, aType, b, bType) == 0;
        }

        /** The least distance between the two geometries, 0 when they meet. */
        static double distance(Point2D[] a, GeometryType aType, Point2D[] b, GeometryType bType) {
            if ((isRegion(bType) && a.length > 0 && inside(a[0], b)) || (isRegion(aType) && b.length > 0 && inside(b[0], a))) {
                return 0;
            }
            double best = Double.MAX_VALUE;
            for (int i = 0; i < a.length; i++) {
                for (int k = 0; k < b.length; k++) {
                    Point2D b2 = b[Math.min(k + 1, b.length - 1)];
                    Point2D a2 = a[Math.min(i + 1, a.length - 1)];
                    best = Math.min(best, java.awt.geom.Line2D.ptSegDist(b[k].x, b[k].y, b2.x, b2.y, a[i].x, a[i].y));
                    best = Math.min(best, java.awt.geom.Line2D.ptSegDist(a[i].x, a[i].y, a2.x, a2.y, b[k].x, b[k].y));
                }
            }
            return best;
        }

        private static boolean isRegion(GeometryType type) {
            return type == GeometryType.REGION || type == GeometryType.RECTANGLE;
        }

        private static boolean inside(Point2D p, Point2D[] ring) {
            boolean in = false;
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                if ((ring[i].y > p.y) != (ring[j].y > p.y)
                        && p.x < (ring[j].x - ring[i].x) * (p.y - ring[i].y) / (ring[j].y - ring[i].y) + ring[i].x) {
                    in = !in;
                }
            }
            return in;
        }
    }
}

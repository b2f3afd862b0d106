// Stand-in support for the map client's remote services: converts the parameter and result beans
// to and from the map server's JSON (points {"x","y"}, geometries {"type","points","parts"},
// features {"fieldNames","fieldValues","geometry"}).
package com.torrerio.android.commons;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConverter {
    private JsonConverter() {
    }

    public static JSONObject toJson(com.torrerio.android.maps.Point2D point) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("x", point.x);
        json.put("y", point.y);
        return json;
    }

    public static JSONArray toJson(com.torrerio.android.maps.Point2D[] points) throws JSONException {
        JSONArray array = new JSONArray();
        if (points != null) {
            for (com.torrerio.android.maps.Point2D p : points) {
                array.put(p == null ? JSONObject.NULL : toJson(p));
            }
        }
        return array;
    }

    public static JSONObject toJson(Geometry geometry) throws JSONException {
        JSONObject json = new JSONObject();
        if (geometry.type != null) {
            json.put("type", geometry.type.name());
        }
        JSONArray points = new JSONArray();
        if (geometry.points != null) {
            for (Point2D p : geometry.points) {
                JSONObject point = new JSONObject();
                point.put("x", p.x);
                point.put("y", p.y);
                points.put(point);
            }
        }
        json.put("points", points);
        JSONArray parts = new JSONArray();
        if (geometry.parts != null) {
            for (int part : geometry.parts) {
                parts.put(part);
            }
        }
        json.put("parts", parts);
        json.put("id", geometry.id);
        return json;
    }

    public static JSONArray toJson(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String v : values) {
                array.put(v);
            }
        }
        return array;
    }

    /** A client point from {"x","y"}, or null when json is null. */
    public static com.torrerio.android.maps.Point2D toMapPoint(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new com.torrerio.android.maps.Point2D(json.optDouble("x", 0), json.optDouble("y", 0));
    }

    public static Point2D[] toPoints(JSONArray array) {
        if (array == null) {
            return null;
        }
        Point2D[] points = new Point2D[array.length()];
        for (int i = 0; i < points.length; i++) {
            JSONObject p = array.optJSONObject(i);
            points[i] = p == null ? null : new Point2D(p.optDouble("x", 0), p.optDouble("y", 0));
        }
        return points;
    }

    public static int[] toInts(JSONArray array) {
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    public static String[] toStrings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.isNull(i) ? null : array.optString(i);
        }
        return values;
    }

    /** A geometry from {"type","points","parts","id"}, or null when json is null. */
    public static Geometry toGeometry(JSONObject json) {
        if (json == null) {
            return null;
        }
        Geometry geometry = new Geometry();
        fill(geometry, json);
        return geometry;
    }

    /** A route (a line with its points), or null when json is null. */
    public static Route toRoute(JSONObject json) {
        if (json == null) {
            return null;
        }
        Route route = new Route();
        fill(route, json);
        return route;
    }

    private static void fill(Geometry geometry, JSONObject json) {
        geometry.id = json.optInt("id");
        geometry.points = toPoints(json.optJSONArray("points"));
        geometry.parts = toInts(json.optJSONArray("parts"));
        String type = json.isNull("type") ? null : json.optString("type", null);
        if (type != null) {
            try {
                geometry.type = GeometryType.valueOf(type);
            } catch (IllegalArgumentException e) {
                geometry.type = null;
            }
        }
    }

    public static Feature toFeature(JSONObject json) {
        if (json == null) {
            return null;
        }
        Feature feature = new Feature();
        feature.fieldNames = toStrings(json.optJSONArray("fieldNames"));
        feature.fieldValues = toStrings(json.optJSONArray("fieldValues"));
        feature.geometry = toGeometry(json.optJSONObject("geometry"));
        return feature;
    }
}

/*
 * Decodes JSON into an MTSPPath when that class or a subclass is requested. The generic fields
 * come from JsonConverter.commonObjectDecoder, with center and nodesVisited excluded. Those two
 * fields are then read from the parsed JSONObject, because each may hold either integer node IDs
 * or point objects. A shape outside these forms throws IllegalArgumentException.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.MTSPPath;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTSPPathJsonDecoderResolver implements JsonDecoderResolver{
    /**
     * An own converter with no type restricts, so the point decoding below takes the FastJson
     * path.
     */
    JsonConverter converter = new JsonConverter();
    private static final String CENTER_FIELD = "center";
    private static final String NODES_VISITED_FIELD = "nodesVisited";

    @Override
    public boolean canDecoder(Class  targetCls) {
        if ( MTSPPath.class.isAssignableFrom(targetCls)){
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String jsonStr, Class  targetCls) throws JSONException {
        return toObject( jsonStr, targetCls, null);
    }

    @Override
    public Object toObject(String jsonStr, Class  targetCls, DecoderSetting settings) throws JSONException {
        // Returns null for null text or an unsupported target class, before any parsing happens.
        if ( jsonStr == null || !MTSPPath.class.isAssignableFrom(targetCls)){
            return null;
        }
        JSONObject jsonObj = new JSONObject(jsonStr);
        Set<String> excludes = new HashSet<String>();
        // center和nodesVisited可为点坐标或结点ID两种形式，需单独解析
        excludes.addAll(Arrays.asList(NODES_VISITED_FIELD, CENTER_FIELD));

        MTSPPath object = converter.commonObjectDecoder(jsonStr, MTSPPath.class, excludes, settings);
        // A missing or JSON null center leaves the field as commonObjectDecoder left it. For
        // example, "center":3 is read as a node ID, and {"x":1,"y":2} is read as a Point2D. A
        // string or a non-integer number throws.
        if (jsonObj.has(CENTER_FIELD)) {
            Object center = jsonObj.get(CENTER_FIELD);
            if (JSONObject.NULL.equals(center)) {
                // do nothing
            } else if (center instanceof Integer) {
                object.center = (Integer) center;
            } else if (center instanceof JSONObject) {
                object.center = converter.to(center.toString(), Point2D.class);
            } else {
                throw new IllegalArgumentException("field center's value is not valid ");

            }
        }
        if (jsonObj.has(NODES_VISITED_FIELD)) {
            Object nodes = jsonObj.get(NODES_VISITED_FIELD);
            if (JSONObject.NULL.equals(nodes)) {
                // do nothing

            } else if (nodes instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) nodes;
                // An empty array sets nodesVisited to null rather than to an empty array.
                if (jsonArr.length() == 0) {
                    object.nodesVisited = null;
                } else {
                    // Only the first element decides the element type: [1,2,3] becomes an Integer
                    // array, and [{"x":1,"y":2}] becomes a Point2D array.
                    Object o = jsonArr.get(0);
                    if (o instanceof Integer) {
                        object.nodesVisited = (Object[]) converter.toArray(jsonArr, Integer.class);
                    } else if (o instanceof JSONObject) {
                        object.nodesVisited = (Object[]) converter.toArray(jsonArr, Point2D.class);
                    } else {
                        throw new IllegalArgumentException("field center's value is not valid ");

                    }
                }
            } else {
                // Any value that is neither null nor an array is rejected.
                throw new IllegalArgumentException("field nodesVisited's value is not valid ");

            }

        }

        return object;
    }
}

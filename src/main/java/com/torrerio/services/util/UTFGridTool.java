/*
 * Builds UTFGridParameter request objects from a map's current view and a list of layer names with
 * optional attribute filters, and turns a UTFGrid JSON response back into a UTFGridResult. The
 * getGridParameter overloads all lead to the array form. That form first builds a
 * QueryParameterSet with one QueryParameter per layer, then copies the view settings from the
 * MapParameter into the grid parameter. getUTFGridResult works on its own, reading the grid and
 * keys arrays and the nested data object through the private parse helpers. All members are static
 * and keep no state.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有关 UTFGrid 的一些方法
 * 
 */
public class UTFGridTool {
    /**
     * Applied as expectCount to every QueryParameterSet built here, whatever the number of layers.
     */
    private static final int DEFAULT_EXPECT_COUNT = 10000; // 返回结果最大数目

    public UTFGridTool() {
    }

    /**
     * 返回 UTFGridParameter 实例
     * 
     * @param pixelCell
     * @param layerNames
     * @param mapParam
     * @return
     */
    public static UTFGridParameter getGridParameter(int pixelCell, String layerNames, MapParameter mapParam) {
        // Passes a null filter and a null origin. The next overload wraps the null filter in a
        // one-element array, so the single QueryParameter gets a null attributeFilter rather than
        // being skipped.
        return getGridParameter(pixelCell, layerNames, null, null, mapParam);
    }

    /**
     * 返回 UTFGridParameter 实例
     * 
     * @param pixelCell
     * @param layerNames
     * @param queryParams
     * @param pixCell
     * @param mapParam
     * @return
     */
    public static UTFGridParameter getGridParameter(int pixelCell, String layerNames, String queryParams,
            Point2D pixCell, MapParameter mapParam) {

        // Each single value becomes a one-element array, even when null, so the layer and its
        // filter stay paired at index 0.
        String[] layerNamesArray = new String[] { layerNames };
        String[] queryParamsArray = new String[] { queryParams };
        return getGridParameter(pixelCell, layerNamesArray, queryParamsArray, pixCell, mapParam);
    }

    /**
     * 返回 UTFGridParameter 实例
     * 
     * @param pixelCell
     * @param layerNames
     * @param queryParams
     * @param pixCell
     * @param mapParam
     * @return
     */
    public static UTFGridParameter getGridParameter(int pixelCell, String[] layerNames, String[] queryParams,
            Point2D pixCell, MapParameter mapParam) {

        // The query set is built first because createGridParameter only stores it; layerNames and
        // queryParams are paired by index.
        QueryParameterSet queryParamSet = createQueryParameterSet(layerNames, queryParams);
        return createGridParameter(pixelCell, pixCell, mapParam, queryParamSet);
    }

    /**
     * Returns null for a null object. Otherwise grid, keys and data must all be present:
     * org.json's getJSONArray and getJSONObject throw JSONException for a missing key, and it
     * propagates to the caller.
     */
    public static UTFGridResult getUTFGridResult(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            return null;
        }
        UTFGridResult utfGridResult = new UTFGridResult();
        utfGridResult.setGrid(parseStringArray(jsonObj.getJSONArray("grid")));
        utfGridResult.setKeys(parseStringArray(jsonObj.getJSONArray("keys")));
        utfGridResult.setData(parseNestedStringMap(jsonObj.getJSONObject("data")));
        return utfGridResult;
    }

    /**
     * mapParam and its viewer must be non-null; width and height come from the viewer, not from
     * the bounds.
     */
    private static UTFGridParameter createGridParameter(int pixelCell, Point2D pixCell, MapParameter mapParam,
            QueryParameterSet queryParamSet) {
        UTFGridParameter gridParam = new UTFGridParameter();
        gridParam.setBounds(mapParam.bounds);
        gridParam.setCacheEnable(mapParam.cacheEnabled);
        gridParam.setCenter(mapParam.center);
        gridParam.setHeight(mapParam.viewer.getHeight());
        gridParam.setMapName(mapParam.name);
        // The Point2D argument is stored as the origin, and the int pixelCell through setPixCell.
        gridParam.setOrigin(pixCell);
        gridParam.setPixCell(pixelCell);
        gridParam.setQueryParameterSet(queryParamSet);
        gridParam.setScale(mapParam.scale);
        gridParam.setViewBounds(mapParam.viewBounds);
        gridParam.setWidth(mapParam.viewer.getWidth());
        gridParam.setPrjCoordSys(mapParam.prjCoordSys);
        return gridParam;
    }

    /**
     * For layerNames {"a","b"} and filters {"x>1", null}, yields two QueryParameters named a and b
     * with filters "x>1" and null. A null or empty layerNames leaves queryParams unset on the set.
     */
    private static QueryParameterSet createQueryParameterSet(String[] layerNames, String[] queryParams) {
        QueryParameterSet queryParamSet = new QueryParameterSet();
        queryParamSet.expectCount = DEFAULT_EXPECT_COUNT;
        if (!ArrayUtils.isEmpty(layerNames)) {
            int length = layerNames.length;
            QueryParameter[] queryParameters = new QueryParameter[length];
            for (int i = 0; i < length; i++) {
                QueryParameter queryParam = new QueryParameter();
                queryParam.name = layerNames[i];
                // When filters are given, the filter array must be at least as long as layerNames,
                // or indexing at i throws ArrayIndexOutOfBoundsException.
                if (!ArrayUtils.isEmpty(queryParams)) {
                    queryParam.attributeFilter = queryParams[i];
                }
                queryParameters[i] = queryParam;
            }
            queryParamSet.queryParams = queryParameters;
        }
        return queryParamSet;
    }

    private static String[] parseStringArray(JSONArray jsonArray) throws JSONException {
        // Starts as an empty array so a null input yields an empty result rather than null.
        String[] stringArray = new String[] {};
        if (jsonArray != null) {
            int length = jsonArray.length();
            stringArray = new String[length];
            for (int i = 0; i < length; i++) {
                stringArray[i] = jsonArray.getString(i);
            }
        }
        return stringArray;
    }

    /**
     * Each top-level key of data maps to its own object, flattened by parseStringMap.
     * LinkedHashMap keeps the order that names() returned. Null or key-less input gives an empty
     * map, never null.
     */
    private static Map<String, Map<String, String>> parseNestedStringMap(JSONObject jsonObject) throws JSONException {
        Map<String, Map<String, String>> returnMap = new LinkedHashMap<String, Map<String, String>>();
        if (jsonObject == null) {
            return returnMap;
        }
        JSONArray names = jsonObject.names();
        if (names == null || names.length() <= 0) {
            return returnMap;
        }
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            // Every value under data must itself be a JSON object, otherwise getJSONObject throws
            // JSONException.
            returnMap.put(name, parseStringMap(jsonObject.getJSONObject(name)));
        }
        return returnMap;
    }

    /**
     * Same null and empty handling as parseNestedStringMap, one level down; each value is read
     * with getString.
     */
    private static Map<String, String> parseStringMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> strMap = new LinkedHashMap<String, String>();
        if (jsonObject == null) {
            return strMap;
        }
        JSONArray names = jsonObject.names();
        if (names == null || names.length() <= 0) {
            return strMap;
        }
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            strMap.put(name, jsonObject.getString(name));
        }
        return strMap;
    }
}

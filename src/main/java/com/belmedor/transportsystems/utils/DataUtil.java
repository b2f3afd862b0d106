/*
 * Provides a haversine distance in metres, a keyword cleaner for line names and a blocking POI
 * search against a map data service. excute_geoSQL builds a JSON SQL query, posts it through
 * postJson and turns the reply into a GetFeaturesResult that keeps only field names and values.
 * Any failure while building, sending or parsing ends in a null result.
 */
package com.belmedor.transportsystems.utils;

import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.services.components.commontypes.Feature;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 距离计算和地图数据服务的 POI 模糊查询
 */
public class DataUtil {

    private static final double EARTH_RADIUS = 6378137.0;

    /** 模糊查询每次最多返回的条数 */
    private static final int MAX_RESULT = 20;

    private static final int TIMEOUT = 15000;

    /**
     * 两点间球面距离(米), 参数为经度、纬度(度)
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine: a and b are the latitude and longitude differences in radians, and s is the
        // central angle. Two points on the equator one degree of longitude apart give s = 0.01745
        // rad, about 111,319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * 线路名模糊匹配用的关键字: 去掉空白和"路"字, 例如 "B1 路" 得 "B1"
     */
    public static String getLikeString(String text) {
        if (text == null) {
            return "";
        }
        // The regex removes every run of whitespace, then every occurrence of the character is
        // removed, not only a trailing one.
        return text.replaceAll("\\s+", "").replace("路", "");
    }

    /**
     * 按名称模糊查询 POI(同步请求, 须在子线程调用). 字段顺序为 NAME, ADDRESS, X, Y(Web 墨卡托), ID.
     *
     * @return 查询结果, 出错时为 null
     */
    public static GetFeaturesResult excute_geoSQL(String keyword) {
        try {
            JSONObject queryParameter = new JSONObject();
            queryParameter.put("name", Constant.COVERAGENAME);
            // Single quotes are doubled so that a keyword like O'Neil stays inside the SQL string
            // literal; a null keyword throws inside the try, and the method then returns null.
            queryParameter.put("attributeFilter", "NAME like '%" + keyword.trim().replace("'", "''") + "%'");
            JSONObject body = new JSONObject();
            body.put("getFeatureMode", "SQL");
            body.put("datasetNames", new JSONArray().put(Constant.DATANAME));
            body.put("queryParameter", queryParameter);
            body.put("fromIndex", 0);
            body.put("toIndex", MAX_RESULT - 1);
            String result = postJson(ServerURL.url_getpoilike + "/featureResults.json?returnContent=true", body.toString());
            return parseFeatures(new JSONObject(result));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 只取调用方使用的字段名和字段值
     */
    private static GetFeaturesResult parseFeatures(JSONObject json) {
        GetFeaturesResult result = new GetFeaturesResult();
        JSONArray array = json.optJSONArray("features");
        // A reply without a features array gives an empty array instead of null, so callers can
        // loop over it without a check; a reply that is not JSON fails in the JSONObject
        // constructor instead.
        if (array == null) {
            result.features = new Feature[0];
            return result;
        }
        result.features = new Feature[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Feature feature = new Feature();
            // A null element gives a Feature with empty name and value arrays, which keeps
            // features the same length as the JSON array.
            feature.fieldNames = toStrings(item == null ? null : item.optJSONArray("fieldNames"));
            feature.fieldValues = toStrings(item == null ? null : item.optJSONArray("fieldValues"));
            result.features[i] = feature;
        }
        return result;
    }

    private static String[] toStrings(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // A JSON null becomes an empty string, so it never shows up as the text null that
            // optString would give.
            values[i] = array.isNull(i) ? "" : array.optString(i);
        }
        return values;
    }

    private static String postJson(String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The body must be written and the stream closed before getResponseCode, which sends
            // the request and waits for the status.
            OutputStream out = conn.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Any status other than 200, including other 2xx codes, is thrown as an exception that
            // carries the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                // The bytes are collected first and decoded once, so a multibyte UTF-8 character
                // that is split across two reads stays intact.
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Lazily builds one Gson with a fixed date pattern and shares it between callers.
 */
package com.belmedor.android.commonlib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * json工具类
 */
public class JsonUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Gson dateGson;

    /**
     * Gson that reads and writes dates as "yyyy-MM-dd HH:mm:ss".
     */
    public static synchronized Gson getDateGson() {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (dateGson == null) {
            dateGson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        }
        return dateGson;
    }
}

/*
 * Plugs into xUtils HTTP requests as a response parser that turns the response body text into the
 * requested result type with the Gson from JsonUtil.getDateGson; checkResponse does nothing.
 */
package com.belmedor.android.commonlib.bean;

import com.belmedor.android.commonlib.util.JsonUtil;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * json转换
 */
public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // Uses resultType rather than resultClass, so generic result types keep their type
        // parameters during conversion.
        return JsonUtil.getDateGson().fromJson(result, resultType);
    }
}

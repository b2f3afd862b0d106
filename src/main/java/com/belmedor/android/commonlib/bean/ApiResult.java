/*
 * Generic response envelope holding a result code, a payload of type T and a message; only the
 * code and the payload have getters.
 */
package com.belmedor.android.commonlib.bean;

import org.xutils.http.annotation.HttpResponse;

/**
 * 服务器返回的统一结构 {resultCode, data, msg}; resultCode "0" means success.
 * The annotation lets xUtils parse it (with its generic data type) through JsonResponseParser.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class ApiResult<T> {

    private static final String SUCCESS = "0";

    private String resultCode;
    private T data;
    private String msg;

    /**
     * 请求是否成功
     */
    public boolean OK() {
        // Comparing from the constant's side makes a missing resultCode count as failure instead
        // of throwing.
        return SUCCESS.equals(resultCode);
    }

    public String getResultCode() {
        return resultCode;
    }

    public T getData() {
        return data;
    }
}

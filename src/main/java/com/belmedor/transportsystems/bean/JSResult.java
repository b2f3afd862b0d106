/*
 * Collects a code, a message and a location payload through setters and hands the page one JSON
 * string.
 */
package com.belmedor.transportsystems.bean;

import com.google.gson.Gson;

/**
 * 返回给网页 JS 回调的结果: resultCode, msg and the data object.
 */
public class JSResult {
    /**
     * Gson writes each field under its Java name, so renaming one changes the key the page reads.
     */
    private int resultCode;
    private String msg;
    private LocationInfo data;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(LocationInfo data) {
        this.data = data;
    }

    /**
     * JsCallback.apply writes non-string arguments into the script with String.valueOf, so the
     * page receives this JSON object.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

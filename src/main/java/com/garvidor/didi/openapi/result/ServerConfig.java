/*
 * Reads timestamp as a long and homepage as a string from the data object. Only homepage has a
 * getter; timestamp is shown only through toString.
 */
package com.garvidor.didi.openapi.result;

import org.json.JSONObject;

public class ServerConfig extends BaseResult {
    private long timestamp;
    private String homepage;

    public String getHomepage() {
        return homepage;
    }

    @Override
    protected void parseData(JSONObject data) {
        // optLong returns 0 when timestamp is missing or not a number.
        this.timestamp = data.optLong("timestamp");
        this.homepage = data.optString("homepage");
    }

    @Override
    public String toString() {
        return "ServerConfig{" +
                "serverTime=" + timestamp +
                ", ur='" + homepage + '\'' +
                '}';
    }

}

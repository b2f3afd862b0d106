/*
 * Reads the openid and channel strings from the data object that BaseResult.parse passes in, and
 * shows both in toString.
 */
package com.garvidor.didi.openapi.result;

import org.json.JSONObject;

public class OpenIdInfo extends BaseResult {

    private String openid = "";
    private String channel = "";

    public String getOpenid() {
        return openid;
    }

    @Override
    protected void parseData(JSONObject data) {
        // optString gives "" when a key is missing, so both fields stay non-null.
        this.openid = data.optString("openid");
        this.channel = data.optString("channel");
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "OpenId{" +
                "openid='" + openid + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }
}

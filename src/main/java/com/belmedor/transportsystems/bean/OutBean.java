/*
 * Read-only Gson target: fields are filled by reflection and exposed only through getters, each
 * null when its key is absent.
 */
package com.belmedor.transportsystems.bean;

/**
 * 出行/生活服务入口, one item of the published-app list (Gson from "data").
 * explanation is the category ("出行方式" or "生活服务"); logo is a path on the app server.
 */
public class OutBean {
    private String name;
    private String url;
    private String logo;
    private String explanation;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public String getExplanation() {
        return explanation;
    }
}

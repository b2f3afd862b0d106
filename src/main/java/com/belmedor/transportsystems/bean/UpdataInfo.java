/*
 * Plain holder for an update check, filled through setters; the download link and description are
 * read back through getters.
 */
package com.belmedor.transportsystems.bean;

/**
 * 版本更新信息: version number, APK download link and the change description.
 */
public class UpdataInfo {
    private String version;
    private String url;
    private String description;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

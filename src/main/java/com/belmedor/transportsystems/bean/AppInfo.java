/*
 * Describes one published app for two uses at once: Gson fills it from the server list, and the
 * xUtils annotations map the same fields to AppInfo_table columns. Only getters are given, so
 * values arrive by reflection from either library.
 */
package com.belmedor.transportsystems.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 已发布的应用, one item of the getPublishApp list (same keys as OutBean). FrameActivity caches
 * the list in AppInfo_table and AppListAdapter shows name and logo, opens url and reports the use
 * of the app (id, version) to appStatistic.do.
 */
@Table(name = "AppInfo_table")
public class AppInfo {
    /**
     * Local row id; the table is cleared and refilled with each server list.
     */
    @Column(name = "dbId", isId = true)
    private int dbId;
    /**
     * Server id kept as a plain column; the row key is dbId, so two rows may carry the same id.
     */
    @Column(name = "id")
    private String id;
    @Column(name = "version")
    private String version;
    @Column(name = "name")
    private String name;
    @Column(name = "url")
    private String url;
    @Column(name = "logo")
    private String logo;
    @Column(name = "explanation")
    private String explanation;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }
}

package com.belmedor.transportsystems.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 已发布的应用, one item of the getPublishApp list (same keys as OutBean). FrameActivity caches
 * the list in AppInfo_table and AppListAdapter shows name and logo and opens url.
 */
@Table(name = "AppInfo_table")
public class AppInfo {
    /**
     * Local row id; the table is cleared and refilled with each server list.
     */
    @Column(name = "dbId", isId = true)
    private int dbId;
    @Column(name = "name")
    private String name;
    @Column(name = "url")
    private String url;
    @Column(name = "logo")
    private String logo;
    @Column(name = "explanation")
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
}

/*
 * Immutable: all four fields are public and final, so a page's description cannot change after
 * construction. Nothing stops args or title from being null.
 */
package com.belmedor.android.commonlib.bean;

import android.os.Bundle;

/**
 * ViewPager中一页的信息: title, tag, fragment class and its arguments.
 */
public final class ViewPageInfo {

    public final String tag;
    public final Class<?> clss;
    public final Bundle args;
    public final String title;

    public ViewPageInfo(String title, String tag, Class<?> clss, Bundle args) {
        this.title = title;
        this.tag = tag;
        this.clss = clss;
        this.args = args;
    }
}

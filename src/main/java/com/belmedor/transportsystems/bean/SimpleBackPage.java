/*
 * Maps an int page number to a title and the fragment class a host screen shows. getPageByValue
 * scans values() and returns the first match, so numbers must stay unique; an unknown number gives
 * null, which callers must handle.
 */
package com.belmedor.transportsystems.bean;

import com.belmedor.transportsystems.fragment.GuideFragment;
import com.belmedor.transportsystems.fragment.SearchFragment;
import com.belmedor.transportsystems.fragment.SecretaryFragment;
import com.belmedor.transportsystems.fragment.SuperMapPoiFragment;
import com.belmedor.transportsystems.fragment.TransferFragment;

/**
 * SimpleBackActivity 承载的页面: 标题和显示的 Fragment
 */
public enum SimpleBackPage {

    /**
     * Numbers 0 to 4 follow declaration order here, but lookup goes by value, not ordinal, so
     * reordering constants is harmless.
     */
    GUIDE(0, "", GuideFragment.class),
    SEARCH(1, "搜索", SearchFragment.class),
    TRANSFER(2, "换乘", TransferFragment.class),
    POI(3, "周边", SuperMapPoiFragment.class),
    SEC(4, "秘书", SecretaryFragment.class);

    private final int value;
    private final String title;
    private final Class<?> clz;

    SimpleBackPage(int value, String title, Class<?> clz) {
        this.value = value;
        this.title = title;
        this.clz = clz;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getClz() {
        return clz;
    }

    public static SimpleBackPage getPageByValue(int val) {
        for (SimpleBackPage p : values()) {
            if (p.getValue() == val) {
                return p;
            }
        }
        return null;
    }
}

/*
 * Plain holder for one page of a paged query; it stores the values as given and computes nothing
 * from them.
 */
package com.belmedor.android.commonlib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果: one page of items with the total row count and the page size.
 */
public class PageSearchResult<T> {

    /**
     * Starts as an empty list, so getList returns null only after setList(null).
     */
    private List<T> list = new ArrayList<T>();
    private int totalRow;
    private int pageSize;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

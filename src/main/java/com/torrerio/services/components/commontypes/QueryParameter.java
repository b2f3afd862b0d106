/*
 * Query parameters for one layer: the layer name, an attribute filter and the fields to return,
 * plus a copying constructor.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 单个图层的查询参数：图层名、属性过滤条件与返回字段。
 */
public class QueryParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public String attributeFilter;

    public String[] fields;

    public QueryParameter() {

    }

    public QueryParameter(QueryParameter queryParameter) {
        if (queryParameter == null) {
            throw new IllegalArgumentException("QueryParameter(QueryParameter): argument is null");
        }
        this.name = queryParameter.name;
        this.attributeFilter = queryParameter.attributeFilter;
        // The fields array is cloned, so replacing an entry in the copy's array leaves the source
        // array untouched; the Strings themselves are shared.
        this.fields = queryParameter.fields == null ? null : queryParameter.fields.clone();
    }
}

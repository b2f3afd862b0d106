/*
 * Query result for one dataset, holding field names, field types and features, with no behaviour
 * of its own.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 记录集：一个数据集的查询结果，字段名、字段类型与要素。
 */
public class Recordset implements Serializable {

    private static final long serialVersionUID = 1L;

    public String datasetName;

    public String[] fields;

    public FieldType[] fieldTypes;

    public Feature[] features;

    public Recordset() {

    }
}

/*
 * Groups the features of one layer under its name, together with that layer's field names and
 * field types.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矢量瓦片中一个图层的要素。
 */
public class VectorRecordSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public String layerName;

    public String[] fields;

    public FieldType[] fieldTypes;

    public VectorFeature[] features;

    public VectorRecordSet() {

    }
}

package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矢量要素：一个几何对象及其属性字段名与字段值（两数组一一对应）。
 */
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String SMID = "SMID";

    /**
     * 要素的几何对象。
     */
    public Geometry geometry;

    /**
     * 属性字段名。
     */
    public String[] fieldNames;

    /**
     * 与 fieldNames 对应的属性字段值。
     */
    public String[] fieldValues;

    public Feature() {

    }

    /**
     * 返回要素 ID：优先取系统字段 SmID 的值，没有该字段（或值不是整数）时取几何对象的 id，都没有时返回 0。
     */
    public int getID() {
        if (fieldNames != null && fieldValues != null) {
            for (int i = 0; i < fieldNames.length && i < fieldValues.length; i++) {
                if (SMID.equalsIgnoreCase(fieldNames[i]) && fieldValues[i] != null) {
                    try {
                        return Integer.parseInt(fieldValues[i].trim());
                    } catch (NumberFormatException e) {
                        break;
                    }
                }
            }
        }
        return geometry == null ? 0 : geometry.id;
    }
}

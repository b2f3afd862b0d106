/*
 * Pairs one source object with the objects that meet a spatial relation. Both fields are typed
 * Object, so readers must cast them to an ID or a feature.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 空间关系判断结果：源对象（ID 或要素）与满足关系的对象（ID 或要素）。
 */
public class GeoRelationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public Object source;

    public Object[] result;

    public GeoRelationResult() {

    }
}

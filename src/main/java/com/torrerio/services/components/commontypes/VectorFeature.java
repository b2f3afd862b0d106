/*
 * One feature of a vector tile: an integer id, its geometry, string attributes by name and a
 * searchValues string.
 */
package com.torrerio.services.components.commontypes;

import java.util.Map;
import java.io.Serializable;

/**
 * 矢量瓦片要素。
 */
public class VectorFeature implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    public VectorGeometry geometry;

    public Map<String, String> attributes;

    public String searchValues;

    public VectorFeature() {

    }
}

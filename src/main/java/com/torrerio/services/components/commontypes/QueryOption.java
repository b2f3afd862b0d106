/*
 * Chooses whether query results include attributes with geometry, or geometry alone.
 */
package com.torrerio.services.components.commontypes;

/**
 * 查询结果包含的内容：属性和几何对象，或仅几何对象。
 */
public enum QueryOption {
    ATTRIBUTEANDGEOMETRY,
    GEOMETRY
}

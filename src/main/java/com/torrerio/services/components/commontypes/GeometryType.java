/*
 * Geometry kinds. GeometryText sets TEXT and Route sets LINEM in their constructors.
 */
package com.torrerio.services.components.commontypes;

/**
 * 几何对象类型：点、线、带测量值的线、面、文本、矩形与三维面。
 */
public enum GeometryType {
    POINT,
    LINE,
    LINEM,
    REGION,
    TEXT,
    RECTANGLE,
    REGION3D
}

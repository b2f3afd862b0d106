/*
 * Length units followed by angle units; JSON decoding accepts a constant's name or its ordinal, so
 * the order matters.
 */
package com.torrerio.services.components.commontypes;

/**
 * 长度与角度单位。
 */
public enum Unit {
    METER,
    MILIMETER,
    CENTIMETER,
    DECIMETER,
    KILOMETER,
    INCH,
    FOOT,
    YARD,
    MILE,
    RADIAN,
    DEGREE,
    MINUTE,
    SECOND
}

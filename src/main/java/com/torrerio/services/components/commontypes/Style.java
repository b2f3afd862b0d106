/*
 * Drawing style for geometries, holding only marker size and line width. Styles are compared by
 * value, so two styles with the same sizes are interchangeable as map keys.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 几何对象的风格：点符号大小与线宽（毫米）。
 */
public class Style implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 点符号的大小。
     */
    public double markerSize;

    /**
     * 线宽。
     */
    public double lineWidth;

    public Style() {

    }

    public Style(Style style) {
        if (style == null) {
            throw new IllegalArgumentException("Style(Style): argument is null");
        }
        // Both fields are primitives, so the copy is fully independent of its source.
        this.markerSize = style.markerSize;
        this.lineWidth = style.lineWidth;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Style)) {
            return false;
        }
        Style rhs = (Style) obj;
        // The comparison is exact: a lineWidth of 0.1 and one computed as 0.3 - 0.2 differ.
        return new EqualsBuilder().append(markerSize, rhs.markerSize).append(lineWidth, rhs.lineWidth).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds must stay odd, because HashCodeBuilder rejects even values.
        return new HashCodeBuilder(23, 25).append(markerSize).append(lineWidth).toHashCode();
    }
}

package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * RGB 颜色，各分量取值 0-255。
 */
public class Color implements Serializable {

    private static final long serialVersionUID = 1L;

    public int red;

    public int green;

    public int blue;

    public Color() {

    }

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Color(Color color) {
        if (color == null) {
            throw new IllegalArgumentException("Color(Color): argument is null");
        }
        this.red = color.red;
        this.green = color.green;
        this.blue = color.blue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Color)) {
            return false;
        }
        Color rhs = (Color) obj;
        return new EqualsBuilder().append(red, rhs.red).append(green, rhs.green).append(blue, rhs.blue).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(27, 29).append(red).append(green).append(blue).toHashCode();
    }
}

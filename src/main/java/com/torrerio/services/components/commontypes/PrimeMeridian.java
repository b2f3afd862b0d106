/*
 * Value object for a prime meridian. The copy constructor, equals and hashCode all cover name,
 * longitudeValue and type, so a copy equals its source and has the same hash.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 中央经线：名称、相对格林尼治的经度与类型。
 */
public class PrimeMeridian implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public double longitudeValue;

    public PrimeMeridianType type;

    public PrimeMeridian() {

    }

    public PrimeMeridian(PrimeMeridian primeMeridian) {
        if (primeMeridian == null) {
            throw new IllegalArgumentException("PrimeMeridian(PrimeMeridian): argument is null");
        }
        this.name = primeMeridian.name;
        this.longitudeValue = primeMeridian.longitudeValue;
        // Enum constants are single shared instances, so copying the reference is a complete copy
        // of type.
        this.type = primeMeridian.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PrimeMeridian)) {
            return false;
        }
        PrimeMeridian rhs = (PrimeMeridian) obj;
        // longitudeValue is compared exactly through its bit pattern, so 0.0 and -0.0 are unequal
        // here, and so are two longitudes that differ only by rounding.
        return new EqualsBuilder().append(name, rhs.name).append(longitudeValue, rhs.longitudeValue)
                .append(type, rhs.type).isEquals();
    }

    @Override
    public int hashCode() {
        // Enums by name: their own hash differs from run to run, and these hashes name cache files.
        return new HashCodeBuilder(71, 73).append(name).append(longitudeValue).append(type == null ? null : type.name()).toHashCode();
    }
}

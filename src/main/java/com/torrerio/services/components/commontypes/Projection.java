/*
 * Projection method identified by a name and a ProjectionType. equals and hashCode cover both
 * fields, and PrjCoordSys relies on them when it compares and hashes its projection.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 投影方式：名称与类型。
 */
public class Projection implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public ProjectionType type;

    public Projection() {

    }

    public Projection(Projection projection) {
        if (projection == null) {
            throw new IllegalArgumentException("Projection(Projection): argument is null");
        }
        this.name = projection.name;
        // Because both fields are copied as they are, the new instance equals its source under the
        // equals below.
        this.type = projection.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Projection)) {
            return false;
        }
        Projection rhs = (Projection) obj;
        // Matches only when both name and type match. Two null names count as equal.
        return new EqualsBuilder().append(name, rhs.name).append(type, rhs.type).isEquals();
    }

    @Override
    public int hashCode() {
        // Enums by name: their own hash differs from run to run, and these hashes name cache files.
        return new HashCodeBuilder(75, 77).append(name).append(type == null ? null : type.name()).toHashCode();
    }
}

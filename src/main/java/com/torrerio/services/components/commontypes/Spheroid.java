/*
 * Reference spheroid as a value object. equals and hashCode both cover axis, flatten, name and
 * type, so equal spheroids hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 椭球体：长半轴（米）与扁率。
 */
public class Spheroid implements Serializable {

    private static final long serialVersionUID = 1L;

    public double axis;

    public double flatten;

    public String name;

    public SpheroidType type;

    public Spheroid() {

    }

    /**
     * Package-private and has no null check, so a null argument fails with a NullPointerException
     * on the first field read.
     */
    Spheroid(Spheroid spheroid) {
        this.axis = spheroid.axis;
        this.flatten = spheroid.flatten;
        this.name = spheroid.name;
        this.type = spheroid.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Spheroid)) {
            return false;
        }
        Spheroid rhs = (Spheroid) obj;
        // axis and flatten are compared exactly, so a flattening that is rounded differently
        // counts as a different spheroid.
        return new EqualsBuilder().append(axis, rhs.axis).append(flatten, rhs.flatten).append(name, rhs.name)
                .append(type, rhs.type).isEquals();
    }

    @Override
    public int hashCode() {
        // Enums by name: their own hash differs from run to run, and these hashes name cache files.
        return new HashCodeBuilder(67, 69).append(axis).append(flatten).append(name).append(type == null ? null : type.name()).toHashCode();
    }
}

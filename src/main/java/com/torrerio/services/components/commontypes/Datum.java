package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 大地基准面：名称、类型与椭球体。
 */
public class Datum implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public DatumType type;

    public Spheroid spheroid;

    public Datum() {

    }

    public Datum(Datum datum) {
        if (datum == null) {
            throw new IllegalArgumentException("Datum(Datum): argument is null");
        }
        this.name = datum.name;
        this.type = datum.type;
        this.spheroid = datum.spheroid == null ? null : new Spheroid(datum.spheroid);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Datum)) {
            return false;
        }
        Datum rhs = (Datum) obj;
        return new EqualsBuilder().append(name, rhs.name).append(type, rhs.type).append(spheroid, rhs.spheroid)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Enums by name: their own hash differs from run to run, and these hashes name cache files.
        return new HashCodeBuilder(63, 65).append(name).append(type == null ? null : type.name()).append(spheroid).toHashCode();
    }
}

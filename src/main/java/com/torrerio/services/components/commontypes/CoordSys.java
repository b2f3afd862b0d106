package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地理坐标系：名称、类型、单位、大地基准面与中央经线。
 */
public class CoordSys implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public CoordSysType type;

    public Unit unit;

    public Datum datum;

    public PrimeMeridian primeMeridian;

    public SpatialRefType spatialRefType;

    public CoordSys() {

    }

    public CoordSys(CoordSys coordSys) {
        if (coordSys == null) {
            throw new IllegalArgumentException("CoordSys(CoordSys): argument is null");
        }
        this.name = coordSys.name;
        this.type = coordSys.type;
        this.unit = coordSys.unit;
        this.datum = coordSys.datum == null ? null : new Datum(coordSys.datum);
        this.primeMeridian = coordSys.primeMeridian == null ? null : new PrimeMeridian(coordSys.primeMeridian);
        this.spatialRefType = coordSys.spatialRefType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CoordSys)) {
            return false;
        }
        CoordSys rhs = (CoordSys) obj;
        return new EqualsBuilder().append(name, rhs.name).append(type, rhs.type).append(unit, rhs.unit)
                .append(datum, rhs.datum).append(primeMeridian, rhs.primeMeridian)
                .append(spatialRefType, rhs.spatialRefType).isEquals();
    }

    @Override
    public int hashCode() {
        // Enums by name: their own hash differs from run to run, and these hashes name cache files.
        return new HashCodeBuilder(59, 61).append(name).append(type == null ? null : type.name())
                .append(unit == null ? null : unit.name()).append(datum).append(primeMeridian).append(spatialRefType == null ? null : spatialRefType.name()).toHashCode();
    }
}

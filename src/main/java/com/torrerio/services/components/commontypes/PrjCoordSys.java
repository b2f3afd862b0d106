/*
 * Projected coordinate system assembled from nested value objects: a Projection, a PrjParameter
 * and a CoordSys. The copy constructor, equals and hashCode each cover the same eight fields, so a
 * copy equals its source. Nested objects compare through their own equals and hash through their
 * own hashCode, so this class's hash is only as stable as theirs.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 投影坐标系：EPSG 代码、名称、类型、单位、投影方式与参数，以及其地理坐标系。
 */
public class PrjCoordSys implements Serializable {

    private static final long serialVersionUID = 1L;

    public int epsgCode;

    public String name;

    public PrjCoordSysType type;

    /**
     * 坐标单位。
     */
    public Unit coordUnit;

    /**
     * 距离单位。
     */
    public Unit distanceUnit;

    public Projection projection;

    public PrjParameter projectionParam;

    public CoordSys coordSystem;

    public PrjCoordSys() {

    }

    /**
     * 拷贝构造函数，内部对象都深拷贝。
     */
    public PrjCoordSys(PrjCoordSys prj) {
        if (prj == null) {
            throw new IllegalArgumentException("PrjCoordSys(PrjCoordSys): argument is null");
        }
        this.epsgCode = prj.epsgCode;
        this.name = prj.name;
        this.type = prj.type;
        // coordUnit and distanceUnit are shared with the source rather than rebuilt; type is
        // shared the same way.
        this.coordUnit = prj.coordUnit;
        this.distanceUnit = prj.distanceUnit;
        // Each nested object gets a fresh instance from its copy constructor, so changing the
        // copy's parameters leaves the source alone. A null field stays null.
        this.projection = prj.projection == null ? null : new Projection(prj.projection);
        this.projectionParam = prj.projectionParam == null ? null : new PrjParameter(prj.projectionParam);
        this.coordSystem = prj.coordSystem == null ? null : new CoordSys(prj.coordSystem);
    }

    @Override
    public boolean equals(Object obj) {
        // Returns early when both references are the same object, which skips the nested field
        // comparisons.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrjCoordSys)) {
            return false;
        }
        PrjCoordSys rhs = (PrjCoordSys) obj;
        return new EqualsBuilder().append(epsgCode, rhs.epsgCode).append(name, rhs.name).append(type, rhs.type)
                .append(coordUnit, rhs.coordUnit).append(distanceUnit, rhs.distanceUnit)
                .append(projection, rhs.projection).append(projectionParam, rhs.projectionParam)
                .append(coordSystem, rhs.coordSystem).isEquals();
    }

    @Override
    public int hashCode() {
        // Enums by name: their own hash differs from run to run, and these hashes name cache files.
        return new HashCodeBuilder(55, 57).append(epsgCode).append(name).append(type == null ? null : type.name())
                .append(coordUnit == null ? null : coordUnit.name()).append(distanceUnit == null ? null : distanceUnit.name())
                .append(projection).append(projectionParam).append(coordSystem).toHashCode();
    }
}

/*
 * Plain holder of ten projection parameters with value equality. The copy constructor, equals and
 * hashCode each list all ten fields. A field added to the class must be added to all three places;
 * otherwise copies lose it and equality ignores it.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 投影参数（角度为度，偏移量为坐标单位）。
 */
public class PrjParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public double azimuth;

    public double centralMeridian;

    public double centralParallel;

    public double falseEasting;

    public double falseNorthing;

    public double firstPointLongitude;

    public double firstStandardParallel;

    public double scaleFactor;

    public double secondPointLongitude;

    public double secondStandardParallel;

    public PrjParameter() {

    }

    public PrjParameter(PrjParameter p) {
        if (p == null) {
            throw new IllegalArgumentException("PrjParameter(PrjParameter): argument is null");
        }
        // Every field is a primitive double, so plain assignment gives a fully independent copy.
        this.azimuth = p.azimuth;
        this.centralMeridian = p.centralMeridian;
        this.centralParallel = p.centralParallel;
        this.falseEasting = p.falseEasting;
        this.falseNorthing = p.falseNorthing;
        this.firstPointLongitude = p.firstPointLongitude;
        this.firstStandardParallel = p.firstStandardParallel;
        this.scaleFactor = p.scaleFactor;
        this.secondPointLongitude = p.secondPointLongitude;
        this.secondStandardParallel = p.secondStandardParallel;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PrjParameter)) {
            return false;
        }
        PrjParameter r = (PrjParameter) obj;
        // EqualsBuilder compares doubles by bit pattern with no tolerance, so a scaleFactor of 1.0
        // differs from 0.9999999, and 0.0 differs from -0.0.
        return new EqualsBuilder().append(azimuth, r.azimuth).append(centralMeridian, r.centralMeridian)
                .append(centralParallel, r.centralParallel).append(falseEasting, r.falseEasting)
                .append(falseNorthing, r.falseNorthing).append(firstPointLongitude, r.firstPointLongitude)
                .append(firstStandardParallel, r.firstStandardParallel).append(scaleFactor, r.scaleFactor)
                .append(secondPointLongitude, r.secondPointLongitude)
                .append(secondStandardParallel, r.secondStandardParallel).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds must stay odd, because HashCodeBuilder rejects even values.
        return new HashCodeBuilder(79, 81).append(azimuth).append(centralMeridian).append(centralParallel)
                .append(falseEasting).append(falseNorthing).append(firstPointLongitude).append(firstStandardParallel)
                .append(scaleFactor).append(secondPointLongitude).append(secondStandardParallel).toHashCode();
    }
}

// Stand-in for GeoTools' org.geotools.referencing.crs.AbstractSingleCRS (GeoTools is not served):
// wraps a CRS built by Apache SIS. Name and identifiers come from the CRS as the authority defines
// it; the coordinate system may come from a copy with another axis order (longitude first).
package org.geotools.referencing.crs;

import java.util.Collection;
import java.util.Set;

import org.opengis.metadata.extent.Extent;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.SingleCRS;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.Datum;
import org.opengis.util.GenericName;
import org.opengis.util.InternationalString;

public abstract class AbstractSingleCRS implements SingleCRS {

    /** The CRS as its authority defines it: name, identifiers. */
    protected final SingleCRS definition;

    /** The CRS in the axis order asked for: coordinate system, datum. */
    protected final SingleCRS delegate;

    protected AbstractSingleCRS(SingleCRS definition, SingleCRS delegate) {
        this.definition = definition;
        this.delegate = delegate;
    }

    /**
     * The wrapped SIS object, in the axis order asked for.
     */
    public SingleCRS unwrap() {
        return delegate;
    }

    @Override
    public ReferenceIdentifier getName() {
        return definition.getName();
    }

    @Override
    public Collection<GenericName> getAlias() {
        return definition.getAlias();
    }

    @Override
    public Set<ReferenceIdentifier> getIdentifiers() {
        return definition.getIdentifiers();
    }

    @Override
    public InternationalString getRemarks() {
        return definition.getRemarks();
    }

    @Override
    public Extent getDomainOfValidity() {
        return definition.getDomainOfValidity();
    }

    @Override
    public InternationalString getScope() {
        return definition.getScope();
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return delegate.getCoordinateSystem();
    }

    @Override
    public Datum getDatum() {
        return delegate.getDatum();
    }

    @Override
    public String toWKT() throws UnsupportedOperationException {
        // The WKT is that of the authority's definition, so its axis order can differ from
        // getCoordinateSystem() after a longitude-first decode, unlike GeoTools, which writes the
        // CRS's own axes.
        return definition.toWKT();
    }

    /**
     * equals and hashCode are not overridden here, so two wrappers of the same CRS are unequal,
     * unlike GeoTools, which compares CRS objects by content.
     */
    @Override
    public String toString() {
        return definition.toString();
    }
}

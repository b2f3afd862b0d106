// Stand-in for GeoTools' org.geotools.referencing.CRS (GeoTools is not served): decodes authority
// codes and WKT, looks up EPSG codes and reports axis order, all through Apache SIS. The results
// are wrapped in the stand-in classes of org.geotools.referencing.crs, so callers can tell
// geographic from projected systems with instanceof as they would with GeoTools.
package org.geotools.referencing;

import org.apache.sis.referencing.IdentifiedObjects;
import org.apache.sis.referencing.crs.AbstractCRS;
import org.apache.sis.referencing.cs.AxesConvention;
import org.geotools.referencing.crs.AbstractSingleCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.crs.VerticalCRS;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.util.FactoryException;

public final class CRS {

    /**
     * Order of the first two axes.
     */
    public enum AxisOrder {
        EAST_NORTH, NORTH_EAST, INAPPLICABLE
    }

    private CRS() {
    }

    /**
     * Decodes an authority code ("EPSG:4326", "CRS:84", "urn:ogc:def:crs:EPSG::32650") with the
     * axis order that the authority defines.
     */
    public static CoordinateReferenceSystem decode(String code)
            throws NoSuchAuthorityCodeException, FactoryException {
        // The authority's axis order is always kept here, unlike GeoTools, where decode(code)
        // gives longitude first when the FORCE_LONGITUDE_FIRST_AXIS_ORDER hint is set.
        return decode(code, false);
    }

    /**
     * Decodes an authority code; with longitudeFirst the axes are put in (east, north) order, and
     * the result keeps the authority's name and identifiers.
     */
    public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst)
            throws NoSuchAuthorityCodeException, FactoryException {
        if (code == null) {
            throw new NoSuchAuthorityCodeException("No code", "EPSG", null);
        }
        CoordinateReferenceSystem crs = org.apache.sis.referencing.CRS.forCode(code.trim());
        return wrap(crs, longitudeFirst);
    }

    /**
     * Parses a WKT 1 or WKT 2 text.
     */
    public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
        if (wkt == null) {
            throw new FactoryException("No WKT");
        }
        return wrap(org.apache.sis.referencing.CRS.fromWKT(wkt), false);
    }

    /**
     * The EPSG code of the CRS: its EPSG identifier, or, with fullScan, a search of the EPSG
     * definitions for an equal CRS. Null when none is found.
     */
    public static Integer lookupEpsgCode(CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
        CoordinateReferenceSystem target = crs;
        // Identifiers are read only from AbstractSingleCRS wrappers, so any other CRS goes
        // straight to the full scan, or gives null without it, unlike GeoTools, which first reads
        // the EPSG identifier of any object.
        if (crs instanceof AbstractSingleCRS) {
            for (org.opengis.referencing.ReferenceIdentifier id : crs.getIdentifiers()) {
                if ("EPSG".equalsIgnoreCase(id.getCodeSpace())) {
                    try {
                        return Integer.valueOf(id.getCode());
                    } catch (NumberFormatException e) {
                        break;
                    }
                }
            }
            target = ((AbstractSingleCRS) crs).unwrap();
        }
        if (!fullScan) {
            return null;
        }
        return IdentifiedObjects.lookupEPSG(target);
    }

    /**
     * Whether the first axis points east/west (EAST_NORTH) or north/south (NORTH_EAST).
     */
    public static AxisOrder getAxisOrder(CoordinateReferenceSystem crs) {
        CoordinateSystem cs = crs.getCoordinateSystem();
        if (cs == null || cs.getDimension() < 2) {
            return AxisOrder.INAPPLICABLE;
        }
        AxisDirection first = cs.getAxis(0).getDirection();
        if (first == AxisDirection.NORTH || first == AxisDirection.SOUTH) {
            return AxisOrder.NORTH_EAST;
        }
        if (first == AxisDirection.EAST || first == AxisDirection.WEST) {
            return AxisOrder.EAST_NORTH;
        }
        return AxisOrder.INAPPLICABLE;
    }

    private static CoordinateReferenceSystem wrap(CoordinateReferenceSystem crs, boolean longitudeFirst) {
        CoordinateReferenceSystem ordered = crs;
        if (longitudeFirst) {
            ordered = AbstractCRS.castOrCopy(crs).forConvention(AxesConvention.RIGHT_HANDED);
        }
        if (crs instanceof GeographicCRS) {
            return new DefaultGeographicCRS((GeographicCRS) crs, (GeographicCRS) ordered);
        }
        if (crs instanceof ProjectedCRS) {
            return new DefaultProjectedCRS((ProjectedCRS) crs, (ProjectedCRS) ordered);
        }
        if (crs instanceof GeocentricCRS) {
            return new DefaultGeocentricCRS((GeocentricCRS) crs);
        }
        if (crs instanceof VerticalCRS) {
            return new DefaultVerticalCRS((VerticalCRS) crs);
        }
        return crs;
    }
}

// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultGeocentricCRS (GeoTools is not
// served): a geocentric CRS built by Apache SIS.
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.datum.GeodeticDatum;

public class DefaultGeocentricCRS extends AbstractSingleCRS implements GeocentricCRS {

    public DefaultGeocentricCRS(GeocentricCRS definition) {
        super(definition, definition);
    }

    @Override
    public GeodeticDatum getDatum() {
        return ((GeocentricCRS) delegate).getDatum();
    }
}

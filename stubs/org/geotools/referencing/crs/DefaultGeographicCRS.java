// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultGeographicCRS (GeoTools is not
// served): a geographic CRS built by Apache SIS.
package org.geotools.referencing.crs;

import org.apache.sis.referencing.IdentifiedObjects;
import org.opengis.metadata.Identifier;
import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.cs.EllipsoidalCS;
import org.opengis.referencing.datum.GeodeticDatum;

public class DefaultGeographicCRS extends AbstractSingleCRS implements GeographicCRS {

    public DefaultGeographicCRS(GeographicCRS definition, GeographicCRS delegate) {
        super(definition, delegate);
    }

    /**
     * The identifier given by the authority, or null.
     */
    public ReferenceIdentifier getIdentifier(Citation authority) {
        Identifier id = IdentifiedObjects.getIdentifier(definition, authority);
        return id instanceof ReferenceIdentifier ? (ReferenceIdentifier) id : null;
    }

    @Override
    public EllipsoidalCS getCoordinateSystem() {
        return ((GeographicCRS) delegate).getCoordinateSystem();
    }

    @Override
    public GeodeticDatum getDatum() {
        return ((GeographicCRS) delegate).getDatum();
    }
}

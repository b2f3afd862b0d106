// Stand-in for GeoTools' org.geotools.referencing.ReferencingFactoryFinder (GeoTools is not
// served): finds an authority's datum factory through Apache SIS.
package org.geotools.referencing;

import java.util.Map;

import org.geotools.factory.FactoryNotFoundException;
import org.opengis.referencing.crs.CRSAuthorityFactory;
import org.opengis.referencing.datum.DatumAuthorityFactory;
import org.opengis.util.FactoryException;

public final class ReferencingFactoryFinder {

    private ReferencingFactoryFinder() {
    }

    /**
     * The datum factory of the given authority (for example "EPSG"). The hints are not used.
     *
     * @throws FactoryNotFoundException when no factory serves the authority
     */
    public static DatumAuthorityFactory getDatumAuthorityFactory(String authority, Map<?, ?> hints) {
        CRSAuthorityFactory factory;
        try {
            factory = org.apache.sis.referencing.CRS.getAuthorityFactory(authority);
        } catch (FactoryException e) {
            throw new FactoryNotFoundException("No datum factory for authority " + authority, e);
        }
        if (factory instanceof DatumAuthorityFactory) {
            return (DatumAuthorityFactory) factory;
        }
        throw new FactoryNotFoundException("No datum factory for authority " + authority);
    }
}

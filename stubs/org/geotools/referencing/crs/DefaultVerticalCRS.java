// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultVerticalCRS (GeoTools is not served):
// a vertical CRS built by Apache SIS.
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.VerticalCRS;
import org.opengis.referencing.cs.VerticalCS;
import org.opengis.referencing.datum.VerticalDatum;

public class DefaultVerticalCRS extends AbstractSingleCRS implements VerticalCRS {

    public DefaultVerticalCRS(VerticalCRS definition) {
        super(definition, definition);
    }

    @Override
    public VerticalCS getCoordinateSystem() {
        return ((VerticalCRS) delegate).getCoordinateSystem();
    }

    @Override
    public VerticalDatum getDatum() {
        return ((VerticalCRS) delegate).getDatum();
    }
}

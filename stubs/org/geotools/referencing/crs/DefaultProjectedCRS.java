// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultProjectedCRS (GeoTools is not
// served): a projected CRS built by Apache SIS.
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.cs.CartesianCS;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.Projection;

public class DefaultProjectedCRS extends AbstractSingleCRS implements ProjectedCRS {

    public DefaultProjectedCRS(ProjectedCRS definition, ProjectedCRS delegate) {
        super(definition, delegate);
    }

    @Override
    public Projection getConversionFromBase() {
        return ((ProjectedCRS) delegate).getConversionFromBase();
    }

    @Override
    public GeographicCRS getBaseCRS() {
        return ((ProjectedCRS) delegate).getBaseCRS();
    }

    @Override
    public CartesianCS getCoordinateSystem() {
        return ((ProjectedCRS) delegate).getCoordinateSystem();
    }

    @Override
    public GeodeticDatum getDatum() {
        return ((ProjectedCRS) delegate).getDatum();
    }
}

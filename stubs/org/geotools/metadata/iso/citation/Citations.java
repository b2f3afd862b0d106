// Stand-in for GeoTools' org.geotools.metadata.iso.citation.Citations (GeoTools is not served):
// the EPSG citation, handed on to Apache SIS's citation constant.
package org.geotools.metadata.iso.citation;

import org.opengis.metadata.citation.Citation;

public final class Citations {

    /**
     * The EPSG geodetic parameter dataset.
     */
    public static final Citation EPSG = org.apache.sis.metadata.iso.citation.Citations.EPSG;

    private Citations() {
    }
}

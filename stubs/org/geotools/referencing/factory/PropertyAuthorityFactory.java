// Stand-in for GeoTools' org.geotools.referencing.factory.PropertyAuthorityFactory (GeoTools is not
// served): only its LOGGER, which here is the logger of the referencing engine (Apache SIS), so
// lowering its level quiets the engine's informational messages.
package org.geotools.referencing.factory;

import java.util.logging.Logger;

public final class PropertyAuthorityFactory {

    public static final Logger LOGGER = Logger.getLogger("org.apache.sis");

    private PropertyAuthorityFactory() {
    }
}

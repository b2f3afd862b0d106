// Stand-in for GeoTools' org.geotools.factory.FactoryNotFoundException (GeoTools is not served);
// thrown by the ReferencingFactoryFinder stand-in when no factory serves an authority.
package org.geotools.factory;

/**
 * Extends RuntimeException directly, unlike GeoTools, where it extends FactoryRegistryException,
 * so a catch of that type does not catch it here.
 */
public class FactoryNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FactoryNotFoundException(String message) {
        super(message);
    }

    public FactoryNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for Restlet's org.restlet.Context (Restlet is not served): the context of a client
// connector; it only carries the connector's logger.
package org.restlet;

import java.util.logging.Logger;

public class Context {

    private final Logger logger = Logger.getLogger(Context.class.getName());

    public Context() {
    }

    public Logger getLogger() {
        return logger;
    }
}

// Stand-in for Restlet's org.restlet.data.Form (Restlet is not served): the parameters of a query
// string, decoded.
package org.restlet.data;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public class Form {

    /**
     * Keeps only the names, each once; Restlet's Form also keeps the values and repeated
     * parameters.
     */
    private final Set<String> names = new LinkedHashSet<>();

    Form(String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            names.add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8));
        }
    }

    public Set<String> getNames() {
        return names;
    }
}

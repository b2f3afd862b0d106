// Stand-in for Restlet's org.restlet.representation.StringRepresentation (Restlet is not served):
// a text body, plain text unless another media type is set.
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.restlet.data.MediaType;

public class StringRepresentation extends Representation {

    private final String text;

    public StringRepresentation(CharSequence text) {
        this.text = text == null ? null : text.toString();
        setMediaType(new MediaType("text/plain"));
    }

    @Override
    public InputStream getStream() {
        if (text == null) {
            return null;
        }
        return new ByteArrayInputStream(text.getBytes(
                getCharacterSet() == null ? StandardCharsets.UTF_8 : getCharacterSet().toCharset()));
    }

    @Override
    public String getText() {
        return text;
    }
}

// Stand-in for Restlet's org.restlet.representation.Representation (Restlet is not served): the
// body of a message, with its media type and character set.
package org.restlet.representation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

public abstract class Representation {

    private MediaType mediaType;
    private CharacterSet characterSet;

    public abstract InputStream getStream() throws IOException;

    /**
     * The whole body as text, decoded with the character set (UTF-8 when none is set).
     */
    public String getText() throws IOException {
        InputStream in = getStream();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(),
                    characterSet == null ? StandardCharsets.UTF_8 : characterSet.toCharset());
        } finally {
            in.close();
        }
    }

    /**
     * Frees what the body holds; nothing for in-memory bodies.
     */
    public void release() {
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public CharacterSet getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(CharacterSet characterSet) {
        this.characterSet = characterSet;
    }
}

/*
 * PDF output options with no fields, so any two instances of exactly the same class compare equal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * PDF输出选项。
 */
public class PDFOption implements Serializable {

    private static final long serialVersionUID = 1L;

    public PDFOption() {

    }

    public PDFOption(PDFOption source) {
        if (source == null) {
            throw new IllegalArgumentException("PDFOption(PDFOption): argument is null");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Uses a getClass comparison rather than instanceof, so a subclass instance never equals a
        // plain PDFOption.
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        // Hashes the class name, so equal objects hash alike and the value stays the same across
        // runs.
        return getClass().getName().hashCode();
    }
}

package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 文本风格。
 */
public class TextStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    public TextStyle() {

    }

    public TextStyle(TextStyle textStyle) {
        if (textStyle == null) {
            throw new IllegalArgumentException("TextStyle(TextStyle): argument is null");
        }
    }
}

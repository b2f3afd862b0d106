/*
 * Serializable text style with no state of its own; the copy constructor ignores its argument,
 * null included.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 文本风格。
 */
public class TextStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    public TextStyle() {

    }

    /**
     * 拷贝构造函数；源为 null 时得到默认风格（裁剪没有文本风格的文本对象时会这样调用）。
     */
    public TextStyle(TextStyle textStyle) {
    }
}

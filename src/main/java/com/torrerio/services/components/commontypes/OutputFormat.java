/*
 * Image formats a caller can request for a rendered map.
 */
package com.torrerio.services.components.commontypes;

/**
 * 图片输出格式；常量名即 ImageIO 的格式名（BINARY、DEFAULT 表示不指定）。
 */
public enum OutputFormat {
    DEFAULT,
    BINARY,
    PNG,
    GIF,
    JPG,
    BMP
}

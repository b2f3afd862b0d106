/*
 * How a MapImage is delivered: as a URL, as bytes or as a BufferedImage.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地图图片的返回方式：URL、二进制或 BufferedImage。
 */
public enum ReturnType {
    URL,
    BINARY,
    BUFFEREDIMAGE
}

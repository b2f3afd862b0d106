/*
 * Helpers for colour quantization of images.
 */
package com.torrerio.services.util;

import java.awt.image.BufferedImage;

/**
 * 图片颜色量化的辅助方法。
 */
public final class Quantize {

    private Quantize() {
    }

    /**
     * 按行读取图片全部像素的 ARGB 值。pixels 长度不小于 宽×高 时写入并返回它，否则返回新数组。
     */
    public static int[] getPixels(BufferedImage image, int[] pixels) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Reuses the caller's buffer when it is large enough, e.g. 65536 ints for a 256x256 image;
        // a null or shorter buffer gets a new array.
        int[] target = pixels != null && pixels.length >= width * height ? pixels : new int[width * height];
        // Scan width equals image width, so pixels are packed row by row with no padding, as ARGB
        // in the default RGB colour space.
        image.getRGB(0, 0, width, height, target, 0, width);
        return target;
    }
}

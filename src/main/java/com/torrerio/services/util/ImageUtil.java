/*
 * Tests whether an image is a single color, builds solid-color RGB or ARGB images, and decodes
 * images from streams. getBufferedImageFromInputStream uses the first ImageIO reader that accepts
 * the stream. When that reader returns PNG metadata with a tRNS chunk, applyTransparency turns the
 * single transparent color into real alpha.
 */
package com.torrerio.services.util;

import com.sun.imageio.plugins.png.PNGMetadata;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * 图片处理工具类
 */
public class ImageUtil {

    public static boolean isPure(BufferedImage image) {

        int width = image.getWidth();
        int height = image.getHeight();
        // getDataElements returns raw samples in the raster's transfer type, with bands
        // consecutive elements per pixel; e.g. a 256×256 TYPE_4BYTE_ABGR image yields 262144
        // bytes, so bands is 4.
        Object buf = image.getRaster().getDataElements(0, 0, width, height, null);
        if (buf instanceof byte[]) {
            byte[] array = (byte[]) buf;
            int bands = array.length / (width * height);
            // i starts at the second pixel because pixel 0 is the reference every later pixel is
            // compared against, element by element.
            for (int i = bands; i < array.length; i = i + bands) {
                for (int j = 0; j < bands; j++) {
                    if (array[j] != array[i + j]) {
                        return false;
                    }
                }
            }
            return true;
        } else if (buf instanceof short[]) {
            short[] array = (short[]) buf;
            int bands = array.length / (width * height);
            for (int i = bands; i < array.length; i = i + bands) {
                for (int j = 0; j < bands; j++) {
                    if (array[j] != array[i + j]) {
                        return false;
                    }
                }
            }
            return true;
        } else if (buf instanceof int[]) {
            int[] array = (int[]) buf;
            int bands = array.length / (width * height);
            for (int i = bands; i < array.length; i = i + bands) {
                for (int j = 0; j < bands; j++) {
                    if (array[j] != array[i + j]) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            // 无法识别的类型：取得全部像素值，逐个与第一个像素比较
            int[] pixels = Quantize.getPixels(image, new int[width * height]);
            int length = pixels.length;
            int first = pixels[0];
            for (int i = 0; i < length; i++) {
                if (first != pixels[i]) {
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * 生成指定宽度、高度、颜色和是否包含透明的图片
     */
    public static BufferedImage getPureColorImage(int width, int height, Color color, boolean hasAlpha) {
        // Without alpha, the stored pixels carry no transparency.
        int colorMode = hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage image = new BufferedImage(width, height, colorMode);
        Graphics g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        // Disposing releases the drawing context only; the filled image is returned intact.
        g.dispose();
        return image;
    }

    /**
     * 生成指定宽度、高度、颜色且不含透明的图片
     */
    public static BufferedImage getPureColorNoAlphaImage(int width, int height, Color color) {
        return getPureColorImage(width, height, color, false);
    }

    /**
     * 通过InputStream创建BufferedImage；PNG 图片若带有 tRNS 透明色，会转换为透明像素
     *
     * @return BufferedImage对象
     * @throws IOException
     */
    public static BufferedImage getBufferedImageFromInputStream(InputStream input) throws IOException {
        ImageInputStream iis = ImageIO.createImageInputStream(input);
        BufferedImage image;
        Iterator<ImageReader> iterator = ImageIO.getImageReaders(iis);
        // 没有可用的 reader 时直接读取
        if (!iterator.hasNext()) {
            image = ImageIO.read(iis);
        } else {
            // 取出第一个reader
            ImageReader reader = iterator.next();
            // 取得读操作所需参数
            ImageReadParam param = reader.getDefaultReadParam();
            // 为 reader 设定输入流
            reader.setInput(iis, true);
            // 读取图片
            image = reader.read(0, param);
            // Metadata for image 0 is read after the pixels. Only the JDK's internal PNGMetadata
            // class is checked for tRNS, so other metadata leaves the image as decoded.
            IIOMetadata iioMetadata = reader.getImageMetadata(0);
            if (iioMetadata instanceof PNGMetadata) {
                PNGMetadata metadata = (PNGMetadata) iioMetadata;
                if (metadata.tRNS_present) {
                    image = applyTransparency(image, metadata);
                }
            }
        }
        return image;
    }

    /**
     * 将 PNG tRNS 指定的透明色转换为透明像素
     *
     * @return 透明的图片
     */
    private static BufferedImage applyTransparency(BufferedImage raw, PNGMetadata metadata) {

        // Drawing into TYPE_4BYTE_ABGR gives every pixel an alpha byte and a fixed four-byte
        // layout, whatever the source type.
        BufferedImage bufImage = new BufferedImage(raw.getWidth(), raw.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        bufImage.getGraphics().drawImage(raw, 0, 0, raw.getWidth(), raw.getHeight(), null);

        // The casts keep the low 8 bits of each tRNS sample, so matching is done on 8-bit values.
        byte r = (byte) metadata.tRNS_red;
        byte g = (byte) metadata.tRNS_green;
        byte b = (byte) metadata.tRNS_blue;

        byte[] bytes = (byte[]) bufImage.getRaster().getDataElements(bufImage.getMinX(), bufImage.getMinY(), bufImage.getWidth(), bufImage.getHeight(), null);
        // Each four-byte group is read as red, green, blue, alpha. A pixel whose RGB exactly
        // equals the tRNS color gets alpha 0, and all others keep what drawImage produced.
        for (int i = 0; i < bytes.length; i += 4) {
            byte R = bytes[i];
            byte G = bytes[i + 1];
            byte B = bytes[i + 2];
            if (R == r && G == g && B == b) {
                bytes[i + 3] = (byte) 0;
            }
        }

        // getDataElements with a null target fills a new array, so the edited bytes must be
        // written back.
        bufImage.getRaster().setDataElements(bufImage.getMinX(), bufImage.getMinY(), bufImage.getWidth(), bufImage.getHeight(), bytes);

        return bufImage;
    }
}

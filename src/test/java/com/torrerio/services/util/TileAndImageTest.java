/*
 * Pins down tile arithmetic, scale and resolution conversion, map-view rectification, image
 * helpers and the names, keys and URLs the image cache builds. Expected values are worked out by
 * hand, so each test also records the formulas. The settings used are 10 units per pixel with
 * 256-pixel tiles, 1:10000 at 96 dpi in metres, and a 2560-unit reference view. rectified builds
 * the request shared by two rectify tests, which differ only in minScale.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/** Jobs 10 and 11: tile maths, map parameter rectification, image helpers, image cache names. */
public class TileAndImageTest {

    @Test
    public void tileIndexSnapsAtTileEdges() {
        // 256 px tiles at 10 map units per pixel: one tile is 2560 units wide.
        assertEquals(0, TileTool.getLeft(100, 0, 10, 256));
        assertEquals(1, TileTool.getRight(100, 0, 10, 256));
        // Within one pixel of an edge the index snaps to that edge, from either side.
        assertEquals(1, TileTool.getLeft(2560 - 5, 0, 10, 256));
        assertEquals(1, TileTool.getRight(2560 + 5, 0, 10, 256));
        assertEquals(2, TileTool.getRight(2560 + 20, 0, 10, 256));
        // Left of the origin the index floors.
        assertEquals(-1, TileTool.getLeft(-100, 0, 10, 256));
        // Tile (1,1) spans x 2560 to 5120, and one tile below the origin (0,0), y -5120 to -2560.
        assertEquals(new Rectangle2D(2560, -5120, 5120, -2560), TileTool.getBounds(1, 1, 10, 256, 256, new Point2D(0, 0)));
    }

    @Test
    public void convertsScaleAndResolutionAndRectifies() {
        // resolution = 0.0254 m per inch × 10000 / 96 dpi = 254 / 96 ≈ 2.6458333 m per pixel; the
        // next two calls invert this for the scale and for the dpi.
        double resolution = TileTool.scaleToResolution(1.0 / 10000, 96, Unit.METER);
        assertEquals(2.6458333, resolution, 1e-6);
        assertEquals(1.0 / 10000, TileTool.resolutionToScale(resolution, 96, Unit.METER), 1e-15);
        assertEquals(96.0, TileTool.getDpiByScaleAndResolution(1.0 / 10000, resolution, Unit.METER), 1e-3);

        // With no minimum the request keeps 1:20000, twice the reference's ground per pixel, so
        // its view is 2 × 2560 = 5120 units wide around 1000: -1560 to 3560.
        assertEquals(new Rectangle2D(-1560, -1560, 3560, 3560), rectified(0).viewBounds);
    }

    /** A view at 1:20000 around (1000, 1000), rectified against a 2560-pixel reference at 1:10000. */
    private static MapParameter rectified(double minScale) {
        MapParameter reference = new MapParameter();
        reference.viewBounds = new Rectangle2D(0, 0, 2560, 2560);
        reference.scale = 1.0 / 10000;
        MapParameter request = new MapParameter();
        request.center = new Point2D(1000, 1000);
        request.scale = 1.0 / 20000;
        request.minScale = minScale;
        request.rectify(reference);
        return request;
    }

    /** A minimum scale with no maximum set still holds: a view asked below it is drawn at the minimum. */
    @Test
    public void rectifyHoldsMinScaleWithoutMaxScale() {
        MapParameter request = rectified(1.0 / 10000);
        assertEquals(1.0 / 10000, request.scale, 1e-15);
        // Held at 1:10000, the view is the reference width, 2560, around 1000: 1000 ± 1280 gives
        // -280 to 2280.
        assertEquals(new Rectangle2D(-280, -280, 2280, 2280), request.viewBounds);
    }

    @Test
    public void convertsResolutionInKilometresAndInches() {
        double metres = TileTool.scaleToResolution(1.0 / 10000, 96, Unit.METER);
        // A kilometre is 1000 m and an inch 0.0254 m, so the same resolution in those units is the
        // metre value divided by 1000 and by 0.0254.
        assertEquals(metres / 1000, TileTool.scaleToResolution(1.0 / 10000, 96, Unit.KILOMETER), 1e-9);
        assertEquals(metres / 0.0254, TileTool.scaleToResolution(1.0 / 10000, 96, Unit.INCH), 1e-6);
    }

    @Test
    public void detectsPureImagesAndAppliesPngTransparency() throws Exception {
        // Every pixel gets one colour; a single red pixel is then enough to make isPure false.
        BufferedImage white = ImageUtil.getPureColorNoAlphaImage(8, 8, Color.WHITE);
        assertTrue(ImageUtil.isPure(white));
        white.setRGB(3, 3, Color.RED.getRGB());
        assertFalse(ImageUtil.isPure(white));

        // An RGB PNG whose tRNS chunk marks white as transparent.
        BufferedImage rgb = ImageUtil.getPureColorNoAlphaImage(4, 4, Color.WHITE);
        rgb.setRGB(0, 0, Color.BLUE.getRGB());
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        // PNGMetadata is the JDK's internal PNG plugin class, cast to so the tRNS fields can be
        // set directly. Colour type 2 is truecolour RGB, whose tRNS chunk names one RGB colour as
        // fully transparent, here white.
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(rgb), null);
        com.sun.imageio.plugins.png.PNGMetadata png = (com.sun.imageio.plugins.png.PNGMetadata) meta;
        png.tRNS_present = true;
        png.tRNS_colorType = 2;
        png.tRNS_red = 255;
        png.tRNS_green = 255;
        png.tRNS_blue = 255;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(new javax.imageio.IIOImage(rgb, null, meta));
        }
        // The reader must apply the tRNS entry: white pixels come back with alpha 0, while the
        // blue pixel stays opaque, 0xFF0000FF.
        BufferedImage read = ImageUtil.getBufferedImageFromInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(0, read.getRGB(1, 1) >>> 24);
        assertEquals(0xFF0000FF, read.getRGB(0, 0));
    }

    @Test
    public void imageCacheNamesKeysAndUrls() {
        // The file names and URLs below are built under this output folder and this base URL.
        ImageCacheHelperImpl helper = new ImageCacheHelperImpl("target/imagecache", "http://127.0.0.1/output");
        MapParameter p = new MapParameter();
        p.name = "zz";
        p.bounds = new Rectangle2D(0, 0, 25600, 25600);
        p.viewBounds = new Rectangle2D(0, 0, 2560, 2560);
        p.center = new Point2D(1280, 1280);
        p.scale = 1.0 / 10000;
        p.cacheEnabled = true;
        ImageOutputOption option = new ImageOutputOption();
        option.format = OutputFormat.DEFAULT;
        // This first call is made only for its side effect on option.
        String file = helper.getImageFileName(p, option);
        // DEFAULT is rewritten to PNG on the option itself, which changes the option's hash code.
        assertEquals(OutputFormat.PNG, option.format);
        // The path starts with the cache folder, temp and the name zz, includes the scale
        // denominator 10000, and ends in .png.
        file = helper.getImageFileName(p, option);
        assertTrue(file, file.startsWith("target/imagecache/temp/zz_100x100/10000/0x0/") && file.endsWith(".png"));
        // A copy made with the MapParameter copy constructor gives the same file name and cache
        // key, so both come from the parameter's values rather than from the object itself.
        assertEquals(file, helper.getImageFileName(new MapParameter(p), option));
        assertEquals(helper.getCacheKey(p, option), helper.getCacheKey(new MapParameter(p), option));
        MapParameter other = new MapParameter(p);
        // An added layer must change the cache key, and the temp key must differ from the cache
        // key for the same inputs.
        other.layers.add(new com.torrerio.services.components.commontypes.Layer());
        assertNotEquals(helper.getCacheKey(p, option), helper.getCacheKey(other, option));
        assertNotEquals(helper.getCacheKey(p, option), helper.getTempKey(p, option));
        String url = helper.getImageURL(p, option);
        // The URL is the base URL followed by a path that ends in the cache file's own name.
        assertTrue(url, url.startsWith("http://127.0.0.1/output/") && url.endsWith(file.substring(file.lastIndexOf('/'))));
    }
}

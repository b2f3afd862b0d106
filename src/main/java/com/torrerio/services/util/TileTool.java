/*
 * Static helpers for a tiled map image service. They cut a rendered image to a tile-aligned clip,
 * build cache paths for tiles, convert between scale and resolution using DPI and map units, and
 * compute tile column and row indexes from map coordinates. They also read, write and encode image
 * bytes. Blank images are cached in two static fields, one opaque and one transparent, and reused
 * while the requested size stays the same. getLevel and rectifyMapParameter change the
 * MapParameter they are given.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class TileTool {
	private static final String IO_EXCEPTION_PREFIX = "IO_EXCEPTION ";

	/** 空图，提高性能缓存，不进行频繁的生成空图 */
	private static BufferedImage blankImage;
	private static BufferedImage blankAlphaImage;

	private TileTool() {
		// hide
	}

	/**
	 * Cuts from originalImage the clip that starts where the view's top-left corner falls inside a
	 * tile, treating scale as map units per pixel. It returns that clip directly or stretched to
	 * the viewer size.
	 */
	public static BufferedImage spiltImage(MapParameter mapParam, double scale,
		int clipwidth, int clipheight,
		BufferedImage originalImage, boolean autoSplite, boolean isTransparent,
		Point2D tileOrigin, int tileWidth, int tileHeight) {

		int viewerWidth = mapParam.viewer.getWidth();
		int viewerHeight = mapParam.viewer.getHeight();

		// imgWidth and imgHeight are one tile's size in map units; xSub and ySub are the distances
		// from the tile origin to the view's left and top edges.
		double imgWidth = tileWidth * scale;
		double imgHeight = tileHeight * scale;

		double xSub = Math.abs(mapParam.viewBounds.getLeft() - tileOrigin.x),
				ySub = Math.abs(tileOrigin.y - mapParam.viewBounds.getTop());

		int startX = 0;
		int startY = 0;
		double tempCoord = xSub % imgWidth;
		// An edge within one pixel (imgWidth / tileWidth map units) of a tile boundary starts at
		// 0; otherwise the remainder becomes pixels. Example: tileWidth 256, scale 2, origin x 0
		// and left 100 give imgWidth 512, remainder 100 and startX 50.
		if (tempCoord < imgWidth / tileWidth) {
			startX = 0;
		} else if (imgWidth - tempCoord < imgWidth / tileWidth) {
			startX = 0;
		} else {
			// When the view starts left of the origin, the remainder is measured from the tile's
			// far side, so imgWidth minus it is used.
			startX = (int) ((mapParam.viewBounds.getLeft() < tileOrigin.x ? imgWidth - tempCoord : tempCoord) / scale);
		}

		tempCoord = ySub % imgHeight;
		if (tempCoord < imgHeight / tileHeight) {
			startY = 0;
		} else if (imgHeight - tempCoord < imgHeight / tileHeight) {
			startY = 0;
		} else {
			// Same rule vertically; a view top above the origin takes the complementary distance.
			startY = (int) ((mapParam.viewBounds.getTop() > tileOrigin.y ? imgHeight - tempCoord : tempCoord) / scale);
		}

		int bigImageWidth = originalImage.getWidth(); // 接收到的图片的宽度
		int bigImageHeight = originalImage.getHeight(); // 接收到的图片的高度
		int width = clipwidth;
		int height = clipheight;
		// 当参数给定的裁剪目标宽度大于源图宽度，那么，裁剪目标宽度等于源图宽度
		boolean isShou = false;
		// A requested clip larger than the source is shrunk to fit, and isShou records that this
		// happened.
		if (width > bigImageWidth) {
			width = bigImageWidth;
			isShou = true;
		}
		if (height > bigImageHeight) {
			height = bigImageHeight;
			isShou = true;
		}

		// A clip that would run past the right or bottom edge is moved back to end on that edge;
		// e.g. source width 600, width 256 and startX 400 start at 344.
		BufferedImage clip_image = originalImage.getSubimage(
			startX + width > bigImageWidth ? bigImageWidth - width : startX,
			startY + height > bigImageHeight ? bigImageHeight - height : startY,
			width, height);

		// The plain clip is returned only when auto split is on and no size was clamped; every
		// other case is scaled to the viewer size.
		if (autoSplite && !isShou) {
			return clip_image; // 直接返回裁剪好的图片
		}

		// 否则按浏览器分辨率进行适配
		int rexWidth = viewerWidth;
		int rexHeight = viewerHeight;
		BufferedImage adaptedImage = new BufferedImage(rexWidth, rexHeight,
			BufferedImage.TYPE_INT_ARGB);

		if (!isTransparent) { // 非透明切片
			// Opaque output swaps in an RGB canvas filled white, so transparent pixels of the clip
			// come out white.
			adaptedImage = new BufferedImage(rexWidth, rexHeight,
				BufferedImage.TYPE_INT_RGB); // TYPE_INT_RGB
			Graphics g = adaptedImage.createGraphics(); // 得到画笔对象
			g.setColor(Color.WHITE); // 设置画笔颜色,绘制底色
			g.fillRect(0, 0, rexWidth, rexHeight); // 填充整张图片
			g.dispose();
		}

		// 创建画笔
		Graphics rexgraphics = adaptedImage.getGraphics();

		// Passing the target size makes drawImage scale the clip to fill the whole viewer-sized
		// canvas.
		rexgraphics.drawImage(clip_image, 0, 0, rexWidth, rexHeight, null); // rexWidth,
		// rexHeight设置绘制的大小，这里也进行了图片缩放

		// 返回调整后的图片
		clip_image = adaptedImage;

		return clip_image;
	}

	/**
	 * 获取切片图片服务中暂存的切片路径.
	 *
	 * @param mapName 未编码的地图名称.
	 * @param col 切片列号.
	 * @param row 切片行号.
	 * @param scale 当前比例尺.
	 * @param ext 文件扩展名.
	 * @return 切片路径.
	 */
	public static String getTilePath(String mapName, int col, int row, double scale, String ext) {
		// Builds mapName/level/col/row.ext, where level is "N" plus the truncated scale when scale
		// exceeds 1, else the rounded reciprocal. Example: "World Map", col 3, row 5, scale
		// 0.0002, png gives World%20Map/5000/3/5.png; scale 2.5 gives level N2.
		StringBuilder pathBuilder = new StringBuilder();
		mapName = encodeMapName(mapName);
		pathBuilder.append(mapName);
		pathBuilder.append("/");
		if (scale > 1) {
			pathBuilder.append("N");
			pathBuilder.append((long) scale);
		} else {
			pathBuilder.append(String.valueOf(Math.round(1 / scale)));
		}
		pathBuilder.append("/");
		pathBuilder.append(col);
		pathBuilder.append("/");
		pathBuilder.append(row);
		pathBuilder.append(".");
		pathBuilder.append(ext);
		String result = pathBuilder.toString();
		result = result.replaceAll("\\\\", "/");
		return result;
	}

	/**
	 * 获取以Hash格式暂存的切片路径.
	 *
	 * @param mapName 未编码的地图名称.
	 * @param col 切片列号.
	 * @param row 切片行号.
	 * @param scale 当前比例尺.
	 * @param sub 切片编号.
	 * @param ext 扩展名.
	 * @return 切片路径.
	 */
	public static String getHashCodeTilePath(String mapName, int col, int row,
		double scale, int sub, String ext) {
		// Same layout as getTilePath with one more directory: row becomes a directory and sub the
		// file name, e.g. World%20Map/5000/3/5/7.png.
		StringBuilder pathBuilder = new StringBuilder();
		mapName = encodeMapName(mapName);
		pathBuilder.append(mapName);
		pathBuilder.append("/");
		if (scale > 1) {
			pathBuilder.append("N");
			pathBuilder.append((long) scale);
		} else {
			pathBuilder.append(String.valueOf(Math.round(1 / scale)));
		}
		pathBuilder.append("/");
		pathBuilder.append(col);
		pathBuilder.append("/");
		pathBuilder.append(row);
		pathBuilder.append("/");

		pathBuilder.append(sub);
		pathBuilder.append(".");
		pathBuilder.append(ext);
		String result = pathBuilder.toString();
		result = result.replaceAll("\\\\", "/");
		return result;
	}

	public static String encodeMapName(String mapName) {
		// A "+" left in the encoded result is turned into %20. If UTF-8 encoding throws, only
		// spaces in the raw name are replaced.
		String result = null;
		try {
			result = encode(mapName);
			if (result.contains("+")) {
				result = result.replace("+", "%20");
			}
		} catch (UnsupportedEncodingException e) {
			if (mapName.contains(" ")) {
				result = mapName.replace(" ", "%20");
			}
		}
		return result;
	}

	public static String encode(String s) throws UnsupportedEncodingException {
		// Encodes one character at a time so a space becomes %20 rather than the "+" URLEncoder
		// gives; every other character goes through URLEncoder as UTF-8.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			String tempStr = s.substring(i, i + 1);
			if (" ".equals(tempStr)) {
				sb.append("%20");
			} else {
				sb.append(URLEncoder.encode(tempStr, "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Scale is 1 over resolution times dpi times inches per meter times meters per map unit.
	 * Example: resolution 1 meter per pixel at 96 dpi gives 1 / 3779.53, about 0.000265.
	 */
	public static double resolutionToScale(double resolution, double dpi, Unit unit) {
		// 39.37007874015748 为每米的英寸数
		return 1.0 / (resolution * dpi * 39.37007874015748 * getMeterPerMapUnit(unit));
	}

	/**
	 * The same formula with scale and resolution swapped, since each is the reciprocal of the
	 * other times the same factor.
	 */
	public static double scaleToResolution(double scale, double dpi, Unit unit) {
		// 39.37007874015748 为每米的英寸数
		return 1.0 / (scale * dpi * 39.37007874015748 * getMeterPerMapUnit(unit));
	}

	/**
	 * 返回对应单位的米数
	 *
	 * @param unit 地图单位
	 * @return double 对应单位的米数
	 */
	public static double getMeterPerMapUnit(Unit unit) {
		// DEGREE uses a fixed meters-per-degree constant; any unit not listed throws rather than
		// using a default factor.
		double mapUnits = 0;
		if (unit.equals(Unit.METER)) {
			mapUnits = 1.0;
		}
		else if (unit.equals(Unit.DEGREE)) {
			mapUnits = 111319.49079327358;
		}
		else if (unit.equals(Unit.KILOMETER)) {
			mapUnits = 1000.0;
		} else if (unit.equals(Unit.INCH)) {
			mapUnits = 0.0254;
		} else if (unit.equals(Unit.FOOT)) {
			mapUnits = 0.3048;
		} else {
			throw new IllegalStateException("resolutionToScale.unit.notConvertToMeter");
		}
		return mapUnits;
	}

	public static String getImageFilePostfix(OutputFormat format) {
		// Any format other than JPG, BMP or GIF, null included, maps to png.
		String imageTileFileName = "png";
		if (OutputFormat.JPG.equals(format)) {
			imageTileFileName = "jpg";
		} else if (OutputFormat.BMP.equals(format)) {
			imageTileFileName = "bmp";
		} else if (OutputFormat.GIF.equals(format)) {
			imageTileFileName = "gif";
		}
		return imageTileFileName;
	}

	/**
	 * 根据路径获取文件数据
	 *
	 * @param filePath 文件路径
	 * @return 文件数据
	 */
	public static byte[] getMapImageData(String filePath) {
		// Unlike the overload below, a read failure here is thrown as IllegalStateException
		// carrying the path.
		InputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
			return IOUtils.toByteArray(fin);
		} catch (IOException e) {
			throw new IllegalStateException(IO_EXCEPTION_PREFIX + filePath, e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					throw new IllegalStateException(IO_EXCEPTION_PREFIX + filePath, e);
				}
			}
		}
	}

	public static byte[] getMapImageData(String filePath, int width, int height, boolean isTransparent) {
		InputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
			return IOUtils.toByteArray(fin);
		} catch (IOException e) {
			// 读取失败时返回空白图
			return getBlankImageByte(filePath, width, height, isTransparent);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					throw new IllegalStateException(IO_EXCEPTION_PREFIX + filePath, e);
				}
			}
		}
	}

	/**
	 * 获取地图空白图，以byte[]的形式返回.
	 *
	 * @param filePath
	 * @param height
	 * @param width
	 * @param isTransparent
	 * @return 空白图的png数据
	 */
	public static byte[] getBlankImageByte(String filePath, int width, int height, boolean isTransparent) {
		// Encodes the cached blank image as PNG in memory and, for a non-blank filePath, also
		// saves it there. An IOException from either step returns an empty array instead of
		// throwing.
		byte[] data = new byte[0];
		String type = "png";
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			BufferedImage blankImageTemp = getBlankImage(width, height, isTransparent);
			ImageIO.write(blankImageTemp, type, outputStream);
			ImageOutputOption option = new ImageOutputOption();
			option.format = OutputFormat.PNG;
			if (!StringUtils.isBlank(filePath)) {
				// 同时将空白图写入文件
				outputImageToFile(filePath, blankImageTemp, option);
			}
			data = outputStream.toByteArray();
		} catch (IOException e) {
			// ignored，空输出
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
		return data;
	}

	/**
	 * 根据输出格式，将已生成的BufferedImage转化为对应的二进制数组
	 * @param buffImg 已生成的图片
	 * @param outFmt 输出格式
	 * @return 最终的二进制图片
	 */
	public static byte[] getBytesFromBufferedImage(BufferedImage buffImg, String outFmt) {
		byte[] buff = new byte[0];
		// Any format name ending in DEFAULT, in any letter case, is written as PNG.
		if (StringUtils.endsWithIgnoreCase(outFmt, "DEFAULT")) {
			outFmt = "PNG";
		}
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try {
			// ImageIO.write writes nothing when no writer matches outFmt, so the result is then an
			// empty array, as it is on IOException.
			ImageIO.write(buffImg, outFmt, byteOut);
			buff = byteOut.toByteArray();
		} catch (IOException e) {
			// ignored，返回空数组
		} finally {
			IOUtils.closeQuietly(byteOut);
		}
		return buff;
	}

	/**
	 * 根据二进制数组，获得对应的BufferedImage, 请注意GC,最好显示地进行资源<br>
	 * 回收
	 * @param imageByte 二进制数组
	 * @return 指定的BufferedImage
	 */
	public static BufferedImage getBufferedImageFromBytes(byte[] imageByte) {
		BufferedImage bufferedImage = null;
		ByteArrayInputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(imageByte);
			// ImageIO.read gives null for bytes that no reader recognizes, and an IOException also
			// yields null, so callers must check for null.
			bufferedImage = ImageIO.read(inputStream);
		} catch (IOException e) {
			// ignored，返回 null
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		return bufferedImage;
	}

	/**
	 * 获取地图空白图，尺寸不变时复用缓存.
	 *
	 * @param width 宽度
	 * @param height 高度
	 * @param isTransparent 是否透明
	 * @return 空白图
	 */
	public static BufferedImage getBlankImage(int width, int height, boolean isTransparent) {
		// Each transparency mode keeps one cached image, reused only at the same width and height;
		// any other size builds a new one and replaces the cache. Callers get the shared instance,
		// so drawing on it changes what later calls return.
		BufferedImage result = isTransparent ? blankAlphaImage : blankImage;
		if (result == null || result.getWidth() != width || result.getHeight() != height) {
			if (!isTransparent) {
				result = ImageUtil.getPureColorNoAlphaImage(width, height, Color.WHITE);
				blankImage = result;
			} else {
				// A new ARGB image starts fully transparent, so it needs no fill.
				blankAlphaImage = result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
		}
		return result;
	}

	public static void outputImageToFile(String filePath, BufferedImage image,
		ImageOutputOption imageOutputOption) throws IOException {
		if (image == null) {
			return;
		}
		FileOutputStream fout = null;
		try {
			File outFile = new File(filePath);
			File parent = outFile.getParentFile();
			// If the parent directories can't be created or an existing file can't be deleted, the
			// method returns without writing and without an error.
			if (!parent.exists()) {
				if (!parent.mkdirs()) {
					return;
				}
			}
			if (outFile.exists() && !outFile.delete()) {
				return;
			}
			if (outFile.createNewFile()) {
				// The file type comes from the option's format through getImageFilePostfix, so a
				// null format writes PNG.
				String type = getImageFilePostfix(imageOutputOption.format);
				fout = new FileOutputStream(filePath);
				ImageIO.write(image, type, fout);
			}
		} finally {
			if (fout != null) {
				try {
					fout.flush();
					fout.close();
				} catch (IOException e) {
					throw new IllegalStateException(IO_EXCEPTION_PREFIX, e);
				}
			}
		}
	}

	public static int getLevel(MapParameter parameter, double scale) {
		int level;
		// Returns the index of the visible scale matching within 1E-15. If none matches or the
		// list is empty, visibleScalesEnabled is switched off on the parameter, so later calls
		// skip the list.
		if (parameter.visibleScalesEnabled) {
			double[] visibleScales = parameter.visibleScales;
			if (visibleScales != null && visibleScales.length > 0) {
				boolean valid = false;
				for (int i = 0, length = visibleScales.length; i < length; i++) {
					if (Math.abs(visibleScales[i] - scale) < 1E-15) {
						valid = true;
						level = i;
						return level;
					}
				}
				if (!valid) {
					parameter.visibleScalesEnabled = false;
				}
			} else {
				parameter.visibleScalesEnabled = false;
			}
		}
		// Fallback level is the truncated scale above 1, else the rounded reciprocal, e.g. 0.0002
		// gives 5000, matching the level directory in getTilePath.
		if (scale > 1) {
			level = (int) scale;
		} else {
			level = (int) Math.round(1 / scale);
		}
		return level;
	}

	/**
	 * sx is one tile's span in map units and sx / sTileSize is one pixel of it. Positions within a
	 * pixel of a tile boundary round to that boundary; others truncate toward the origin. They
	 * then step down one when left of the origin and up one when ceil is set.
	 */
	public static int getTileIndex(double x, double tileOriginX, double sx, int sTileSize, boolean ceil) {
		int sTileIndex;
		double sub = x - tileOriginX;
		double offset = Math.abs(sub % sx);
		if (offset < sx / sTileSize || sx - offset < sx / sTileSize) {
			// Example with origin 0, sx 100 and sTileSize 256: x 300.1 lies within 0.39 of a
			// boundary and gives 3; x 250 gives 2, or 3 with ceil; x -250 gives -3, or -2 with
			// ceil.
			sTileIndex = (int) Math.round(sub / sx);
		} else {
			sTileIndex = (int) (sub / sx);
			if (x < tileOriginX) {
				sTileIndex--;
			}
			if (ceil) {
				sTileIndex++;
			}
		}
		return sTileIndex;
	}

	/**
	 * <p>
	 * 计算地图视图范围内被覆盖到的栅格单元格的行列范围
	 * </P>
	 * @param l 地图视图范围的左边点
	 * @param tx 栅格单元格左标
	 * @param s 放大倍数
	 * @param st 实际单元格的行列
	 * @return 覆盖到的栅格单元格的行列索引值
	 */
	public static int getLeft(double l, double tx, double s, int st) {
		// sx is the tile width in map units, the tile's pixel count times s.
		double sx = st * s;
		return getLeftIndex(l, tx, sx, st);
	}

	public static int getLeftIndex(double l, double tx, double sx, int st) {
		return getTileIndex(l, tx, sx, st, false);
	}

	/**
	 * Uses ceil, so right 250 with tile span 100 and origin 0 gives 3, one past tile 2, which
	 * contains it.
	 */
	public static int getRight(double right, double tileOriginX, double s, int sTile) {
		double sx = sTile * s;
		return getTileIndex(right, tileOriginX, sx, sTile, true);
	}

	public static int getTopIndex(double top, double tileOriginY, double sy, int sTile) {
		return getTileIndex(top, tileOriginY, sy, sTile, false);
	}

	public static int getTop(double top, double tileOriginY, double s, int sTile) {
		double sy = sTile * s;
		return getTopIndex(top, tileOriginY, sy, sTile);
	}

	/**
	 * Like getRight but on y with sy = sTile * s, using bottom minus tileOriginY with the same
	 * sign rule as x.
	 */
	public static int getBottom(double bottom, double tileOriginY, double s, int sTile) {
		double sy = sTile * s;
		return getTileIndex(bottom, tileOriginY, sy, sTile, true);
	}

	public static void rectifyMapParameter(MapParameter mapParameter, MapParameter oldMapParameter) {
		// Works on a copy so oldMapParameter itself is never changed.
		MapParameter oldParameter = new MapParameter(oldMapParameter);
		// Only with dynamic projection on and differing coordinate systems is the old state moved
		// into the new system before rectifying.
		if (mapParameter.dynamicProjection && !mapParameter.prjCoordSys.equals(oldParameter.prjCoordSys)) {
			// 将oldParameter的坐标系转换为目标坐标系。
			oldParameter.bounds = CoordinateConversionTool.convert(oldParameter.bounds,
					oldParameter.prjCoordSys, mapParameter.prjCoordSys);
			oldParameter.viewBounds = CoordinateConversionTool.convert(oldParameter.viewBounds,
					oldParameter.prjCoordSys, mapParameter.prjCoordSys);
			oldParameter.prjCoordSys = new PrjCoordSys(mapParameter.prjCoordSys);
			oldParameter.coordUnit = oldParameter.prjCoordSys.coordUnit;

			// Recovers the old DPI from the old scale and old map units per pixel (view width over
			// viewer pixels). It then reuses that DPI to get the resolution for the same scale in
			// the new unit.
			double oldDpi = getDpiByScaleAndResolution(oldMapParameter.scale,
					oldMapParameter.viewBounds.width() / oldMapParameter.viewer.getWidth(), oldMapParameter.coordUnit);
			double resolution = scaleToResolution(oldParameter.scale, oldDpi, oldParameter.coordUnit);
			double width = oldParameter.viewer.getWidth() * resolution;
			double height = oldParameter.viewer.getHeight() * resolution;
			Point2D oldCenter = oldParameter.viewBounds.center();
			double halfW = width / 2.0d;
			double halfH = height / 2.0d;
			// Rebuilds the view around the converted center so it spans exactly the viewer's pixel
			// size at the new resolution.
			oldParameter.viewBounds = new Rectangle2D(oldCenter.x - halfW, oldCenter.y - halfH,
					oldCenter.x + halfW, oldCenter.y + halfH);
			mapParameter.bounds = oldParameter.bounds;
		}
		// With dynamic projection, mapParameter also receives the converted full bounds before
		// this call rectifies it against the adjusted copy.
		mapParameter.rectify(oldParameter, mapParameter.rectifyType);
	}

	public static double getDpiByScaleAndResolution(double scale, double resolution, Unit unit) {
		final BigDecimal INCHES_PER_METER = new BigDecimal("0.0254");
		double meterPermapUnit = getMeterPerMapUnit(unit);
		BigDecimal inchesPerMapUnit = new BigDecimal(meterPermapUnit).multiply(
				new BigDecimal(scale)).multiply(new BigDecimal(resolution));
		// divide with a rounding mode keeps the dividend's scale, so with four decimals in 0.0254
		// the DPI comes out rounded half up to four decimal places.
		BigDecimal dpi = INCHES_PER_METER.divide(inchesPerMapUnit, 4);
		return dpi.doubleValue();
	}

	/**
	 * Sorts the array in place into descending order by swapping pairs; e.g. {1, 3, 2} becomes {3,
	 * 2, 1}.
	 */
	public static void lower(double[] array) {
		for (int i = 0, length = array.length; i < length; i++) {
			for (int j = i + 1, lengthj = array.length; j < lengthj; j++) {
				if (array[i] < array[j]) {
					double temp = array[j];
					array[j] = array[i];
					array[i] = temp;
				}
			}
		}
	}

	/**
	 * Columns step right and rows step down from the origin, so y falls as row grows; e.g. origin
	 * (0, 0), width 10, height 10, index 2, row 3 gives (20, -30).
	 */
	public static Point2D getPoint(long index, long row, double width, double height, Point2D origin) {
		double x = origin.x + width * index;
		double y = origin.y - height * row;
		return new Point2D(x, y);
	}

	/**
	 * The point is the tile's top-left corner and the rectangle hangs below it. Example: s 1, sx
	 * and sy 256, index 1, row 0 and origin (0, 0) span x 256 to 512 and y -256 to 0.
	 */
	public static Rectangle2D getBounds(long index, long row, double s, int sx, int sy, Point2D oldOrigin) {
		double width = sx * s;
		double height = sy * s;
		Point2D point = getPoint(index, row, width, height, oldOrigin);
		double x = point.x;
		double y = point.y;
		return new Rectangle2D(x, y - height, x + width, y);
	}

	public static boolean isDefaultMapStatus(MapParameter mapParameter, MapParameter mapParameterUpdate) {
		// Returns false at once when mapParameter has no valid view bounds.
		if (mapParameter.viewBounds != null && mapParameter.viewBounds.isValid()) {
			Rectangle viewer = mapParameter.viewer;
			double scale = mapParameter.scale;
			boolean cacheEnabled = mapParameter.cacheEnabled;
			boolean dynamicProjection = mapParameter.dynamicProjection;
			ReturnType returnType = mapParameter.returnType;
			Rectangle2D viewBounds = mapParameter.viewBounds;
			Point2D center = mapParameter.center;
			String tileversion = mapParameter.tileversion;
			RectifyType rectifyType = mapParameter.rectifyType;
			boolean returnImage = mapParameter.returnImage;
			// Copies the per-request fields from the update onto mapParameter so equals compares
			// only the rest. dynamicProjection is copied only when both coordinate systems share
			// an EPSG code or are equal.
			mapParameter.returnType = mapParameterUpdate.returnType;
			mapParameter.cacheEnabled = mapParameterUpdate.cacheEnabled;
			mapParameter.viewBounds = mapParameterUpdate.viewBounds;
			mapParameter.viewer = mapParameterUpdate.viewer;
			mapParameter.scale = mapParameterUpdate.scale;
			mapParameter.center = mapParameterUpdate.center;
			mapParameter.tileversion = mapParameterUpdate.tileversion;
			mapParameter.rectifyType = mapParameterUpdate.rectifyType;
			mapParameter.returnImage = mapParameterUpdate.returnImage;
			if ((mapParameter.prjCoordSys.epsgCode == mapParameterUpdate.prjCoordSys.epsgCode)
					|| mapParameter.prjCoordSys.equals(mapParameterUpdate.prjCoordSys)) {
				mapParameter.dynamicProjection = mapParameterUpdate.dynamicProjection;
			}
			try {
				// finally restores every overwritten field, even if equals throws, so mapParameter
				// ends unchanged.
				return mapParameterUpdate.equals(mapParameter);
			} finally {
				mapParameter.cacheEnabled = cacheEnabled;
				mapParameter.viewBounds = viewBounds;
				mapParameter.viewer = viewer;
				mapParameter.scale = scale;
				mapParameter.returnType = returnType;
				mapParameter.center = center;
				mapParameter.dynamicProjection = dynamicProjection;
				mapParameter.tileversion = tileversion;
				mapParameter.rectifyType = rectifyType;
				mapParameter.returnImage = returnImage;
			}
		}
		return false;
	}
}

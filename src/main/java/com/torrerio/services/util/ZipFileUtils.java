/*
 * Packs the files under a directory into a ZIP archive and reads single entries back out of one.
 * The instance compressFile overloads choose a target path, create the file and open a stream for
 * it. They then hand off to the static stream overload, which walks the directory recursively
 * through addFilesToZip. Entries are named by their path relative to the source directory, so that
 * directory is not itself a top-level entry. getEntryBytesFromZIPFile works on its own and reports
 * a miss or a read failure as an empty array.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * 文件压缩工具类。提供了对文件进行压缩的功能
 *
 * @See compressFile
 */
public class ZipFileUtils {
	/**
	 * 压缩文件夹
	 *
	 * @param from : 将要压缩的文件夹详细
	 * @param filter : 文件筛选器：文件夹、多种后缀名的文件、某一后缀名的文件
	 * @return ： 压缩好的文件
	 * @throws IOException
	 */
	public File compressFile(File from, FileFilter filter) throws IOException {
		// A source /data/a yields /data/a.zip beside it; a name that already has the zip extension
		// is kept unchanged.
		String zipPath = this.ensureZipExtension(from.getName());
		String to = new File(from.getParentFile().getAbsolutePath(), zipPath).getAbsolutePath();
		return this.compressFile(from, filter, to);
	}

	/**
	 * 压缩文件夹
	 *
	 * @param from : 需要压缩的文件夹路径
	 * @param filter ：文件筛选器：文件夹、多种后缀名的文件、某一后缀名的文件
	 * @param zipPath ：压缩后的存储路径
	 * @return ：压缩好的文件
	 * @throws IOException
	 */
	public File compressFile(File from, FileFilter filter, String zipPath) throws IOException {
		File file = new File(zipPath);
		// A file that already exists at zipPath is returned as it is, without being rewritten or
		// compared with the source.
		if (file.exists()) {
			return file;
		}

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		if (!file.exists()) {
			boolean b = file.createNewFile();
			if (!b) {
				throw new IOException(String.format("Failed to create zip file '%s'", file.getAbsolutePath()));
			}
		}

		FileOutputStream outputStream = new FileOutputStream(file);
		boolean completed = false;
		try {
			compressFile(from, filter, outputStream);
			completed = true;
		} finally {
			IOUtils.closeQuietly(outputStream);
			// On failure the partly written archive is deleted, so a later call does not return it
			// through the exists check above.
			if (!completed) {
				file.delete();
			}
		}
		return file;

	}

	/**
	 * @param from ： 将要压缩的文件夹路径
	 * @param filter ：文件筛选器：文件夹、多种后缀名的文件、某一后缀名的文件
	 * @param destination ：压缩后的输出流
	 * @throws IOException 只将文件和文件夹压缩成 ZIP 文件，不压缩自身
	 *         从   a/        得到    fd.tiff
	 *               fd.jgw          _data/
	 *               fd.tfw

	 *         而不是 a.zip/
	 *                       a/
	 *                         fd.tiff
	 *                         fd.jgw
	 *                         fd.tfw
	 */
	public static void compressFile(File from, FileFilter filter, OutputStream destination) throws IOException {
		ZipOutputStream zipOutputStream = null;
		try {
			zipOutputStream = new ZipOutputStream(destination);
			addFilesToZip(filter, zipOutputStream, new File(from.getAbsolutePath()), "");
			// Closing here finishes the archive and lets its IOException propagate; the
			// closeQuietly below only matters when an earlier step threw.
			zipOutputStream.close();
		} finally {
			IOUtils.closeQuietly(zipOutputStream);
		}
	}

	private String ensureZipExtension(String fileRelativePath) {
		String zipPath = fileRelativePath;
		if (!FilenameUtils.isExtension(zipPath, "zip")) {
			zipPath += ".zip";
		}

		return zipPath;
	}

	private static void addFilesToZip(FileFilter filter, ZipOutputStream zipOutputStream, File from, String relativePath) throws IOException {

		// The filter also decides which directories are entered. A directory adds its name and '/'
		// to the prefix, so a/_data/x becomes the entry _data/x. Directories get no entry of their
		// own, so an empty one does not appear in the archive.
		for (File file : from.listFiles(filter)) {
			if (file.isDirectory()) {
				addFilesToZip(filter, zipOutputStream, file, relativePath + file.getName() + "/");
			} else {
				FileInputStream fileInputStream = new FileInputStream(file);
				try {
					zipOutputStream.putNextEntry(new ZipEntry(relativePath + file.getName()));
					IOUtils.copy(fileInputStream, zipOutputStream);
				} finally {
					IOUtils.closeQuietly(fileInputStream);
				}
			}
		}
	}

	/**
	 * 由 zip 文件的路径得到指定的文件，并返回它的字节流
	 * @param strZipPath ：zip 文件的路径
	 * @param entryName ：zip 中的文件名（也包括子目录）
	 * @return ：指定文件的字节流
	 */
	public static byte[] getEntryBytesFromZIPFile(String strZipPath, String entryName) {
		byte[] bytes = new byte[0];

		File file = new File(strZipPath);
		// A missing archive, a missing entry and an IOException all yield the empty array, so
		// callers cannot tell them apart.
		if (!file.exists()) {
			return bytes;
		}
		InputStream is = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(strZipPath);
			ZipEntry entry = zipFile == null ? null : zipFile.getEntry(entryName);
			if (entry != null) {
				is = zipFile.getInputStream(entry);
				if (is != null) {
					bytes = IOUtils.toByteArray(is);
				}
			}
		} catch (IOException e) {

		} finally {
			// The stream and the archive are closed in separate try blocks, so a failure closing
			// one still lets the other close.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
		return bytes;
	}

}

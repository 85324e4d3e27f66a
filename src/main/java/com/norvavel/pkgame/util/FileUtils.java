/*
 * Extracts the extension from a file name or path.
 */
package com.norvavel.pkgame.util;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 文件扩展名（不含点），例如 "/a/b.png" 为 "png"；没有扩展名为 ""
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtil.isEmpty(fileName)) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		// A dot before the last slash belongs to a folder, so "/a.b/c" gives "".
		if (dot < 0 || dot < fileName.lastIndexOf('/')) {
			return "";
		}
		return fileName.substring(dot + 1);
	}
}

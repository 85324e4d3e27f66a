/*
 * Computes the MD5 digest of a text as hex.
 */
package com.norvavel.pkgame.util;

import java.security.MessageDigest;

/**
 * 文本工具
 */
public class TextUtil {

	/**
	 * 下载校验码：文本 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String getSecureKey(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xFF makes a negative byte print as two hex digits, so -1 becomes
				// "ff".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a null text included, returns "" after printing the stack trace.
			return "";
		}
	}
}

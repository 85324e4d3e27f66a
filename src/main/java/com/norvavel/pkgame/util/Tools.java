/*
 * Converts a bitmap to Base64 JPEG text, and milliseconds to an hours-and-minutes countdown.
 */
package com.norvavel.pkgame.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 杂项工具
 */
public class Tools {

	/**
	 * 图片压成 JPEG 后转 Base64 文本，用于放进请求报文
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP leaves out line breaks, so the text stays on one line inside the request.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 倒计时文字 "HH:MM"（不带秒），例如 3725000 毫秒为 "01:02"；时间已到为 "00:00"
	 */
	public static String getCountDownTimeStringWithout(long millis) {
		if (millis <= 0) {
			return "00:00";
		}
		// Seconds are dropped, not rounded, so 59999 ms gives "00:00". More than 99 hours prints
		// more than two hour digits.
		long minutes = millis / 1000 / 60;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}

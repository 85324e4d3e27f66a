/*
 * Thin wrappers that pass a tag and a message to Log.v, Log.i and Log.e.
 */
package com.norvavel.pkgame.util;

import android.util.Log;

/**
 * 日志输出，写到 android.util.Log。
 */
public class LogUtil {

	public static void Verbose(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.v(tag, String.valueOf(msg));
	}

	public static void Info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void Error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

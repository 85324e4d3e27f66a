package com.norvavel.pkgame.service.net;

import java.io.UnsupportedEncodingException;

/**
 * Makes a request url safe to send.
 */
public class UrlUtil {

	/**
	 * Percent-encodes, as UTF-8, every character a url cannot carry (spaces, quotes, non-ASCII);
	 * everything else, including an existing %xx, is kept. "a b/中" becomes "a%20b/%E4%B8%AD".
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			try {
				for (byte b : String.valueOf(c).getBytes("UTF-8")) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			} catch (UnsupportedEncodingException e) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

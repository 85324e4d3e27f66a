/*
 * Sorts the active network connection into a small code.
 */
package com.norvavel.pkgame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class WifiUtil {

	/**
	 * 0 无网络，1 WIFI，2 其他网络（手机网络等）
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as no network.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any type other than Wi-Fi, such as mobile or Ethernet, returns 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}

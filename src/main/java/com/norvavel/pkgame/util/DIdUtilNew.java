/*
 * Returns one random id per install, made from a UUID with its dashes removed (32 hex characters)
 * and kept in private preferences.
 */
package com.norvavel.pkgame.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本次安装的设备标识（communityid）：第一次取时生成，之后从 preferences 读出，保持不变
 */
public class DIdUtilNew {

	private static DIdUtilNew instance;
	private SharedPreferences prefs;

	private DIdUtilNew(Context context) {
		prefs = context.getSharedPreferences("pkgame_did", Context.MODE_PRIVATE);
	}

	public static synchronized DIdUtilNew getInstance(Context context) {
		if (instance == null) {
			instance = new DIdUtilNew(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * synchronized so that two first calls cannot each generate and store a different id.
	 */
	public synchronized String getDId() {
		String did = prefs.getString("did", "");
		// An empty stored value counts as missing, so clearing the app's data produces a new id.
		if (did.length() == 0) {
			did = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("did", did).commit();
		}
		return did;
	}
}

/*
 * Builds the path of the app's image folder on external storage from Apis.APP_DOWNLOAD_DIR and
 * Apis.IMAGE_DIR, and creates that folder on request. The Context parameters are not used.
 */
package com.norvavel.pkgame.io;

import android.content.Context;
import android.os.Environment;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.util.LogUtil;

import java.io.File;

/**
 * 应用在存储卡上的目录：根目录 Apis.APP_DOWNLOAD_DIR，图片目录 Apis.IMAGE_DIR
 */
public class FileAccessor {

	private String rootDir;

	public FileAccessor(Context context) {
		rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + Apis.APP_DOWNLOAD_DIR;
	}

	/**
	 * 建立应用目录和图片目录
	 */
	public void initDir(Context context) {
		File imageDir = new File(getImageDir());
		// mkdirs also creates the missing parent folders, including the root. A failure is only
		// logged, so callers can still get a path that does not exist.
		if (!imageDir.exists() && !imageDir.mkdirs()) {
			LogUtil.Error("FileAccessor", "mkdirs failed: " + imageDir);
		}
	}

	/**
	 * 图片目录，以 "/" 结尾
	 */
	public String getImageDir() {
		// substring(1) drops the first character of IMAGE_DIR before appending it, so IMAGE_DIR
		// must not be empty.
		return rootDir + Apis.IMAGE_DIR.substring(1);
	}
}

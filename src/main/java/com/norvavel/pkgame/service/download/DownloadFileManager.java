/*
 * Keeps no state; the constructor ignores its context and does nothing.
 */
package com.norvavel.pkgame.service.download;

import android.content.Context;

/**
 * 下载管理（Apis.getDownManger）。下载任务由 ConnectionManager 执行，这里没有别的成员。
 */
public class DownloadFileManager {

	public DownloadFileManager(Context context) {
	}
}

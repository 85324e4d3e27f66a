package com.norvavel.pkgame.util;

import android.content.Intent;

/**
 * 标签页中的界面接收 startActivityForResult 的结果（由 TabActivity 转交）
 */
public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}

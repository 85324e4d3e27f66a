package com.norvavel.pkgame.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading indicator every SDK screen holds. isShow is a flag that show and hide set at once,
 * so a loop of hide() while isShow() ends after one pass.
 */
public class LoadingDialog {

	private ProgressDialog mDialog;
	private boolean isShow = false;

	public LoadingDialog(Context context) {
		// A screen inside the tab host has no window of its own; its dialog goes on the host.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在加载...");
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mDialog.setMessage(message);
	}

	public void show() {
		isShow = true;
		mDialog.show();
	}

	public void hide() {
		isShow = false;
		mDialog.dismiss();
	}

	public boolean isShow() {
		return isShow;
	}
}

package com.norvavel.pkgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norvavel.pkgame.Apis;

/**
 * A dialog without title or frame that shows one of the dialog views (XiaZhanShuView,
 * YingZhanView, SeckillResultView ...). cancelable decides whether a touch outside closes it.
 */
public class MyPageDialogAlert extends Dialog {

	public MyPageDialogAlert(Context context, boolean cancelable) {
		super(context, Apis.getResIdNew("style", "MyDialog"));
		setCanceledOnTouchOutside(cancelable);
	}

	public void setView(View view) {
		setContentView(view);
	}
}

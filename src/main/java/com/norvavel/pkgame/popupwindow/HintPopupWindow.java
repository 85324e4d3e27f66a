package com.norvavel.pkgame.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.norvavel.pkgame.Apis;

/**
 * A one-time hint that points at the challenge button. initPopView takes its size and where it
 * sits: x counted from the right screen edge to the anchor, y the anchor's vertical middle. Any
 * tap on it closes it.
 */
public class HintPopupWindow extends PopupWindow {

	private Context mContext;
	private View mAnchor;
	private int x;
	private int y;

	public HintPopupWindow(Context context, View anchor) {
		super(context);
		this.mContext = context;
		this.mAnchor = anchor;
	}

	public void initPopView(int width, int height, int x, int y) {
		View view = LayoutInflater.from(mContext).inflate(Apis.getResIdNew("layout", "layout_pop_hint"), null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(width);
		setHeight(height);
		this.x = x;
		this.y = y - height / 2;
	}

	public void show() {
		showAtLocation(mAnchor, Gravity.RIGHT | Gravity.TOP, x, y);
	}
}

/*
 * Stores the parts of a message panel at construction and builds a new view tree from them on
 * every CreateView call, so one instance can produce several identical panels. The number of
 * content lines is capped by lines and by the array length; the number of buttons is capped by two
 * and by the button array.
 */
package com.norvavel.pkgame.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a simple message panel in code: a title, up to lines content texts and one button per
 * button text. The first button gets okListener, the second cancelListener.
 */
public class YingzhanDialogViewLayout {

	private Context mContext;
	private int lines;
	private String title;
	private String[] buttonTexts;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	private String[] contentTexts;

	public YingzhanDialogViewLayout(Context context, int lines, String title, String[] buttonTexts,
			View.OnClickListener okListener, View.OnClickListener cancelListener, String[] contentTexts) {
		this.mContext = context;
		this.lines = lines;
		this.title = title;
		this.buttonTexts = buttonTexts;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
		this.contentTexts = contentTexts;
	}

	public View CreateView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// Padding is in pixels, not dp, so it looks smaller on dense screens.
		layout.setPadding(20, 20, 20, 20);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.BLACK);
		// This size is in sp.
		tvTitle.setTextSize(20);
		tvTitle.setGravity(Gravity.CENTER);
		layout.addView(tvTitle);

		for (int i = 0; i < contentTexts.length && i < lines; i++) {
			TextView tvContent = new TextView(mContext);
			tvContent.setText(contentTexts[i]);
			tvContent.setTextColor(Color.DKGRAY);
			tvContent.setGravity(Gravity.CENTER);
			layout.addView(tvContent);
		}

		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setGravity(Gravity.CENTER);
		// Only two listeners exist, so at most two buttons are made: given three texts, the third
		// is ignored. A single text gives just the okListener button.
		for (int i = 0; i < buttonTexts.length && i < 2; i++) {
			Button button = new Button(mContext);
			button.setText(buttonTexts[i]);
			button.setOnClickListener(i == 0 ? okListener : cancelListener);
			buttons.addView(button);
		}
		layout.addView(buttons);
		return layout;
	}
}

/*
 * Inflates the flash-sale result layout and offers one call that sets all four texts and one that
 * sets the button's listener. It keeps no state beyond the view references, so calling setText
 * again replaces the texts. The panel is meant to be shown inside MyPageDialogAlert.
 */
package com.norvavel.pkgame.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;

/**
 * The flash-sale result panel: title, subtitle, info line and one button, all set by the caller.
 */
public class SeckillResultView extends LinearLayout {

	private TextView mTitle;
	private TextView mSubTitle;
	private TextView mInfo;
	private Button mButton;

	public SeckillResultView(Context context) {
		super(context);
		// Apis.getResId takes the resource name first and the type second, the reverse of the
		// getResIdNew calls used in other classes.
		View view = LayoutInflater.from(context).inflate(Apis.getResId("layout_seckill_result_view", "layout"), this);
		mTitle = (TextView) view.findViewById(Apis.getResId("tv_title", "id"));
		mSubTitle = (TextView) view.findViewById(Apis.getResId("tv_second_title", "id"));
		mInfo = (TextView) view.findViewById(Apis.getResId("tv_info", "id"));
		mButton = (Button) view.findViewById(Apis.getResId("btn_detail", "id"));
	}

	/**
	 * Every call sets all four texts at once; a null argument simply gives that view null text.
	 */
	public void setText(String title, String subTitle, String info, String buttonText) {
		mTitle.setText(title);
		mSubTitle.setText(subTitle);
		mInfo.setText(info);
		mButton.setText(buttonText);
	}

	public void setDeatilBtnOnClickListener(OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}
}

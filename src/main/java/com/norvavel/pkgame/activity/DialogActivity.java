package com.norvavel.pkgame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.view.NumberToPhotoView;

/**
 * The reward dialogs. From the arena it congratulates the winner on winCoin beans; otherwise
 * model says which award it shows: "getdou" (free beans when too few are left), "newman" (the new
 * player's award) or "today" (the first visit of the day). The button closes it with RESULT_OK;
 * back or a touch outside closes it with RESULT_CANCELED, so the caller always gets a result.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("ActivityArena".equals(getIntent().getStringExtra("from"))) {
			setContentView(Apis.getResIdNew("layout", "no1_dialog"));
			LinearLayout llWin = (LinearLayout) findViewById(Apis.getResIdNew("id", "num_winnum_ll"));
			NumberToPhotoView.AddPhotoToView(this, llWin, getIntent().getStringExtra("winCoin"),
					NumberToPhotoView.NUMBER_STYLE_WHITE, 30, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
		} else {
			setContentView(Apis.getResIdNew("layout", "first_login_dialog"));
			String model = getIntent().getStringExtra("model");
			String title;
			String text;
			if ("newman".equals(model)) {
				title = "欢迎来到PK社区";
				text = "送您新手奖励";
			} else if ("today".equals(model)) {
				title = "今日首次登录";
				text = "送您每日登录奖励";
			} else {
				title = "PK豆不够了";
				text = "系统免费送您";
			}
			((TextView) findViewById(Apis.getResIdNew("id", "tv_wellcome"))).setText(title);
			((TextView) findViewById(Apis.getResIdNew("id", "tv_wellcome_1"))).setText(text);
			((TextView) findViewById(Apis.getResIdNew("id", "user_moneny"))).setText(
					getIntent().getStringExtra("award") + "PK豆");
		}
		findViewById(Apis.getResIdNew("id", "dialog_button_confirm")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}

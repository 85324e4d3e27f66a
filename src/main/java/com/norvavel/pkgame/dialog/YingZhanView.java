package com.norvavel.pkgame.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;

/**
 * The "challenge accepted" panel after a game: the title, the player's score in the accepted
 * battle, and buttons for the battle detail and for going back to the game.
 */
public class YingZhanView extends LinearLayout {

	private TextView mTitle;
	private Button mButtonDetail;
	private Button mButtonGame;

	public YingZhanView(Context context, String score) {
		super(context);
		View view = LayoutInflater.from(context).inflate(Apis.getResId("layout_ying_zhan_view", "layout"), this);
		mTitle = (TextView) view.findViewById(Apis.getResId("tv_title", "id"));
		TextView tvScore = (TextView) view.findViewById(Apis.getResId("tv_score", "id"));
		tvScore.setText("你的成绩：" + score + "分");
		mButtonDetail = (Button) view.findViewById(Apis.getResId("btn_detail", "id"));
		mButtonGame = (Button) view.findViewById(Apis.getResId("btn_game", "id"));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setDetailBtnClickListener(OnClickListener listener) {
		mButtonDetail.setOnClickListener(listener);
	}

	public void setGameBtnOnClickListener(OnClickListener listener) {
		mButtonGame.setOnClickListener(listener);
	}
}

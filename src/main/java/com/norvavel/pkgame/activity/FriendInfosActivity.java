/*
 * Shows one friend's player card. onCreate binds the views, sizes the back button and reads the
 * friend's id from the launching intent, then fetches the player info off the UI thread. On
 * success, showView fills in the name, sex icon, age, high-score digits, rank and battle record,
 * and sizes the card to the screen; on failure it shows a toast and closes. handlerDisplay fills
 * the card the same way from a BaseInfo whose request key is "903017". The playerInfo field is
 * shared: while it is null the card stays hidden, and onResume lays it out again from that field.
 */
package com.norvavel.pkgame.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.PKGroupGameInfo;
import com.norvavel.pkgame.service.vo.PKZhanYouItemInfo;
import com.norvavel.pkgame.service.vo.PkgroupUserInfo;
import com.norvavel.pkgame.util.AsyncImageLoader;
import com.norvavel.pkgame.view.NumberToPhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取个人详情页面
 * 
 */
public class FriendInfosActivity extends BaseActivity {
	private ImageView friend_info_iv_icon;// 头像
	private String friendUid;// 要查看的战友ID
	private ImageView friend_info_top_btn_back;// 返回
	private Button btn_add;// 添加好友
	private Button btn_challenge;// 挑战
	private ImageView imageview1, imageview2, imageview3;
	private ImageView friend_info_iv;
	private TextView friend_info_tv_name;// 姓名
	private TextView friend_info_tv_sex_age;// 年龄
	private TextView friend_info_tv_bean;
	private TextView friend_info_tv_funs;

	private TextView tvTopPoint;
	private LinearLayout llShowTopPoint;
	private TextView friend_info_tv_row;
	private TextView tvResult;

	private RelativeLayout rlCard;
	private LinearLayout llContent;

	private String status = "1";
	private ArrayList<Parcelable> list = new ArrayList<Parcelable>();
	private String isgamelist = "1";

	private List<PKGroupGameInfo> gameInfos = new ArrayList<PKGroupGameInfo>();

	private List<String> mlistAppInfo = new ArrayList<String>();

	private Handler handler = new Handler();

	private Intent intent;

	private String from;

	private String nickName;

	private String photoUrl;

	private String age;

	private String sex;

	private static final int WHAT_DOU = 100;

	private PkgroupUserInfo playerInfo = null;

	private ImageView ivBack;
	private RelativeLayout rlCardAll;
	private ImageView ivSex;

	/**
	 * Filled in by initLayout from the screen size; bmpHeight stays 0 until then, and showView and
	 * handlerDisplay use it as the content height.
	 */
	int height = 0;
	int width = 0;
	int bmpHeight = 0;

	private String constellation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		from = intent.getStringExtra("from");
		setContentView(Apis.getResIdNew("layout", "player_info"));
		findView();
		initSize();
		// getInfo must run before the fetch because it sets friendUid, which doInBackground sends
		// to the server.
		getInfo();
		getfriendInfo();

	}

	private void getfriendInfo() {
		new GetFriendInfos().execute();
	}

	class GetFriendInfos extends
			AsyncTask<Void, Void, PkgroupUserInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			// The loading dialog is only shown when the base class has created it.
			super.onPreExecute();
		}

		@Override
		protected PkgroupUserInfo doInBackground(Void... params) {
			return NetWorkTools.getInstance().getPlayerInfo(
					friendUid);
		}

		@Override
		protected void onPostExecute(PkgroupUserInfo result) {
			// Hides the dialog repeatedly until isShow reports false, so it is fully closed before
			// the card is filled.
			while (loadingDialog.isShow()) {
				loadingDialog.hide();
			}
			// Only a non-null result whose st field is "0" counts as success; anything else shows
			// a network toast and closes the page.
			if (result != null && result.getSt().equals("0")) {
				showView(result);
			} else {
				Toast.makeText(getApplicationContext(),
						"你的网络好像有点问题，过一会再试试！",
						Toast.LENGTH_LONG).show();
				finish();
				super.onPostExecute(result);
			}
		}
	}

	private void showView(PkgroupUserInfo result) {
		// Kept in the field, which onResume reads to show the card again.
		playerInfo = result;
		// The card is laid out here before llContent is sized below, so bmpHeight already holds
		// the screen-derived value.
		if (playerInfo != null) {
			rlCardAll.setVisibility(View.VISIBLE);
			initLayout();
		} else {
			rlCardAll.setVisibility(View.GONE);
		}

		if (playerInfo.getImgurl() != null) {
			imgurl = playerInfo.getImgurl();
			if (!playerInfo.getImgurl().equals("")) {
				AsyncImageLoader.addShadow(playerInfo.getImgurl(),
						friend_info_iv_icon, options);
			}
			photoUrl = imgurl;
		}
		RelativeLayout.LayoutParams llParams = (android.widget.RelativeLayout.LayoutParams) llContent
				.getLayoutParams();
		llParams.height = bmpHeight;
		llContent.setLayoutParams(llParams);

		String name = playerInfo.getNickname();
		// Names longer than five characters are cut, so "ABCDEFG" shows as "ABCDE···"; an empty
		// name shows the placeholder text instead.
		if (!name.equals("")) {
			friend_info_tv_name
					.setText(name.length() > 5 ? (name.substring(0, 5) + "···")
							: name);
		} else {
			friend_info_tv_name.setText("无名英雄");
		}
		nickName = name;

		sex = playerInfo.getSex();
		// A sex value of "0" selects the male icon, and any other value selects the female icon.
		if (playerInfo.getSex().equals("0")) {
			ivSex.setBackgroundResource(Apis.getResIdNew("drawable",
					"iv_sex_male"));
		} else {
			ivSex.setBackgroundResource(Apis.getResIdNew("drawable",
					"iv_sex_female"));
		}
		int ageNum = playerInfo.getAgenum();
		friend_info_tv_sex_age.setText(String.valueOf(ageNum));
		age = String.valueOf(ageNum);

		int historyhightscore = playerInfo.getHistoryhightscore();
		NumberToPhotoView.AddPhotoToView(FriendInfosActivity.this,
				llShowTopPoint, String.valueOf(historyhightscore),
				NumberToPhotoView.NUMBER_STYLE_WHITE, 20, NumberToPhotoView.NUM_HEIGHT_TYPE_SP);
		friend_info_tv_row.setText("排名：" + playerInfo.getRanknum() + "名");

		int total = playerInfo.getBattlecount();
		int win = playerInfo.getBattlewincount();
		String winPercent = playerInfo.getWinning();
		// With 12 battles, 7 wins and a winning string of "58%", the text reads "PK战绩： 打擂12    |
		// 7胜    |    胜率58%"; the win rate is shown exactly as the server sends it.
		String recordText = "PK战绩：" + " 打擂" + total + "    |    " + win + "胜    |    "
				+ "胜率" + winPercent;
		tvResult.setText(recordText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start this runs right after onCreate, before the fetch returns, so the card
		// stays hidden until showView makes it visible.
		if (playerInfo != null) {
			rlCardAll.setVisibility(View.VISIBLE);
			initLayout();
		} else {
			rlCardAll.setVisibility(View.GONE);
		}
		// Re-reads the friend fields from the launching intent on every resume, and the page
		// statistic then records the current friendUid.
		getInfo();

		statisticStartPage("smzj", "FriendInfosActivity", "friendUid="
				+ friendUid, "战友详细页");
	}

	private void initLayout() {
		height = Apis.getScreenHeight();
		width = Apis.getScreenWidth();
		int rlWidth;
		int rlHeight;
		// Both orientations produce the same landscape-shaped card. A 1080×1920 portrait screen
		// gives bmpHeight 360, rlWidth 1440 and rlHeight 810, and a 1920×1080 landscape screen
		// gives the same three values.
		if (height > width) {
			bmpHeight = width / 3;
			rlWidth = height * 3 / 4;
			rlHeight = width * 3 / 4;
		} else {
			bmpHeight = height / 3;
			rlWidth = width * 3 / 4;
			rlHeight = height * 3 / 4;
		}

		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) rlCard
				.getLayoutParams();
		// The card is made a little smaller than the computed size, by
		// AsyncImageLoader.getPixels(this, 10) in width and getPixels(this, 20) in height.
		lp.width = rlWidth - AsyncImageLoader.getPixels(this, 10);
		lp.height = rlHeight - AsyncImageLoader.getPixels(this, 20);
		rlCard.setLayoutParams(lp);

		RelativeLayout.LayoutParams lParams = (android.widget.RelativeLayout.LayoutParams) friend_info_iv_icon
				.getLayoutParams();
		// The avatar is square, and its side equals bmpHeight, a third of the shorter screen side.
		lParams.width = bmpHeight;
		lParams.height = bmpHeight;
		friend_info_iv_icon.setLayoutParams(lParams);
	}

	private void initSize() {
		int width = Apis.getScreenWidth();
		// The back button is square and sized from the screen width: with a width of 1080 and
		// getPixels returning 150, each side is (1080 - 150) / 6 = 155.
		int bmpTabHeight = (width - AsyncImageLoader.getPixels(this,
				50)) / 6;

		RelativeLayout.LayoutParams lpLayoutParams = (android.widget.RelativeLayout.LayoutParams) ivBack
				.getLayoutParams();
		lpLayoutParams.width = bmpTabHeight;
		lpLayoutParams.height = bmpTabHeight;
		ivBack.setLayoutParams(lpLayoutParams);
	}

	/**
	 * 查询控件
	 */
	private void findView() {
		friend_info_iv_icon = (ImageView) findViewById(Apis.getResIdNew("id",
				"friend_info_iv_icon"));
		friend_info_tv_name = (TextView) findViewById(Apis.getResIdNew("id",
				"friend_info_tv_name"));
		ivSex = (ImageView) findViewById(Apis.getResIdNew("id", "iv_sex"));
		friend_info_tv_sex_age = (TextView) findViewById(Apis.getResIdNew("id",
				"friend_info_tv_sex_age"));
		tvTopPoint = (TextView) findViewById(Apis.getResIdNew("id",
				"tv_max_point"));
		llShowTopPoint = (LinearLayout) findViewById(Apis.getResIdNew("id",
				"ll_show_dou_num"));
		friend_info_tv_row = (TextView) findViewById(Apis.getResIdNew("id",
				"friend_info_tv_row"));
		tvResult = (TextView) findViewById(Apis.getResIdNew("id", "result"));

		rlCard = (RelativeLayout) findViewById(Apis.getResIdNew("id", "rl_card"));
		llContent = (LinearLayout) findViewById(Apis.getResIdNew("id",
				"ll_content"));
		ivBack = (ImageView) findViewById(Apis.getResIdNew("id", "iv_back"));

		rlCardAll = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_card_all"));

		// The back image closes the page without calling setResult, unlike the hardware back key
		// handled in onKeyDown.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取信息
	 */
	private void getInfo() {
		// The launching intent must carry a "from" extra, because equals is called on it. Only
		// "c51" and "c53" set friendUid, from the "yzInfo" parcelable; both branches read the same
		// fields, and any other value leaves the previous values in place.
		if (from.equals("c51")) {
			PKZhanYouItemInfo info = intent.getExtras().getParcelable("yzInfo");
			nickName = info.getNickname();
			photoUrl = info.getImgurl();
			age = String.valueOf(info.getAge());
			friendUid = info.getFriendcommunityid();
		} else if (from.equals("c53")) {
			PKZhanYouItemInfo info = intent.getExtras().getParcelable("yzInfo");
			nickName = info.getNickname();
			photoUrl = info.getImgurl();
			age = String.valueOf(info.getAge());
			friendUid = info.getFriendcommunityid();
		}
	}

	String imgurl;

	@Override
	public void handlerDisplay(BaseInfo baseInfo) {
		if (baseInfo != null) {
			// Only the "903017" key is handled, and other keys are ignored. The body repeats what
			// showView does for the async fetch and also posts an empty WHAT_DOU message to the
			// handler.
			String key = baseInfo.getRequestKey();
			if (key.equals("903017")) {// 获取个人详情
				playerInfo = (PkgroupUserInfo) baseInfo;
				if (playerInfo != null) {
					rlCardAll.setVisibility(View.VISIBLE);
					initLayout();
				} else {
					rlCardAll.setVisibility(View.GONE);
				}

				handler.sendEmptyMessage(WHAT_DOU);

				if (playerInfo.getImgurl() != null) {
					imgurl = playerInfo.getImgurl();
					if (!playerInfo.getImgurl().equals("")) {
						AsyncImageLoader.addShadow(playerInfo.getImgurl(),
								friend_info_iv_icon, options);
					}
					photoUrl = imgurl;
				}
				RelativeLayout.LayoutParams llParams = (android.widget.RelativeLayout.LayoutParams) llContent
						.getLayoutParams();
				llParams.height = bmpHeight;
				llContent.setLayoutParams(llParams);

				String name = playerInfo.getNickname();
				if (!name.equals("")) {
					friend_info_tv_name
							.setText(name.length() > 5 ? (name.substring(0, 5) + "···")
									: name);
				} else {
					friend_info_tv_name.setText("无名英雄");
				}
				nickName = name;

				sex = playerInfo.getSex();
				if (playerInfo.getSex().equals("0")) {
					ivSex.setBackgroundResource(Apis.getResIdNew("drawable",
							"iv_sex_male"));
				} else {
					ivSex.setBackgroundResource(Apis.getResIdNew("drawable",
							"iv_sex_female"));
				}
				int ageNum = playerInfo.getAgenum();
				friend_info_tv_sex_age.setText(String.valueOf(ageNum));
				age = String.valueOf(ageNum);

				int historyhightscore = playerInfo.getHistoryhightscore();
				NumberToPhotoView.AddPhotoToView(FriendInfosActivity.this,
						llShowTopPoint, String.valueOf(historyhightscore),
						NumberToPhotoView.NUMBER_STYLE_WHITE, 20, NumberToPhotoView.NUM_HEIGHT_TYPE_SP);
				friend_info_tv_row
						.setText("排名：" + playerInfo.getRanknum() + "名");

				int total = playerInfo.getBattlecount();
				int win = playerInfo.getBattlewincount();
				String winPercent = playerInfo.getWinning();
				String recordText = "PK战绩：" + " 打擂" + total + "    |    " + win + "胜"
						+ "    |    " + "胜率" + winPercent;
				tvResult.setText(recordText);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		/******************* 游戏返回键退出监听 *********************/
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
			Intent data = new Intent();
			setResult(20, data);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

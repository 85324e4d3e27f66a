/*
 * Shows the player's own profile. onCreate binds the views, each onResume sends the profile query,
 * and the answer comes back through handlerDisplay, which fills the views and copies the values
 * into the shared user info in Apis. Answers under other request keys are ignored. A non-zero
 * status only shows a toast and leaves the views as they were.
 */
package com.norvavel.pkgame.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.UserInfo;
import com.norvavel.pkgame.view.NumberToPhotoView;

/**
 * Tab 4, "我的信息": the signed-in player's own card (getuserinfov07), loaded on every visit of
 * the tab. The answer also refreshes Apis.userInfo, which the other screens show.
 */
public class MeActivity extends BaseActivity {

	private ImageView ivHead;
	private TextView tvName;
	private TextView tvAge;
	private LinearLayout llBean;
	private TextView tvHistoryScore;
	private TextView tvRank;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Apis.getResIdNew("layout", "layout_myself"));
		ivHead = (ImageView) findViewById(Apis.getResIdNew("id", "myself_content_headpicture"));
		tvName = (TextView) findViewById(Apis.getResIdNew("id", "myselsf_tv_name"));
		tvAge = (TextView) findViewById(Apis.getResIdNew("id", "myselsf_tv_age"));
		llBean = (LinearLayout) findViewById(Apis.getResIdNew("id", "ll_show_dou_num"));
		tvHistoryScore = (TextView) findViewById(Apis.getResIdNew("id", "myself_totalscore"));
		tvRank = (TextView) findViewById(Apis.getResIdNew("id", "myself_totalscore1"));
		addActivityFromList(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying in onResume rather than onCreate refreshes the bean count and rank each time
		// the tab comes back. The "from" extra and the remaining arguments are passed on as shown.
		MobileEduService.getInstance().queryMeAction(this, getIntent().getStringExtra("from"), "", 1, 10);
		statisticStartPage("smzj", "MeActivity", "", "我的信息页面");
	}

	@Override
	public void handlerDisplay(BaseInfo baseInfo) {
		// handlerDisplay can receive answers to other requests; only the one keyed 903018 belongs
		// to this screen, and all others return here untouched.
		if (baseInfo == null || !"903018".equals(baseInfo.getRequestKey())) {
			return;
		}
		if (!"0".equals(baseInfo.getSt())) {
			Toast.makeText(this, "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The cast relies on the 903018 answer arriving as a UserInfo.
		UserInfo info = (UserInfo) baseInfo;
		imageLoader.displayImage(info.getImgUrl(), ivHead);
		tvName.setText(TextUtils.isEmpty(info.getNickName()) ? "无名英雄" : info.getNickName());
		// A sex of "1" shows female; any other value, null included, shows male.
		tvAge.setText(("1".equals(info.getSex()) ? "女" : "男") + "  " + info.getAge() + "岁");
		// The bean count is drawn as white number images 20 sp high rather than as text.
		NumberToPhotoView.AddPhotoToView(this, llBean, info.getBean(), NumberToPhotoView.NUMBER_STYLE_WHITE, 20,
				NumberToPhotoView.NUM_HEIGHT_TYPE_SP);
		tvHistoryScore.setText("历史最高：" + info.getHistoryScore() + "分");
		// Rank 0: the player has no score on the board yet.
		tvRank.setText("0".equals(info.getRank()) ? "排名：暂无" : "排名：第" + info.getRank() + "名");
		// The third argument is passed as null; the other values go to the shared user info so
		// that the other screens show the same numbers.
		Apis.getInstance().setUserInfo(info.getBean(), info.getImgUrl(), null, info.getNickName(),
				info.getHistoryScore(), info.getRank());
	}
}

/*
 * Hosts four embedded activities in a TabHost: the PK circle, PK comrades, ranking and "me". It
 * replaces the hidden tab indicators with a custom bottom navigation. Clicking a navigation radio
 * button or its surrounding layout calls setCurrentTab. The tab-change listener turns the tab tag
 * into a position, and updateCheck uses that position to swap each tab's up/down layouts and set
 * the title. A broadcast receiver on the action "xiaoxiqipao" shows or hides the "me" badge,
 * activity results are passed on to the tab currently showing, and a static field exposes the live
 * instance through getInstance.
 */
package com.norvavel.pkgame.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.Flag;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.OnTabActivityResultListener;

import java.util.ArrayList;
import java.util.List;

/***
 * 首页 pk对战
 */
public class PKMainTabHostActivity extends TabActivity {
	/**
	 * Read from the launch intent's "isZhanShu" extra and passed on unchanged to the first tab's
	 * intent under the same key.
	 */
	private boolean isXiaZhaShu;
	private ImageButton ivBack;
	private TextView tvTitle;
	private RadioButton rbPKquan;// pk圈
	private TextView tvPKquan;
	private RadioButton rbRank;// 排行
	private TextView tvRank;
	private RadioButton rbMe;// 我的
	private RelativeLayout layoutPkMe, layoutPkZhan, layoutPkRank;
	private TextView tvMe;
	private RadioButton rbFriends;// 朋友
	private TextView tvFriends;
	private String pushToActivity;

	/**
	 * Overwritten by every broadcast the receiver gets, from the extras of the same names; false
	 * when the extra is absent.
	 */
	private boolean readMessage = false;
	private boolean readMe = false;

	/**
	 * Request codes that onActivityResult compares against: 1 forwards the result to the current
	 * tab, 2 closes it.
	 */
	private int toAreanResult = 1;
	private int toDialogResult = 2;
	private int bmpTabHeight = 0;

	/**
	 * Each tab has an up/down pair of layouts; updateCheck keeps the down layout visible only for
	 * the selected tab and the up layout for the rest.
	 */
	private RelativeLayout rlPkquanUp;
	private RelativeLayout rlPkquanDown;
	private RelativeLayout rlPkFriendsUp;
	private RelativeLayout rlPkFriendsDown;
	private RelativeLayout rlPkRankUp;
	private RelativeLayout rlPkRankDown;
	private RelativeLayout rlPkMeUp;
	private RelativeLayout rlPkMeDown;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
	 * the activity exists.
	 */
	MessageReceiver receiver;

	/**
	 * Filled by initTabOnClickListener in the order circle, friends, rank, me, so an index here
	 * matches the tab position; listTV holds the label views in the same order.
	 */
	private List<RadioButton> list = new ArrayList<RadioButton>();
	private List<TextView> listTV = new ArrayList<TextView>();
	/**
	 * The last ViewGroup passed to initTabOnClickListener.
	 */
	private ViewGroup navigationLayout = null;
	public static PKMainTabHostActivity pkMainTabHostActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.Verbose("PKMainTabHostActivity", "oncreate");
		Apis.initPhoneInfo(this);
		// This static reference holds the most recently created instance, until it is destroyed,
		// and is returned by getInstance.
		pkMainTabHostActivity = this;
		isXiaZhaShu=getIntent().getBooleanExtra("isZhanShu", false);
		System.out.print("pk layout ");
		// Layouts, ids and drawables are all resolved by name through Apis.getResIdNew rather than
		// through generated R constants.
		setContentView(Apis.getResIdNew("layout", "pk_main_tabhost_activity"));
		// The bottom navigation container; the receiver later passes it to handleNavigation.
		group = (ViewGroup) findViewById(Apis.getResIdNew("id",
				"bottomNavigation"));
		ivBack = (ImageButton) findViewById(Apis.getResIdNew("id", "rb_back"));
		tvTitle = (TextView) findViewById(Apis.getResIdNew("id", "tv_title"));

		// All eight up/down layouts must be looked up before updateCheck runs, because updateCheck
		// dereferences each of them.
		rlPkquanUp = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_pkquan_up"));
		rlPkquanDown = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_pkquan_down"));
		rlPkFriendsUp = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_friends_up"));
		rlPkFriendsDown = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_friends_down"));
		rlPkRankUp = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_rank_up"));
		rlPkRankDown = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_rank_down"));
		rlPkMeUp = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_me_up"));
		rlPkMeDown = (RelativeLayout) findViewById(Apis.getResIdNew("id",
				"rl_me_down"));

		// Order matters: tabs first, then the navigation click handlers that switch them, then
		// updateCheck(0) to mark the first tab as selected.
		initTab();
		initTabOnClickListener(group);
		updateCheck(0);

		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("xiaoxiqipao");
		registerReceiver(receiver, filter);
		
		initPush();

		BaseActivity.addActivityFromList(this);
	}

	private void initPush(){
		if(Apis.getInstance().getPushDataInfo() != null && Apis.getInstance().getPushDataInfo().getToActivityType() != null){
			Apis.getInstance().getPushDataInfo().getToActivityType().equals("0");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// getInstance returns no destroyed instance.
		if (pkMainTabHostActivity == this) {
			pkMainTabHostActivity = null;
		}
	}

	/**
	 * Builds four tabs tagged tag1 to tag4, each with an empty indicator because the visible
	 * navigation is the custom layout. Each tab's content is an Intent for its embedded activity.
	 */
	private void initTab() {
		// 创建TabHost
		TabHost tabHost = getTabHost();

		// java代码创建TabSpec
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");

		tabSpec.setIndicator("");

		// Maps the tag to its position, for example "tag3" to 2; an unrecognised tag falls back to
		// 0.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				LogUtil.Verbose("tabId", tabId);
				int pos = 0;
				if (tabId.equals("tag1")) {
					pos = 0;
				} else if (tabId.equals("tag2")) {
					pos = 1;
				} else if (tabId.equals("tag3")) {
					pos = 2;
				} else if (tabId.equals("tag4")) {
					pos = 3;
				}
				updateCheck(pos);
			}
		});

		Intent intent;

		// tag1
		intent = new Intent(this, PKQuanActivity.class);
		// The first tab receives the launch intent's "score" and "from" extras; either one is null
		// if the launcher did not supply it.
		String score=getIntent().getStringExtra("score");
		String from=getIntent().getStringExtra("from");
		intent.putExtra("from",from);
		intent.putExtra("score",score);
		intent.putExtra("isZhanShu", isXiaZhaShu);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		// tag2
		tabSpec = tabHost.newTabSpec("tag2");
		tabSpec.setIndicator("");
		intent = new Intent(this, PKZhanYouActivity.class);
		// The other three tabs get the fixed extras "from" = "13" and "isHasMsg" = "0".
		intent.putExtra("from", "13");
		intent.putExtra("isHasMsg", "0");
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		// tag3
		tabSpec = tabHost.newTabSpec("tag3");
		tabSpec.setIndicator("");
		intent = new Intent(this, ActivityTopBoard.class);
		intent.putExtra("from", "13");
		intent.putExtra("isHasMsg", "0");
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		// tag4
		tabSpec = tabHost.newTabSpec("tag4");
		tabSpec.setIndicator("");
		intent = new Intent(this, MeActivity.class);
		intent.putExtra("from", "13");
		intent.putExtra("isHasMsg", "0");
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

	}

	ViewGroup group;

	/**
	 * Rebinds the navigation found in vp, then shows or hides its me_notify badge according to me,
	 * recording the result in Flag.MEBUBBLEISOPEN. For example, a broadcast with flags 23 and
	 * newMe true makes the badge VISIBLE and sets the flag to true. The hasShow and index
	 * arguments are not read here.
	 */
	public void handleNavigation(View vp, boolean hasShow, boolean me, int index) {
		initTabOnClickListener((ViewGroup) vp);
		if (me) {

			ImageView img = (ImageView) vp.findViewById(Apis.getResIdNew("id",
					"me_notify"));
			img.setVisibility(View.VISIBLE);
			Flag.MEBUBBLEISOPEN = true;
		} else {
			ImageView img = (ImageView) vp.findViewById(Apis.getResIdNew("id",
					"me_notify"));
			if (img != null)
				img.setVisibility(View.INVISIBLE);
			Flag.MEBUBBLEISOPEN = false;

		}

	}

	/***
	 * 设置title标题栏背景的选中
	 */
	private void setTexiViewBackground(List<TextView> tv, int resId) {
		for (int i = 0, count = tv.size(); i < count; i++) {
			TextView v = tv.get(i);
			// 跳过当前位置
			if (v.getId() == resId) {
			} else {
				// 恢复非选中的背景色
				if (v.getId() == Apis.getResIdNew("id", "tv_pkquan")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"iv_pkquan_up"));
				}
				if (v.getId() == Apis.getResIdNew("id", "tv_friends")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"iv_pkzhanyou_up"));
				}
				if (v.getId() == Apis.getResIdNew("id", "tv_rank")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"iv_pkrank_up"));
				}
				if (v.getId() == Apis.getResIdNew("id", "tv_me")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"iv_pkme_up"));
				}
			}

		}
	}

	/***
	 * 设置导航的背景的选中
	 */
	private void setNavigationBackground(ViewGroup vp, int resId) {
		for (int i = 0, len = vp.getChildCount(); i < len; i++) {
			View v = vp.getChildAt(i);
			if (v instanceof RadioButton && v.getId() != resId) {
				// 恢复非选中的背景色
				if (v.getId() == Apis.getResIdNew("id", "rb_pkquan")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"nav_icon_up"));
				}
				if (v.getId() == Apis.getResIdNew("id", "rb_friends")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"nav_icon_up"));
				}
				if (v.getId() == Apis.getResIdNew("id", "rb_rank")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"nav_icon_up"));
				}
				if (v.getId() == Apis.getResIdNew("id", "rb_me")) {
					v.setBackgroundResource(Apis.getResIdNew("drawable",
							"nav_icon_up"));
				}
			} else if (v instanceof TextView && v.getId() != resId) {
				// 非选中的TextView不处理
			} else if (v instanceof ViewGroup) {
				setNavigationBackground((ViewGroup) v, resId);
			}
		}
	}

	/***
	 * 设置标题栏名称背景
	 */
	private void updateCheck(int pos) {
		// Takes positions 0 to 3: the selected tab's down layout becomes VISIBLE and its up layout
		// GONE, and every other tab gets the reverse. Any other value leaves the views and the
		// title as they are. For example, pos 2 shows rlPkRankDown and sets the title to "PK排行".
		if (pos == 0) {
			rlPkquanUp.setVisibility(View.GONE);
			rlPkquanDown.setVisibility(View.VISIBLE);

			rlPkFriendsUp.setVisibility(View.VISIBLE);
			rlPkFriendsDown.setVisibility(View.GONE);

			rlPkRankUp.setVisibility(View.VISIBLE);
			rlPkRankDown.setVisibility(View.GONE);

			rlPkMeUp.setVisibility(View.VISIBLE);
			rlPkMeDown.setVisibility(View.GONE);
			tvTitle.setText("PK对战");
		} else if (pos == 1) {
			rlPkquanUp.setVisibility(View.VISIBLE);
			rlPkquanDown.setVisibility(View.GONE);

			rlPkFriendsUp.setVisibility(View.GONE);
			rlPkFriendsDown.setVisibility(View.VISIBLE);

			rlPkRankUp.setVisibility(View.VISIBLE);
			rlPkRankDown.setVisibility(View.GONE);

			rlPkMeUp.setVisibility(View.VISIBLE);
			rlPkMeDown.setVisibility(View.GONE);
			tvTitle.setText("PK战友");
		} else if (pos == 2) {
			rlPkquanUp.setVisibility(View.VISIBLE);
			rlPkquanDown.setVisibility(View.GONE);

			rlPkFriendsUp.setVisibility(View.VISIBLE);
			rlPkFriendsDown.setVisibility(View.GONE);

			rlPkRankUp.setVisibility(View.GONE);
			rlPkRankDown.setVisibility(View.VISIBLE);

			rlPkMeUp.setVisibility(View.VISIBLE);
			rlPkMeDown.setVisibility(View.GONE);
			tvTitle.setText("PK排行");
		} else if (pos == 3) {
			rlPkquanUp.setVisibility(View.VISIBLE);
			rlPkquanDown.setVisibility(View.GONE);

			rlPkFriendsUp.setVisibility(View.VISIBLE);
			rlPkFriendsDown.setVisibility(View.GONE);

			rlPkRankUp.setVisibility(View.VISIBLE);
			rlPkRankDown.setVisibility(View.GONE);

			rlPkMeUp.setVisibility(View.GONE);
			rlPkMeDown.setVisibility(View.VISIBLE);
			tvTitle.setText("我的信息");
		}
	}

	/***
	 * 设置顶部导航背景
	 */
	private void updateChecked(int pos) {
		if (list == null || list.size() <= pos) {
			return;
		}

		// All four entries use the same drawable, so only the title backgrounds in titleBackgrounds
		// differ per tab.
		int[] buttonBackgrounds = new int[] {
				Apis.getResIdNew("drawable", "nav_icon_down"),
				Apis.getResIdNew("drawable", "nav_icon_down"),
				Apis.getResIdNew("drawable", "nav_icon_down"),
				Apis.getResIdNew("drawable", "nav_icon_down") };
		list.get(pos).setBackgroundResource(buttonBackgrounds[pos]);

		// title背景
		int[] titleBackgrounds = new int[] {
				Apis.getResIdNew("drawable", "iv_pkquan_down"),
				Apis.getResIdNew("drawable", "iv_pkzhanyou_down"),
				Apis.getResIdNew("drawable", "iv_pkrank_down"),
				Apis.getResIdNew("drawable", "iv_pkme_down") };
		listTV.get(pos).setBackgroundResource(titleBackgrounds[pos]);

		if (navigationLayout != null) {
			// 设置导航背景颜色
			setNavigationBackground(navigationLayout, list.get(pos).getId());

			// 设置标题背景
			setTexiViewBackground(listTV, listTV.get(pos).getId());
		}
	}

	/***
	 * 初始化导航的选中
	 */
	private void initTabOnClickListener(ViewGroup vp) {
		// Looks up each tab's radio button and label inside vp and appends them to list and
		// listTV. It then gives each radio button and its wrapping "_g" layout a shared listener
		// that calls setCurrentTab with that tab's index. Switching tabs reaches the listener set
		// in initTab, which calls updateCheck, so the click handlers do not update the highlight
		// themselves.
		navigationLayout = vp;
		rbPKquan = (RadioButton) vp.findViewById(Apis.getResIdNew("id",
				"rb_pkquan"));
		// Every call appends another four entries rather than replacing the earlier ones.
		list.add(rbPKquan);

		tvPKquan = (TextView) vp.findViewById(Apis
				.getResIdNew("id", "tv_pkquan"));
		listTV.add(tvPKquan);

		rbFriends = (RadioButton) vp.findViewById(Apis.getResIdNew("id",
				"rb_friends"));
		list.add(rbFriends);
		tvFriends = (TextView) vp.findViewById(Apis.getResIdNew("id",
				"tv_friends"));
		listTV.add(tvFriends);

		rbRank = (RadioButton) vp.findViewById(Apis.getResIdNew("id",
				"rb_rank"));
		list.add(rbRank);
		tvRank = (TextView) vp.findViewById(Apis.getResIdNew("id", "tv_rank"));
		listTV.add(tvRank);

		rbMe = (RadioButton) vp.findViewById(Apis.getResIdNew("id", "rb_me"));
		list.add(rbMe);
		tvMe = (TextView) vp.findViewById(Apis.getResIdNew("id", "tv_me"));
		listTV.add(tvMe);

		RelativeLayout layoutPkQuan = (RelativeLayout) vp
				.findViewById(Apis.getResIdNew("id", "rb_pkquan_g"));
		OnClickListener onclickpk = new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabHost().setCurrentTab(0);
			}
		};
		rbPKquan.setOnClickListener(onclickpk);
		layoutPkQuan.setOnClickListener(onclickpk);

		layoutPkZhan = (RelativeLayout) vp.findViewById(Apis.getResIdNew("id",
				"rb_friends_g"));
		onclickPkZhanClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabHost().setCurrentTab(1);
			}
		};
		rbFriends.setOnClickListener(onclickPkZhanClickListener);
		layoutPkZhan.setOnClickListener(onclickPkZhanClickListener);

		layoutPkRank = (RelativeLayout) vp.findViewById(Apis.getResIdNew("id",
				"rb_rank_g"));
		onclickPkRankClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabHost().setCurrentTab(2);
			}
		};
		rbRank.setOnClickListener(onclickPkRankClickListener);
		layoutPkRank.setOnClickListener(onclickPkRankClickListener);

		layoutPkMe = (RelativeLayout) vp.findViewById(Apis.getResIdNew("id",
				"rb_me_g"));
		onclickPkMeClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabHost().setCurrentTab(3);
			}
		};
		rbMe.setOnClickListener(onclickPkMeClickListener);
		layoutPkMe.setOnClickListener(onclickPkMeClickListener);
	}

	OnClickListener onclickPkMeClickListener;
	OnClickListener onclickPkZhanClickListener;
	OnClickListener onclickPkRankClickListener;

	/**
	 * Returns null when no instance has been created yet or the last one has been destroyed.
	 */
	public static PKMainTabHostActivity getInstance() {
		if (pkMainTabHostActivity != null) {
			return pkMainTabHostActivity;
		} else {
			return null;
		}
	}

	/**
	 * Selects the "me" tab, index 3, the same way its navigation button does.
	 */
	public void intentToMe() {
		getTabHost().setCurrentTab(3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (requestCode == toAreanResult) {
			if (activity instanceof OnTabActivityResultListener) {
				OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
				listener.onTabActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == toDialogResult) {
			activity = getLocalActivityManager().getCurrentActivity();
			((BaseActivity) activity).onclose();
		}
	}

	/**
	 * Handles the "xiaoxiqipao" broadcast. The sender's intent flags act as a command code, and
	 * only code 23 updates the navigation badge, using the newMe extra.
	 */
	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean newMessage = intent
					.getBooleanExtra("newMessage", false);
			boolean newMe = intent.getBooleanExtra("newMe", false);
			int code = intent.getFlags();
			// These two fields are updated whatever the code is, even when the navigation is left
			// alone.
			readMessage = intent.getBooleanExtra("readMessage", false);
			readMe = intent.getBooleanExtra("readMe", false);
			if (code == 23) {
				handleNavigation(group, newMessage, newMe, 0);
			}

		}
	}
}

/*
 * Shows and drives one arena battle. The battle comes from the launching intent, and its detail is
 * loaded first from the local request cache and then from the network. loadZhanBaoData spreads
 * each detail over the title, the award digits, the owner avatar, a member board, a news list and
 * a countdown. The two lists live in fragments that take turns in the fl_list container, and a
 * retry fragment takes their place there when loading fails. The isApply flag ("0" not yet
 * accepted, "1" accepted) is shared by all of these and picks the button text, list order and
 * hint, while a Timer thread counts mDate down each second and a main-thread Handler redraws the
 * digits.
 */
package com.norvavel.pkgame.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.fragement.AreanNetMissFragment;
import com.norvavel.fragement.AreanPlayFragment;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.adapter.ArenaBoardAdapter;
import com.norvavel.pkgame.adapter.ArenaStatusAdapter;
import com.norvavel.pkgame.cache.CacheManager;
import com.norvavel.pkgame.cache.CachePO;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.network.NetWorkToolsXmlParsers;
import com.norvavel.pkgame.network.RequestInfo;
import com.norvavel.pkgame.network.RequestManage;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.NewPKquanInfo;
import com.norvavel.pkgame.service.vo.PKMember;
import com.norvavel.pkgame.service.vo.UserNews;
import com.norvavel.pkgame.service.vo.ZhanBaoDetailInfo;
import com.norvavel.pkgame.sqlite.DBHelper;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.StringUtil;
import com.norvavel.pkgame.view.NumberToPhotoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Across the lifecycle, onCreate reads the intent, onResume or onStart asks for the detail, onStop
 * halts the countdown, and onPause stores an unfinished battle with its news count in the local
 * database.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class ActivityArena extends BaseActivity {
	/**
	 * Passed as the tag of the detail request sent when the countdown reaches zero.
	 */
	public static final String TAG = "ActivityArena";
	private FragmentManager fragmentManager;
	private LinearLayout llPlayer, llArena, llShowCoinNum;
	private TextView areanTitleTextView, playernmTextView,areanTimertvHour,areanTimertvMin,areanTimertvsec,areanRemmandTextView, list_bt_tv;
	private AreanPlayFragment  areanPlayFragment,areanNewsFragment;
	private AreanNetMissFragment areanNetMissFragment;
	private ArenaBoardAdapter memberAdapter;
	private ArenaStatusAdapter newsAdapter;
	private ImageButton rb_back, ibChallenge;
	private ImageView tvPlayer, tvArenaStatus, ivMyIcon;
	private FrameLayout frameLayout;
	private RelativeLayout areanBtReLayout;
	private String cRank, isOver,nikeName;
	private LinearLayout areanLinearLayout,timerLinearLayout;
	private TextView tvArenaOwner,areanTimestatus;
	/**
	 * Null while no battle is known; challenge taps then only show a network toast, and goback
	 * returns no result.
	 */
	private String battleID;

	private NewPKquanInfo mPkInfo;
	/**
	 * Only the hour, minute and second fields are used; the Timer thread rewrites them in place
	 * each tick and the handler reads them back for display.
	 */
	private Date mDate;// 擂台剩余时间
	private int myscore;
	private boolean isHasApply;
	private RelativeLayout rlShowTime;
	private Timer mTimer;
	private String mTimerString;
	private int screenHeight;

	private ZhanBaoDetailInfo zbdetailInfo;
	/**
	 * Set from itemInfo, push extras or a successful accept, and handed back to the caller by
	 * goback.
	 */
	private String isApply = "0";
	/**
	 * These three texts are compared by exact equality with the server's msgInfo to pick a local
	 * toast; any other message keeps the generic retry toast.
	 */
	public static final String NOT_ENOUGH_DOU = "user gold is insufficient!";
	public static String GAME_ALREADY_OVER = "the battle is over";
	public static String GAME_MAX = "accept battle number over max number";
	/**
	 * Seeds the award estimate of 200 per player, for example 5 players show 1000, until the
	 * detail's own award replaces it.
	 */
	private int numOfPlayers = 0;
	/**
	 * Both lists are given to the adapters once and are then cleared and refilled in place by
	 * initListView, so the adapters always see the current detail.
	 */
	private List<PKMember> pkMembers = new ArrayList<PKMember>(0);
	private List<UserNews> userNews = new ArrayList<UserNews>(0);
	/**
	 * Page 1 with 99 entries per request; the countdown's refresh asks for page 1 with pn*ps,
	 * which is also 99.
	 */
	private int pn = 1;
	private int ps = 99;
	/**
	 * Set only by the automatic challenge in onCreate, so the accept or start-game statistic is
	 * logged once for that path and the flag is cleared on use.
	 */
	private boolean isPKQuanApply = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Apis.getResIdNew("layout", "activity_my_arena_z"));
		fragmentManager = getFragmentManager();

		// Views, listeners and the values from itemInfo are set up before the entry extras are
		// read, so push values for battleID and isApply overwrite those taken from itemInfo.
		initInOnCreate();
		addActivityFromList(this);
		// 从区域btn进入操台界面
		if ("button".equals(getIntent().getStringExtra("where"))) {
			// With hasapply "yes" the challenge button is pressed at once, before any detail has
			// loaded, so goibChallenge works from the isApply given by itemInfo; "no" changes
			// nothing.
			String hasappley = getIntent().getStringExtra("hasapply");
			if (hasappley!=null && hasappley.equals("yes")) {
				isPKQuanApply = true;
				ibChallenge.performClick();
				isHasApply = true;
			} else if (hasappley!=null && hasappley.equals("no")) {
			}
		} else if ("push".equals(getIntent().getStringExtra("where"))) {
			// A push entry may carry no itemInfo, and the battle is then known only through these
			// two extras.
			battleID = getIntent().getStringExtra("battleID");
			isApply = getIntent().getStringExtra("isApply");
		}

	}

	/**
	 * The image options fall back to the friend_moren drawable while loading, for an empty URL and
	 * on failure. Views are found before the listener, sizing and initView steps touch them.
	 */
	private void initInOnCreate() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(Apis.getResIdNew("drawable", "friend_moren"))
				.showImageForEmptyUri(Apis.getResIdNew("drawable", "friend_moren"))
				.showImageOnFail(Apis.getResIdNew("drawable", "friend_moren"))
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		screenHeight = Apis.getScreenHeight();
		findView();
		addListener();
		setIvHW();
		initView();
	}

	private void findView() {
		ivMyIcon = (ImageView) findViewById(Apis.getResIdNew("id", "iv_my_icon"));
		list_bt_tv = (TextView) findViewById(Apis.getResIdNew("id", "list_bt_tv"));
		llPlayer = (LinearLayout) findViewById(Apis.getResIdNew("id", "ll_player_tab"));
		llArena = (LinearLayout) findViewById(Apis.getResIdNew("id", "ll_arena_tab"));
		tvPlayer = (ImageView) findViewById(Apis.getResIdNew("id", "tv_player"));
		tvArenaStatus = (ImageView) findViewById(Apis.getResIdNew("id", "tv_arena_status"));
		areanTitleTextView = (TextView) findViewById(Apis.getResIdNew("id", "tv_title"));
		rb_back = (ImageButton) findViewById(Apis.getResIdNew("id", "rb_back"));
		rlShowTime = (RelativeLayout) findViewById(Apis.getResIdNew("id", "rl_show_time"));
		ibChallenge = (ImageButton) findViewById(Apis.getResIdNew("id",
				"btn_arena_accept_challenge"));
		areanBtReLayout = (RelativeLayout) findViewById(Apis.getResIdNew("id", "rl_bt"));
		llShowCoinNum = (LinearLayout) findViewById(Apis.getResIdNew("id", "ll_show_coin_num"));
		frameLayout = (FrameLayout) findViewById(Apis.getResIdNew("id", "fl_list"));
		areanRemmandTextView = (TextView) findViewById(Apis.getResIdNew("id", "arean_remmand_tv"));
		areanLinearLayout = (LinearLayout) findViewById(Apis.getResIdNew("id", "layout_my_arena"));
		areanTimertvHour = (TextView) findViewById(Apis.getResIdNew("id", "arean_timertv_hour"));
		areanTimertvMin = (TextView) findViewById(Apis.getResIdNew("id", "arean_timertv_min"));
		areanTimertvsec = (TextView) findViewById(Apis.getResIdNew("id", "arean_timertv_sec"));
		areanTimestatus = (TextView) findViewById(Apis.getResIdNew("id", "arean_timestatus"));
		timerLinearLayout = (LinearLayout) findViewById(Apis.getResIdNew("id", "ll_timer_nm"));
		playernmTextView = (TextView) findViewById(Apis.getResIdNew("id", "tv_play_nm"));
	}

	/**
	 * Before accepting, the hint depends only on whether more than one member exists. After
	 * accepting it relies on sortScore having placed the user first with ranks set. At rank 1 it
	 * shows the lead over index 1, e.g. 120 against 95 gives 25; otherwise index 1 holds the
	 * leader, e.g. 150 against the user's 110 gives 40. A null owner name leaves the text as it
	 * was, and a non-numeric score throws into loadZhanBaoData's catch.
	 */
	private void setRemmandText(boolean isApply) {
		int i = (int) (Math.random() * 10);
		if (!isApply) {
			if (pkMembers.size() > 1) {
				areanRemmandTextView.setText("擂台火拼持续升温，“马上应战”加把火燃烧吧骚年！");
			} else {
				areanRemmandTextView.setText("擂主已摆好姿势，“马上应战”和擂主火拼！");
			}
		} else {
			if (zbdetailInfo.getOwnerName() == null) {
			} else if (pkMembers.size() < 2
					&& zbdetailInfo.getOwnerName().equals(
							Apis.userInfo.getNickName())) {
				areanRemmandTextView.setText("你目前排在第一名，“继续游戏”坐稳冠军宝座！");
			} else if (pkMembers.size() >= 2) {
				PKMember pkMember0 = pkMembers.get(0);
				PKMember pkMember1 = pkMembers.get(1);
				if (pkMember0.getRank() == 1) {
					int score = Integer.parseInt(pkMember0.getScore()) - Integer.parseInt(pkMember1.getScore()) ;
					areanRemmandTextView.setText("您目前排在第1名，第2名仅落后"+score+"分，“继续游戏”坐稳冠军宝座！");
				} else {
					int score = Integer.parseInt(pkMember1.getScore()) - Integer.parseInt(pkMember0.getScore()) ;
					areanRemmandTextView.setText("您和第一名相差"+score+"分，“继续游戏”再接再厉！");
				}
			}
		}
	}

	/**
	 * Fills the page from the serializable itemInfo when present: battle id, rank, player count,
	 * isApply and isOver. isOver "0" sets the button to accept or continue, and "1" goes to the
	 * finished state. The retry fragment is reused by tag if the fragment manager still holds it,
	 * and it is added only when not yet added, so it fills the list area until the detail arrives.
	 */
	@SuppressLint("NewApi")
	public void initView() {
		Bundle bundle = getIntent().getExtras();
		nikeName = Apis.userInfo.getNickName();
		NewPKquanInfo pkInfo = (NewPKquanInfo) bundle.getSerializable("itemInfo");
		mPkInfo = pkInfo;
		if (pkInfo != null) {
			battleID = pkInfo.getBattleid();
			cRank = pkInfo.getRank();
			// number must be a decimal integer string; otherwise parseInt throws out of onCreate.
			numOfPlayers = Integer.parseInt(pkInfo.getNumber());
			NumberToPhotoView.AddPhotoToView(this, llShowCoinNum,String.valueOf( numOfPlayers*200), NumberToPhotoView.NUMBER_STYLE_WHITE, 25, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
			areanTitleTextView.setText(pkInfo.getNickname()  +"的擂台");
			isApply = pkInfo.getIsapply();
			isOver = pkInfo.getIsover();

			playernmTextView.setText(numOfPlayers + "");
			if (!StringUtil.isEmpty(isOver)) {
				if ("0".equals(isOver)) {
					setViewShow(false);
					if (!StringUtil.isEmpty(isApply)) {
						if ("0".equals(isApply)) {
							list_bt_tv.setText("马上应战");
						} else if ("1".equals(isApply)) {
							list_bt_tv.setText("继续游戏");
						}
					}
				} else if ("1".equals(isOver)) {
					areanStateOver(pkInfo);
					setViewShow(true);
					if ("1".equals(cRank)) {
						showDailogforWiner();
					}

				}
			}
		}
		areanNetMissFragment = (AreanNetMissFragment)fragmentManager.findFragmentByTag("areanNetMissFragment");
		if (areanNetMissFragment==null) {
			areanNetMissFragment = new AreanNetMissFragment();
			areanNetMissFragment.setCallBack(new AreanNetMissFragment.CallBack() {
				
				@Override
				public void refresh() {
					getzhanbao();
				}
			});
		}
		if(!areanNetMissFragment.isAdded())
			fragmentManager.beginTransaction().add(Apis.getResIdNew("id", "fl_list"),areanNetMissFragment ,"areanNetMissFragment").commit();
	}

	private void setViewShow(boolean isover) {
	}

	/**
	 * Marks the player tab selected, using setBackground from API 16 and the older
	 * setBackgroundDrawable below it. The winner dialog activity opens only for rank "1" and only
	 * the first time isHistoryID sees this battle, because that check records it.
	 */
	@SuppressLint("NewApi")
	private void areanStateOver(NewPKquanInfo pkInfo) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			llPlayer.setBackground(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_selected")));
		} else {
			llPlayer.setBackgroundDrawable(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_selected")));
		}
		if ("1".equals(cRank) && isHistoryID(battleID)) {
			Intent intent = new Intent(ActivityArena.this,
					DialogActivity.class);
			intent.putExtra("from", "ActivityArena");
			intent.putExtra("winCoin", pkInfo.getAward());
			startActivity(intent);
		}

	}

	/**
	 * Returns true only when id is not yet among the stored won battles, and stores it then, so a
	 * second call with the same id returns false. id must be non-null.
	 */
	private boolean isHistoryID(String id) {
		DBHelper dbHelper = DBHelper.getInstance(this);
		List<String> list = dbHelper.queryWinBattleID();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (id.equals(list.get(i))) {
					return false;
				}
			}
		}
		insertId(id);
		return true;
	}

	private void insertId(String id) {
		DBHelper dbHelper = DBHelper.getInstance(this);
		dbHelper.insertWinBattleID(id);
	}

	/**
	 * Sizes the owner avatar as a square of 120/720 of the screen height; multiplying first keeps
	 * integer precision, e.g. 1280 gives 153600 / 720 = 213 px.
	 */
	public void setIvHW() {
		int avatorHW = screenHeight * 120 / 720;
		ViewGroup.LayoutParams lp = ivMyIcon.getLayoutParams();
		lp.width = avatorHW;
		lp.height = avatorHW;
		ivMyIcon.setLayoutParams(lp);
		lp.width = avatorHW;
	}

	/**
	 * Result code 1 carries isApply and the battle id so the caller can update its entry; without
	 * a battle id only finish runs.
	 */
	private void goback() {
		if (battleID != null) {
			Intent intent = new Intent();
			intent.putExtra("isApply", isApply);
			intent.putExtra("battleid", battleID);
			setResult(1, intent);
		}
		finish();
	}

	public void addListener() {
		rb_back.setOnClickListener(onClickListener);
		llPlayer.setOnClickListener(onClickListener);
		llArena.setOnClickListener(onClickListener);
		ibChallenge.setOnClickListener(onClickListener);
		list_bt_tv.setOnClickListener(onClickListener);
	}

	/**
	 * Dispatches by comparing the clicked view's id with each known view. The challenge button and
	 * the list button both lead to goibChallenge, and the two tab switches also log a statistic
	 * event.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == rb_back.getId()) {
				goback();
			} else if (id == llPlayer.getId()) {
				goPlayer();
				statisticEvent("smzj", "paiMingClick", "Battleid="+battleID, "擂台详细点击【目前排名】");
			} else if (id == llArena.getId()) {
				goArena();
				statisticEvent("smzj", "leiTaiDeatilClick", "Battleid="+battleID, "擂台详细点击【擂台动态】");
			} else if (id == ibChallenge.getId()) {
				goibChallenge();
			} else if (id == list_bt_tv.getId()) {
				goibChallenge();
			}

		}
	};

	/**
	 * With isApply "0" the user's bean count starts the base activity's consumption check, whose
	 * callbacks in addDouListener lead to accept(); an empty bean count does nothing. With "1" the
	 * entry source and battle id are written to shared preferences of the host context before
	 * finishActivity, and any exception there is only printed.
	 */
	private void goibChallenge() {
		if (battleID==null) {
			Toast.makeText(this, "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_SHORT).show();
		}else 
		if ("0".equals(isApply)) {
			if(isPKQuanApply)
			{
				isPKQuanApply = false;
				statisticEvent("smzj", "yingZhanClick", "Battleid="+battleID, "擂台详细点击马上应战");
			}
			String gold = Apis.userInfo.getBean();
			if (!StringUtil.isEmpty(gold)) {
				setOnConsumptionListener(Integer.parseInt(gold),addDouListener);
			}
		} else if ("1".equals(isApply)) {
			 try {
				 if(isPKQuanApply)
				 {
					 isPKQuanApply = false;
					 statisticEvent("smzj", "startGameClick", "Battleid="+battleID, "擂台详细点击开始游戏");
				 }
				 Apis.cpContext.getSharedPreferences("pkgame_playgame", Context.MODE_PRIVATE).edit().putString("from", "c43").commit();
           	     Apis.cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit().putString("battleid", battleID).commit();
           	     finishActivity();
           	} catch (Exception e) {
           		System.out.print("调用 游戏异常");
           	}
		}
	}

	/**
	 * Receives the outcome of the consumption check; accept() is reached from the FINISH_CODE_LESS
	 * finish, the ERROR_CODE_ENOUGH error and close().
	 */
	OnAddDouListener addDouListener = new OnAddDouListener() {

		@Override
		public boolean isShowLoading() {
			return true;
		}

		@Override
		public boolean isShowDialog() {
			return true;
		}

		@Override
		public void finish(int finishCode) {
			// 2 goes on to accept and 1 is reported as not enough beans. After a grant (0) the
			// 200 is added to the local balance and the grant dialog's close() accepts.
			if(finishCode == FINISH_CODE_LESS)
			{
				accept();
			}else if(finishCode == FINISH_CODE_FAIL)
			{
				Toast.makeText(ActivityArena.this, "您的豆不足,应战失败", Toast.LENGTH_SHORT).show();
			}else if(finishCode == FINISH_CODE_SUCCESS)
			{
				Apis.userInfo.setBean(String.valueOf(Integer.parseInt(Apis.userInfo.getBean()) + 200));
			}
		}

		// Error codes other than these two show nothing.
		@Override
		public void error(int errId) {
			if(errId == ERROR_CODE_ENOUGH)
			{
				accept();
			}else if(errId == ERROR_CODE_OVER_TIMES)
			{
				Toast.makeText(ActivityArena.this, "您的豆不足,应战失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void close() {
			accept();
		}
	};

	/**
	 * Highlights the news tab and resets the player tab. The news fragment is swapped into fl_list
	 * only after initListView has created it, so before the first detail only the tab backgrounds
	 * change.
	 */
	@SuppressLint("NewApi")
	public void goArena() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			llArena.setBackground(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_selected")));
		} else {
			llArena.setBackgroundDrawable(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_selected")));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			llPlayer.setBackground(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_normal")));
		} else {
			llPlayer.setBackgroundDrawable(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_normal")));
		}
		if (areanNewsFragment!=null) {
			fragmentManager.beginTransaction().replace(Apis.getResIdNew("id", "fl_list"), areanNewsFragment,"areanNewsFragment").commit();
		}
	}

	/**
	 * Mirror of goArena for the member board fragment.
	 */
	@SuppressLint("NewApi")
	public void goPlayer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			llArena.setBackground(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_normal")));
		} else {
			llArena.setBackgroundDrawable(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_normal")));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			llPlayer.setBackground(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_selected")));
		} else {
			llPlayer.setBackgroundDrawable(getResources().getDrawable(Apis.getResIdNew("drawable", "z_tab_selected")));
		}
		if (areanPlayFragment!=null) {
			fragmentManager.beginTransaction().replace(Apis.getResIdNew("id", "fl_list"), areanPlayFragment,"areanPlayFragment").commit();
		}
	}

	/**
	 * goback sets the result before the default back handling finishes the activity, so the caller
	 * receives it.
	 */
	@Override
	public void onBackPressed() {
		goback();
		super.onBackPressed();
	}

	
	/**
	 * Runs when a detail load fails and replaces whichever list fragment holds fl_list with the
	 * retry fragment. That fragment is reused by tag, or created with a refresh that runs
	 * getzhanbao again.
	 */
	private void showReloadFragment() {
		areanNetMissFragment = (AreanNetMissFragment)fragmentManager.findFragmentByTag("areanNetMissFragment");
		if (areanNetMissFragment==null) {
			areanNetMissFragment = new AreanNetMissFragment();
			areanNetMissFragment.setCallBack(new AreanNetMissFragment.CallBack() {
				
				@Override
				public void refresh() {
				   LogUtil.Verbose("tag", "showReloadFragment getzhanbao");
					getzhanbao();
				}
			});
		}
		fragmentManager.beginTransaction().replace(Apis.getResIdNew("id", "fl_list"), areanNetMissFragment,"areanNetMissFragment").commit();
	}

	/**
	 * Hides a dialog the consumption flow may have left open; AcceptArean then shows it again for
	 * its own request.
	 */
	public void accept() {
		if (loadingDialog!=null && loadingDialog.isShow()) {
			loadingDialog.hide();
		}
		new AcceptArean().execute();
	}

	/**
	 * Sends the accept request for battleID on a worker thread and applies the reply on the main
	 * thread.
	 */
	private class AcceptArean extends
			AsyncTask<Void, Void, ZhanBaoDetailInfo> {

		@Override
		protected void onPreExecute() {
			if (loadingDialog!=null) {
				loadingDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ZhanBaoDetailInfo doInBackground(Void... params) {

			return NetWorkTools.getInstance()
					.acceptChallenge(battleID);
		}

		@Override
		protected void onPostExecute(ZhanBaoDetailInfo result) {
			if (loadingDialog.isShow()) {
				loadingDialog.hide();
			}
			if (result != null) {
				// Status "0" switches the page to the applied state in place and drops the local
				// bean count by 200, as handlerDisplay does. Status "1" maps the server message to
				// a toast by exact match with the English constants. A null result or any other
				// status falls through to the network toast.
				if (result.getSt().equals("0")) {
					// isApply is set before loadZhanBaoData so the refreshed board sorts by score
					// and the hint takes its accepted branch.
					isApply = "1";
					list_bt_tv.setText("继续游戏");
					loadZhanBaoData(result);
					try {
						Apis.userInfo.setBean(String.valueOf(Integer.parseInt(Apis.userInfo.getBean()) - 200));
					} catch (Exception e) {
					}
					return;
				} else if ("1".equals(result.getSt())) {
					String text = result.getMsgInfo();
					String toastText = "应战失败，请重试..";
					if (!StringUtil.isEmpty(text)) {
						if (text.equals(NOT_ENOUGH_DOU)) {
							toastText = "豆豆不足...应战失败";
						}else if(text.equals(ActivityArena.GAME_ALREADY_OVER)){
							toastText = "擂台已结束...";
						}else if(text.equals(ActivityArena.GAME_MAX)){
							toastText = "应战失败，超过每天最大应战次数！";
						}
						Toast.makeText(ActivityArena.this, toastText, Toast.LENGTH_SHORT).show();
						return;
					}else{
						Toast.makeText(ActivityArena.this, toastText, Toast.LENGTH_SHORT).show();
					}
					return;
				}
			}
			Toast.makeText(getApplicationContext(), "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_LONG).show();
			
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Each call runs a new GetZhanBao. On the first start zbdetailInfo is still null, so only
	 * onResume calls it, and later returns leave the call to onStart.
	 */
	public void getzhanbao() {
		new GetZhanBao().execute();
	}
	
	/**
	 * Requests the detail only until one has been loaded from cache or network; the page-start
	 * statistic is sent on every resume.
	 */
	@Override
	protected void onResume() {
			if(zbdetailInfo==null)
			{
				getzhanbao();
				LogUtil.Verbose("tag", "onResume getzhanbao");
			}
		super.onResume();
		statisticStartPage("smzj", "ActivityArena","battleID="+battleID,"擂台详细页");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Back from another screen, a running arena's detail is asked for again: onStop stopped the
		// countdown, and the detail's remaining time restarts it.
		if (zbdetailInfo != null && !"1".equals(zbdetailInfo.getIsOver())) {
			getzhanbao();
		}
	}
	
	/**
	 * For a battle from itemInfo that is not over, saves it with newstotal set to the current news
	 * count. When queryBattleid is true a row is inserted; when it is false, rows for this battle
	 * id are deleted and it is inserted again. A null mPkInfo or a non-numeric isover skips all
	 * this, and every exception is swallowed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
        	if (mPkInfo!=null && (Integer.parseInt(mPkInfo.getIsover()) !=1)) {
        		DBHelper dbHelper = DBHelper.getInstance(this);
        		boolean isAdd = dbHelper.queryBattleid(battleID);
        		int newstotal = userNews.size();
				mPkInfo.setNewstotal(newstotal+ "");
        		if (isAdd) {
        			dbHelper.insertNewsPkZhanyou(mPkInfo);
				}else {
					String[] battle = new String[]{mPkInfo.getBattleid()};
					try {
						dbHelper.deletePkZhanyou(battle);
						dbHelper.insertNewsPkZhanyou(mPkInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void handlerDisplay(BaseInfo baseInfo) {
	    		// "901173" is the detail asked for when the countdown ends. For "901174" success
	    		// drops the local bean count by the same 200 used for the prize estimate. An
	    		// unparsable count is left unchanged.
	    		if (baseInfo != null && baseInfo.getRequestKey().equals("901173")) {
	    			// loadZhanBaoData ignores a reply whose st is empty or "1", so a failed
	    			// refresh keeps the last detail on screen.
	    			loadZhanBaoData(baseInfo);
	    		}
	    		if (baseInfo != null && baseInfo.getRequestKey().equals("901174")) {
	    				if ("0".equals(baseInfo.getSt())) {
	    					list_bt_tv.setText("开始游戏");
	    					Toast.makeText(ActivityArena.this, "应战成功,开始游戏吧!", Toast.LENGTH_SHORT).show();
	    					isApply = "1";
	    					loadZhanBaoData(baseInfo);
	    					try {
							Apis.userInfo.setBean(String.valueOf(Integer
									.parseInt(Apis.userInfo.getBean()) - 200));
	    					} catch (Exception e) {
	    					}
	    				}else if("1".equals(baseInfo.getSt())) {
	    					String text = baseInfo.getMsgInfo();
	    					String toastText = "应战失败，请重试..";
	    					if (!StringUtil.isEmpty(text)) {
	    						if (text.equals(NOT_ENOUGH_DOU)) {
	    							toastText = "豆豆不足...应战失败";
	    						}else if(text.equals(ActivityArena.GAME_ALREADY_OVER)){
	    							toastText = "擂台已结束...";
	    						}else if(text.equals(ActivityArena.GAME_MAX)){
	    							toastText = "应战失败，超过每天最大应战次数！";
	    						}
	    						Toast.makeText(ActivityArena.this, toastText, Toast.LENGTH_SHORT).show();
	    						return;
	    					}else{
	    						Toast.makeText(ActivityArena.this, toastText, Toast.LENGTH_SHORT).show();
	    					}
	    				}
	    		}
	
	}
	
	/**
	 * Orders members by join time ascending, parsed as yyyy-MM-dd HH:mm:ss. An empty or unparsable
	 * time counts as earliest, and two such members compare equal.
	 */
	private void sortDate(){
		Collections.sort(pkMembers, new Comparator<PKMember>() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			@Override
			public int compare(PKMember lhs, PKMember rhs) {
				Date date1 = getDate(lhs);
				Date date2 = getDate(rhs);
				if (date1 == null && date2 == null) {
					return 0;
				}
				if (date1 == null) {
					return -1;
				}
				if (date2 == null) {
					return 1;
				}
				return date1.compareTo(date2);
			}
			private Date getDate(PKMember member){
				if (!TextUtils.isEmpty(member.getTime())) {
					try {
						return sdf.parse(member.getTime());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
	}
	/**
	 * Orders members by score descending, taking an empty or unparsable score as -1 so it ends
	 * last; Collections.sort is stable, so equal scores keep their order. Ranks 1 to n are then
	 * set in that order, and the member with the user's nickname moves to the front keeping its
	 * rank. For example, A 120, user 90 and B 80 get ranks 1, 2 and 3 and the order user, A, B.
	 * With duplicate nicknames the last match is moved.
	 */
	private void sortScore(){
		//降序
		Collections.sort(pkMembers, new Comparator<PKMember>() {
			@Override
			public int compare(PKMember lhs, PKMember rhs) {
				int i = getScore(lhs);
				int j = getScore(rhs);
				return i == j ? 0 : i > j ? -1 : 1;
			}
			private int getScore(PKMember member){
				if (!TextUtils.isEmpty(member.getScore())) {
					try {
						return Integer.valueOf(member.getScore());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}return -1;
			}
		});
		  PKMember selfPkMember = null;
		  for (int i = 0; i < pkMembers.size(); i++) {
				PKMember pkMember = pkMembers.get(i);
				pkMember.setRank(i + 1);
				if (pkMember.getNickName().equals(
						Apis.userInfo.getNickName())) {
					selfPkMember = pkMember;
				}
			}
		  
		  if (selfPkMember != null) {
			  pkMembers.remove(selfPkMember);
			  pkMembers.add(0, selfPkMember);
		}
	}
	/**
	 * Join-time order before accepting, score ranking after.
	 */
	private void sort(){
		if(!isApply.equals("1"))
			sortDate();
		else
			sortScore();
	}
	
	/**
	 * Rebuilds both lists from zbdetailInfo only when it has a news list; members are copied
	 * alongside, and their count replaces the player number. On the first load each adapter and
	 * its fragment are created and both replaces are committed to fl_list in turn, so the member
	 * board ends up shown. Later loads only call dateChanged on the existing fragments, and both
	 * adapters get the current isApply at the end.
	 */
	@SuppressLint("NewApi")
	private void initListView() {
		userNews.clear();
		pkMembers.clear();
		if (zbdetailInfo!=null && zbdetailInfo.getAllNews() != null) {
			userNews.addAll(zbdetailInfo.getAllNews());
			pkMembers.addAll(zbdetailInfo.getMembers());
			playernmTextView.setText(zbdetailInfo.getMembers().size()+"");
			sort();
			System.out.println("pkMembers in activity:" + pkMembers.toString());
			if (newsAdapter == null) {
				newsAdapter = new ArenaStatusAdapter(ActivityArena.this,
						userNews);
				areanNewsFragment = (AreanPlayFragment)fragmentManager.findFragmentByTag("areanNewsFragment");
				if (areanNewsFragment == null) {
					areanNewsFragment = AreanPlayFragment.getInstance(newsAdapter);
					newsAdapter.setIsApply(isApply);
					fragmentManager.beginTransaction().replace(Apis.getResIdNew("id", "fl_list"), areanNewsFragment,"areanNewsFragment").commit();
				}
			} else {
				areanNewsFragment.dateChanged(newsAdapter);
			}
			if (memberAdapter == null) {
				memberAdapter = new ArenaBoardAdapter(
						ActivityArena.this, pkMembers, isApply);
				memberAdapter.setIsApply(isApply);
				memberAdapter.setIsOver(isOver);
				areanPlayFragment = (AreanPlayFragment)fragmentManager.findFragmentByTag("areanPlayFragment");
				if (areanPlayFragment == null) {
					areanPlayFragment = AreanPlayFragment.getInstance(memberAdapter);
					fragmentManager.beginTransaction().replace(Apis.getResIdNew("id", "fl_list"), areanPlayFragment,"areanPlayFragment").commit();
				}
			}else {
				areanPlayFragment.dateChanged(memberAdapter);
			}
			newsAdapter.setIsApply(isApply);
			memberAdapter.setIsApply(isApply);
			
			
		}
	}

	private void showDailogforWiner(){
		
	}
	/**
	 * 加载擂台详情数据
	 */
	private void loadZhanBaoData(BaseInfo baseInfo) {
		// The cast needs a ZhanBaoDetailInfo. Any exception, including one from setRemmandText, is
		// only printed and can leave the page partly updated.
		try {
			if (!TextUtils.isEmpty(baseInfo.getSt())
					&& !"1".equals(baseInfo.getSt())) {
				zbdetailInfo = ((ZhanBaoDetailInfo) baseInfo);
				// The server award replaces the per-player estimate drawn in initView, at a
				// smaller digit size.
				NumberToPhotoView.AddPhotoToView(this, llShowCoinNum, zbdetailInfo.getAward(), NumberToPhotoView.NUMBER_STYLE_WHITE, 20, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
				if (!TextUtils.isEmpty(zbdetailInfo.getOwnerName())) {
					areanTitleTextView.setText(zbdetailInfo.getOwnerName() + "的擂台");
				}
				if (!TextUtils.isEmpty(zbdetailInfo.getOwnerImgUrl())) {
					imageLoader.displayImage(zbdetailInfo.getOwnerImgUrl(), ivMyIcon,options);
				}
				initListView();
				if (!TextUtils.isEmpty(zbdetailInfo.getIsOver())
						&& zbdetailInfo.getIsOver().equals("1")) {
					stopTimer();
					setViewShow(true);
					timerLinearLayout.setVisibility(View.INVISIBLE);
					areanTimestatus.setText("擂台已结束");
					if("1".equals(cRank)){
						//弹出中奖对话框
						showDailogforWiner();
					}

				} else {
					// loadTime's startTimer sets its own status text first, so the text set next
					// is the one that stays.
					loadTime(zbdetailInfo.getRemainTime());
					areanTimestatus.setText("擂台离结束还有：");
					timerLinearLayout.setVisibility(View.VISIBLE);
					if (isApply.equals("0")) {
						setRemmandText(false);
					}else {
						setRemmandText(true);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Starts the countdown from a remaining time of the form HH:mm:ss; null or "0" starts nothing,
	 * and a parse failure is only printed. Only the time-of-day fields of the parsed date are
	 * read.
	 */
	public void loadTime(String remainTime) {
		try {
			if (remainTime != null) {
				if (!remainTime.equals("0")) {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					mDate = formatter.parse(remainTime);
					
					startTimer();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any earlier Timer is cancelled first so that only one countdown runs. Each tick subtracts
	 * one second with borrowing, e.g. 01:00:00 becomes 00:59:59. At 00:00:00 it asks
	 * MobileEduService for the detail, whose reply reaches handlerDisplay, and stops. The first
	 * tick runs at once, so the display starts one second below the server time, and any exception
	 * stops the countdown.
	 */
	private void startTimer() {
		stopTimer();
		mTimer = new Timer();
		areanTimestatus.setText("擂台结束时间还有");
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					int hour = mDate.getHours();
					int minute = mDate.getMinutes();
					int second = mDate.getSeconds();
					if (second == 0) {
						second = 59;
						if (minute == 0) {
							if (hour == 0) {
								MobileEduService.getInstance().queryZhanbaoDetails(ActivityArena.this, battleID, TAG,1,pn*ps);
								stopTimer();
								second = 0;
							} else {
								hour -= 1;
								minute = 59;
							}
						} else {
							minute -= 1;
						}
					} else {
						second -= 1;
					}
					mDate.setHours(hour);
					mDate.setMinutes(minute);
					mDate.setSeconds(second);
					String hourStr,minutesStr;
					if (hour<10) {
						hourStr = "0"+hour;
					}else {
						hourStr = hour+"";
					}
					if (minute<10) {
						minutesStr = "0"+minute;
					}else {
						minutesStr = minute+"";
					}
					if (second % 2 == 0) {
						mTimerString = hourStr
								+ ":"
								+ minutesStr;
					} else {
						mTimerString = hourStr
								+ " "
								+ minutesStr;
					}
					// The tick runs on the Timer's own thread, so the text views are updated
					// through the handler on the main thread.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					stopTimer();
				}

			}
		};
		mTimer.schedule(timerTask, 0, 1000);
	}


	/**
	 * A cancelled Timer cannot be scheduled again, which is why startTimer always creates a new
	 * one; cancelling twice has no further effect.
	 */
	private void stopTimer() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onStop() {
		// Stops the countdown while the page is not visible. onStart loads the detail again, whose
		// loadTime restarts it.
		stopTimer();
		super.onStop();
	}
	
	 /**
	  * Created on the main thread along with the activity, so its messages run there. Each message
	  * with what 0 redraws hours, minutes and seconds as two digits, e.g. 7 as "07".
	  */
	 Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				
				int hour = mDate.getHours();
				int minute = mDate.getMinutes();
				int second = mDate.getSeconds();
				
				if (hour<10) {
					areanTimertvHour.setText("0"+hour);
				}else {
					areanTimertvHour.setText(""+hour);
				}
				if (minute<10) {
					areanTimertvMin.setText("0"+minute);
				}else {
					areanTimertvMin.setText(""+minute);
				}
				if (second<10) {
					areanTimertvsec.setText("0"+second);
				}else {
					areanTimertvsec.setText(""+second);
				}
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * onPreExecute runs on the main thread and builds the same detail request to find its cache
	 * key. When cached content parses, it is shown at once without the loading dialog; otherwise
	 * the dialog shows. A network reply with st "0" then replaces it, and any other reply, or
	 * none, brings up the retry fragment even over cached data.
	 */
	private class GetZhanBao extends
	AsyncTask<Void, Void, ZhanBaoDetailInfo> {

		@Override
		protected void onPreExecute() {
			LogUtil.Verbose("tag", "-------onPreExecute-------------");
			RequestInfo requestInfo = RequestManage.getLeiTaiDetail(battleID, pn, ps);
			CacheManager cacheManager = CacheManager.getInstance(Apis.cpContext);
			CachePO cachePO = cacheManager.getCacheInDB(requestInfo.getCacheKey());
			ZhanBaoDetailInfo zhanBaoDetailInfo = null;
			if (!TextUtils.isEmpty(cachePO.getContent()))
			{
				try {
					zhanBaoDetailInfo = NetWorkToolsXmlParsers.getZhanBaoDetailInfo(new HttpGetPush().getInputStream(
							cachePO.getContent()));
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			if (zhanBaoDetailInfo!= null) {
				loadZhanBaoData(zhanBaoDetailInfo);
			}else 
				if(loadingDialog!=null){
				loadingDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ZhanBaoDetailInfo doInBackground(Void... params) {
			LogUtil.Verbose("tag", "-------doInBackground-------------");
			return NetWorkTools.getInstance()
					.queryZhanbaoDetails(battleID,pn,ps);
		}

		@Override
		protected void onPostExecute(ZhanBaoDetailInfo result) {
			if (loadingDialog!=null &&loadingDialog.isShow()) {
				loadingDialog.hide();
			}
			LogUtil.Verbose("tag", "---------------------");
			if (result != null && result.getSt().equals("0")) {
				loadZhanBaoData(result);
				return;
			}else{
				showReloadFragment();
			}
			
			super.onPostExecute(result);
		}

	}

}

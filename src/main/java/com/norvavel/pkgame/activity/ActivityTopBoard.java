/*
 * Shows two leaderboards, a score ranking and a level ranking, in two ListViews switched by two
 * tab TextViews. onResume shows the user's avatar and nickname and selects the score tab.
 * updateCheck swaps list visibility and tab backgrounds, and starts a loading AsyncTask only when
 * that tab's list is still empty. Each task first parses cached XML from CacheManager on the UI
 * thread in onPreExecute and shows it at once; the loading dialog appears only when nothing usable
 * was cached. Fresh data is then fetched in doInBackground and shown in onPostExecute. The tasks
 * share state with the activity through showList, mGuankaList and mBaseInfo, and every view and
 * drawable is looked up by name through Apis.getResIdNew.
 */
package com.norvavel.pkgame.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.adapter.TopPlayerAdapter;
import com.norvavel.pkgame.cache.CacheManager;
import com.norvavel.pkgame.cache.CachePO;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.network.NetWorkToolsXmlParsers;
import com.norvavel.pkgame.network.RequestInfo;
import com.norvavel.pkgame.network.RequestManage;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.TopBoardListInfo;
import com.norvavel.pkgame.service.vo.UserInfo;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行板 Activity
 */
public class ActivityTopBoard extends BaseActivity {
	/**
	 * Last score board accepted for display; set from the cache in getTopBoardData and by
	 * initTopBoard.
	 */
	private TopBoardListInfo mBaseInfo;
	private ListView player_rank_game;
	private ListView player_level_game;
	private TextView tvRank;
	private TextView tvlevel;
	private ImageView imageGame;
	private TextView name;
	private TextView tvTopBroad;
	private List<UserInfo> mGuankaList; // 关卡榜单
	/**
	 * Starts as an empty list so the first updateCheck(0) triggers a load; initTopBoard replaces
	 * it with the server's list.
	 */
	private List<UserInfo> showList = new ArrayList<UserInfo>();
	/**
	 * Selected tab: 0 is the score ranking and 1 is the level ranking.
	 */
	private int position = 0;
	/**
	 * Both sizes are read in onCreate before initView, which uses screenHeight to size the avatar.
	 */
	private int screenWidth;
	private int screenHeight;

	private String from;

	/**
	 * Passed to TopPlayerAdapter so it knows which ranking kind it is rendering.
	 */
	public static final String TYPE_RANK = "type_rank";// 得分排行类型
	public static final String TYPE_LEVEL = "type_level";// 关卡排行类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Apis.getResIdNew("layout", "activity_top_board"));
		// friend_moren is used while loading, for an empty URL and on failure. Images are cached
		// in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 bytes of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(
						Apis.getResIdNew("drawable", "friend_moren"))
				.showImageForEmptyUri(
						Apis.getResIdNew("drawable", "friend_moren"))
				.showImageOnFail(
						Apis.getResIdNew("drawable", "friend_moren"))
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Must run before initView, because the avatar size is derived from screenHeight there.
		screenWidth = Apis.getScreenWidth();
		screenHeight = Apis.getScreenHeight();
		initView();
		addListener();
		topbroadset();
		BaseActivity.addActivityFromList(this);

	}

	/**
	 * The switch text and all three bar layouts start GONE. Because the switch itself is hidden,
	 * its listener can only run after something makes it visible.
	 */
	private void topbroadset() {
		final RelativeLayout rl_background=(RelativeLayout) findViewById(Apis
				.getResIdNew("id", "rl_backbroud"));
		final RelativeLayout top_bar_yuan=(RelativeLayout) findViewById(Apis
				.getResIdNew("id", "top_bar_yuan"));
		final RelativeLayout top_bar_now=(RelativeLayout) findViewById(Apis
				.getResIdNew("id", "top_bar_now"));
		final TextView swichtv=(TextView) findViewById(Apis.getResIdNew("id",
				"tv_swichtop"));
		swichtv.setVisibility(View.GONE);
		rl_background.setVisibility(View.GONE);
		top_bar_yuan.setVisibility(View.GONE);
		top_bar_now.setVisibility(View.GONE);
		swichtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切换顶部栏样式
				if(rl_background.getVisibility()==View.GONE){
					rl_background.setVisibility(View.VISIBLE);
					top_bar_yuan.setVisibility(View.VISIBLE);
					top_bar_now.setVisibility(View.GONE);
				}else{
					rl_background.setVisibility(View.GONE);
					top_bar_yuan.setVisibility(View.GONE);
					top_bar_now.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void addListener() {

	}

	public void initView() {
		player_rank_game = (ListView) findViewById(Apis.getResIdNew("id",
				"listView_game"));
		player_level_game = (ListView) findViewById(Apis.getResIdNew("id",
				"listView_level_game"));
		tvRank = (TextView) findViewById(Apis.getResIdNew("id",
				"tv_check_rank"));
		tvlevel = (TextView) findViewById(Apis.getResIdNew("id",
				"tv_check_level"));
		imageGame = (ImageView) findViewById(Apis.getResIdNew("id",
				"game_imageview"));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageGame.getLayoutParams();
		// Square avatar scaled from a 720 px reference height with integer division: a 720 px
		// screen gives 146, and a 1080 px screen gives 1080*146/720 = 219.
		int gameHW = screenHeight * 146 / 720;
		lp.height = gameHW;
		lp.width = gameHW;
		imageGame.setLayoutParams(lp);
		name = (TextView) findViewById(Apis.getResIdNew("id", "tv_name"));
		tvTopBroad = (TextView) findViewById(Apis.getResIdNew("id",
				"tv_topbroad_month"));
		tvRank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the tab in the field, then passes it on; updateCheck's parameter shadows
				// this field.
				position = 0;
				updateCheck(position);
				statisticEvent("smzj", "fenShuPaiHangClick","", "排行点击-综合分数版");
			}
		});

		tvlevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				position = 1;
				updateCheck(position);
				statisticEvent("smzj", "guanKaPaiHangClick","", "排行点击-关卡排行榜");
			}
		});

	}

	@Override
	protected void onResume() {
		// The avatar and name are only overwritten when non-empty, so earlier values stay on
		// screen otherwise.
		if (!TextUtils.isEmpty(Apis.userInfo.getImgUrl())) {
			imageLoader.displayImage(Apis.userInfo.getImgUrl(), imageGame,
					options);
		}
		if (!TextUtils.isEmpty(Apis.userInfo.getNickName())) {
			name.setText(Apis.userInfo.getNickName());
		}
		// Every resume selects the score tab, whatever position holds. The board is refetched only
		// if showList is still empty.
		updateCheck(0);
		statisticStartPage("smzj", "ActivityTopBoard", "","排行榜页面");
		super.onResume();
	}

	private void initTopBoard(TopBoardListInfo result) {
		// Accepts only a result whose status is "0". A null or failed result leaves whatever the
		// cache already put on screen.
		if (result == null || TextUtils.isEmpty(result.getSt())
				|| !result.getSt().equals("0"))
			return;
		mBaseInfo = result;
		if (!TextUtils.isEmpty(Apis.userInfo.getNickName())) {
			name.setText(Apis.userInfo.getNickName());
		}
		String topName = result.getTopName();
		if (!StringUtil.isEmpty(topName)) {
			tvTopBroad.setText(topName);
		}
		String imageUrl = Apis.userInfo.getImgUrl();
		// The URL is not checked here; an empty one shows the friend_moren placeholder set in
		// options.
		imageLoader.displayImage(imageUrl, imageGame, options);
		// Once this list is non-empty, later updateCheck(0) calls skip the network load.
		showList = result.getTopBoardlist();

		// A new adapter is built on every accepted result, both from the cache and from the
		// network, replacing the previous one.
		TopPlayerAdapter adapter = new TopPlayerAdapter(getBaseContext(),
				showList, TYPE_RANK);
		player_rank_game.setAdapter(adapter);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void handlerDisplay(BaseInfo baseInfo) {
		if (baseInfo == null)
			return;
		if (baseInfo.getRequestKey().equals("903000")) {

		}
	}

	/**
	 * Both branches set one list VISIBLE and the other GONE, and give btn_check_down to the
	 * selected tab and btn_check_up to the other.
	 */
	private void updateCheck(int position) {
		if (position == 0) {
			player_rank_game.setVisibility(View.VISIBLE);
			player_level_game.setVisibility(View.GONE);
			tvRank.setBackgroundResource(Apis.getResIdNew("drawable",
					"btn_check_down"));
			tvlevel.setBackgroundResource(Apis.getResIdNew("drawable",
					"btn_check_up"));
			// The fetch runs only when the list is empty, so switching back to a loaded tab reuses
			// its data without a request.
			if (showList == null || showList.size() == 0) {
				new getTopBoardData().execute();
			}
		} else {
			player_rank_game.setVisibility(View.GONE);
			player_level_game.setVisibility(View.VISIBLE);
			tvRank.setBackgroundResource(Apis.getResIdNew("drawable",
					"btn_check_up"));
			tvlevel.setBackgroundResource(Apis.getResIdNew("drawable",
					"btn_check_down"));
			if (mGuankaList == null || mGuankaList.size() == 0) {
				new GetGuanKaData().execute();
			}
		}
	}

	/**
	 * Loads the level board: shows the cached copy first, then replaces it with the network
	 * result.
	 */
	class GetGuanKaData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			RequestInfo requestInfo = RequestManage.getGuanKaTopBoard();
			CacheManager cacheManager = CacheManager.getInstance(Apis.cpContext);
			// The cache is looked up by the key of the same request definition the network call
			// uses, so it holds the last stored response for this board.
			CachePO cachePO = cacheManager.getCacheInDB(requestInfo
					.getCacheKey());
			TopBoardListInfo topBoardListInfo = null;
			if (!TextUtils.isEmpty(cachePO.getContent())) {
				try {
					LogUtil.Verbose("tag", "newinfo cache not null");
					// The cached text is turned back into a stream and parsed like a live
					// response. A parse error is printed and falls through to showing the loading
					// dialog.
					topBoardListInfo = NetWorkToolsXmlParsers.getGuanKaInfo(new HttpGetPush()
							.getInputStream(cachePO.getContent()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Showing cached data right away avoids the dialog; the network refresh still runs
			// afterwards.
			if (topBoardListInfo != null) {
				mGuankaList = topBoardListInfo.getTopBoardlist();

				TopPlayerAdapter adapter = new TopPlayerAdapter(
						getBaseContext(), mGuankaList, TYPE_LEVEL);
				player_level_game.setAdapter(adapter);
			} else {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Any exception is caught, including the one raised if the call returns null, so
				// mGuankaList keeps the cached list or stays null.
				TopBoardListInfo topBoardListInfo = NetWorkTools.getInstance()
						.getGuanKaTopBoard();
				mGuankaList = topBoardListInfo.getTopBoardlist();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is hidden unconditionally, whether or not it was shown in onPreExecute.
			if (loadingDialog != null) {
				loadingDialog.hide();
			}
			// The adapter is rebuilt even when the list is still the cached one.
			if (mGuankaList != null) {
				TopPlayerAdapter adapter = new TopPlayerAdapter(
						getBaseContext(), mGuankaList, TYPE_LEVEL);
				player_level_game.setAdapter(adapter);

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the score board with the same cache-first flow, but returns the network result to
	 * onPostExecute instead of writing a field.
	 */
	class getTopBoardData extends AsyncTask<Void, Void, TopBoardListInfo> {
		@Override
		protected void onPreExecute() {
			RequestInfo requestInfo = RequestManage.getTopBoard();
			CacheManager cacheManager = CacheManager.getInstance(Apis.cpContext);
			CachePO cachePO = cacheManager.getCacheInDB(requestInfo
					.getCacheKey());
			if (!TextUtils.isEmpty(cachePO.getContent())) {
				try {
					LogUtil.Verbose("tag", "newinfo cache not null");
					mBaseInfo = NetWorkToolsXmlParsers.getTopBoard(new HttpGetPush()
							.getInputStream(cachePO.getContent()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// mBaseInfo may also be left over from an earlier load, in which case that board is
			// shown again without the dialog.
			if (mBaseInfo != null) {
				initTopBoard(mBaseInfo);
			} else {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected TopBoardListInfo doInBackground(Void... arg0) {
			// The result goes to onPostExecute, where initTopBoard drops null or non-"0" results.
			return NetWorkTools.getInstance()
					.queryTopBoard();
		}

		@Override
		protected void onPostExecute(TopBoardListInfo result) {
			initTopBoard(result);

			// Hides the dialog only if it is currently showing.
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.hide();
			}
			super.onPostExecute(result);
		}
	}

}

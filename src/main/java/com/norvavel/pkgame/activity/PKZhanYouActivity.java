/*
 * Shows the user's friends as a paged list inside a pull-to-refresh fragment. Pages are sized from
 * the screen: NUMS friend cells per page, with yzPageNums counting how many pages are shown. Every
 * load goes through getfreid, which starts a GetFriendList task. Loads that are not pulls first
 * draw the cached reply for the same request and then the network reply. onLoadZhanyouList then
 * replaces or extends mPkZhanYouItemInfo, depending on the two pull flags that the fragment's
 * listener sets just before the call. The list is loaded on resume only when it is empty, and it
 * is also reloaded by BaseActivity's auto refresh.
 */
package com.norvavel.pkgame.activity;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.fragement.PullToRefreshFragment;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.adapter.PKZhanYouAdapter;
import com.norvavel.pkgame.cache.CacheManager;
import com.norvavel.pkgame.cache.CachePO;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.network.NetWorkToolsXmlParsers;
import com.norvavel.pkgame.network.RequestInfo;
import com.norvavel.pkgame.network.RequestManage;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.PKZhanYouInfo;
import com.norvavel.pkgame.service.vo.PKZhanYouItemInfo;
import com.norvavel.pkgame.util.AsyncImageLoader;
import com.norvavel.pkgame.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PKZhanYouActivity extends BaseActivity  {

	private RelativeLayout rlYz;

	public TextView tvNotice;


	// 数据集合
	private List<PKZhanYouItemInfo> mPkZhanYouItemInfo = new ArrayList<PKZhanYouItemInfo>();

	private boolean isPullToFresh = false; // 下拉刷新
	private boolean isPullToMore = false; // 加载更多

	private int yzPageNums = 1;
	private int NUMS = 0; // 每页数据
	private int requestCodeForFriendInfo = 1;

	private int pn = 1; // 当前页
	private int ps = 0; // 每页条数
	
	private String isHasMsg;
	private PKZhanYouAdapter pkZhanYouAdapter;
	private PullToRefreshFragment pullToRefreshFragment;
	private FragmentManager fragmentManager;
	private FrameLayout listFrameLayout;

	private int screenWidth;
	private int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Apis.getResIdNew("layout", "pk_group_activity_blue"));
		findView();
		// initList reads this manager, so it has to be set before initList runs.
		fragmentManager = getFragmentManager();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(
				Apis.getResIdNew("drawable", "friend_moren"))
				.showImageForEmptyUri(
						Apis.getResIdNew("drawable", "friend_moren"))
						.showImageOnFail(
								Apis.getResIdNew("drawable", "friend_moren"))
								.cacheInMemory(true).cacheOnDisc(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		screenWidth = Apis.getScreenWidth();
		screenHeight = Apis.getScreenHeight();
		int pic = AsyncImageLoader.getPixels(this, 60);
		// For example, with 60 mapping to 180 px, 125 to 375 and 150 to 450, a 1080x1920 screen
		// gives (1080-375)/180 = 3 columns and (1920-450)/180 = 8 rows, so NUMS is 24.
		int widthNum = (screenWidth - AsyncImageLoader.getPixels(this, 125)) / pic;
		int heightNum = (screenHeight - AsyncImageLoader.getPixels(this, 150)) / pic;
		LogUtil.Verbose("tag", "widthNum:" + widthNum + "..heightNum:" + heightNum);
		NUMS = widthNum * heightNum;
		// The first request asks for exactly one screen of cells.
		ps = NUMS;
		LogUtil.Verbose("tag", "onCreate NUMS:" +NUMS + "..ps:" + ps);
		
		// Read before initList, because the adapter is built with this value.
		isHasMsg = this.getIntent().getStringExtra("isHasMsg");
		initList();
		startAutoRefresh();
		addActivityFromList(this);		
	}

	private void findView() {
		rlYz = (RelativeLayout) findViewById(Apis.getResIdNew("id", "layoutYz"));
		tvNotice = (TextView) findViewById(Apis.getResIdNew("id", "tv_notice"));
		

		listFrameLayout = (FrameLayout) findViewById(Apis.getResIdNew("id",
				"list_fl"));
		tvNotice.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				getfreid();
			}
		});
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void getAutoRefreshData() {
		// Auto refresh reloads every page shown so far in one request from page 1, as pull-down does.
		pn = 1;
		ps = yzPageNums * NUMS;
		LogUtil.Verbose("tag", "getAutoRefreshData NUMS:" +NUMS + "..ps:" + ps);
		// This runs on BaseActivity's background task; the load and its views belong to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				getfreid();
			}
		});
		super.getAutoRefreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while nothing is shown, so coming back to the activity keeps the list it
		// already had.
		if(mPkZhanYouItemInfo.size()==0)
		loadData(new OnLoginCallBack() {

			@Override
			public void loginFinish(boolean isLogin) {
				if (isLogin) {
					getfreid();
				} else {
					Toast.makeText(PKZhanYouActivity.this,
							"你的网络好像有点问题，过一会再试试！", Toast.LENGTH_SHORT).show();
				}

			}

		});
		
		this.statisticStartPage("smzj", "PKZhanYouActivity", "", "战友界面");
	}

	/**
	 * Every call starts a new task that keeps pn and ps as they are at the call.
	 */
	private void getfreid() {
		// Hides a dialog left open by an earlier load; the new task's onPreExecute may show it
		// again.
		if (loadingDialog != null && loadingDialog.isShow()) {
			loadingDialog.hide();
		}
		new GetFriendList().execute();
	}

	@Override
	public void handlerDisplay(BaseInfo baseInfo) {

	}
	
	private class GetFriendList extends AsyncTask<Void, Void, PKZhanYouInfo> {
		/**
		 * Copied when the task is built, because the pull-up listener changes yzPageNums again
		 * right after calling getfreid.
		 */
		private final int pn = PKZhanYouActivity.this.pn, ps = PKZhanYouActivity.this.ps;

		@Override
		protected void onPreExecute() {
			// A load that is not a pull draws the cached reply for the same page and size at once.
			// The dialog appears only when there is no readable cache.
			if (!isPullToFresh) {
				RequestInfo requestInfo = RequestManage
						.getFriendsListInfo(pn, ps);
				LogUtil.Verbose("tag", "onPreExecute NUMS:" +NUMS + "..ps:" + ps);
				CacheManager cacheManager = CacheManager
						.getInstance(Apis.cpContext);
				CachePO cachePO = cacheManager.getCacheInDB(requestInfo
						.getCacheKey());
				PKZhanYouInfo pKZhanYouInfo = null;
				if (!TextUtils.isEmpty(cachePO.getContent())) {
					try {
						pKZhanYouInfo = NetWorkToolsXmlParsers.getPKZhanYouInfo(new HttpGetPush().getInputStream(cachePO.getContent()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pKZhanYouInfo != null) {
					// Drawing the cache also clears both pull flags, so the network reply that
					// follows is handled the same way.
					onLoadZhanyouList(pKZhanYouInfo);
				} else {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
				}
			} else {
				if (!isPullToFresh) {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
				}
			}
			super.onPreExecute();
		}

		@Override
		protected PKZhanYouInfo doInBackground(Void... params) {

			return NetWorkTools.getInstance().getFriendsListInfo(pn, ps);
		}

		@Override
		protected void onPostExecute(PKZhanYouInfo result) {
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.hide();
			}
			// Only st "0" updates the list. Any other result ends the pull and clears its flags, so
			// the next load does not take itself for a pull.
			if (result != null && result.getSt().equals("0")) {
				onLoadZhanyouList(result);
			} else {
				isPullToMore = false;
				isPullToFresh = false;
				// Redraws the adapter so that the fragment can end its refresh even though the
				// data did not change.
				pullToRefreshFragment.adaperChanged(pkZhanYouAdapter);
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Ignores a reply whose item list is null. Even then, it updates the notice and clears the
	 * flags.
	 */
	private void onLoadZhanyouList(PKZhanYouInfo result) {
		if (result.getPkZhanYouItemInfo() != null) {
			// Pull-down asks for every shown page starting from page 1, so its reply replaces the
			// list as a whole.
			if (isPullToFresh && !isPullToMore) {
				mPkZhanYouItemInfo.clear();
				mPkZhanYouItemInfo.addAll(result.getPkZhanYouItemInfo());
				LogUtil.Verbose("tag", "tag:" + result.getPkZhanYouItemInfo());
				LogUtil.Verbose("ps", "yzPageNums:" + yzPageNums);
			} else if (isPullToMore) {
				// An empty next page leaves the list as it is and shows a toast.
				if (result.getPkZhanYouItemInfo().size() == 0) {
					Toast.makeText(this, "亲，没有更多了！", Toast.LENGTH_LONG).show();
				} else {
					mPkZhanYouItemInfo.addAll(result.getPkZhanYouItemInfo());
				}
				// Only a page that had items raises the page count. For example, with 2 pages
				// shown, a filled page 3 raises the count to 3.
				if(result.getPkZhanYouItemInfo().size()>0){
					yzPageNums++;
				}
			} else {
				// A plain or cached load also replaces the list.
				mPkZhanYouItemInfo.clear();
				mPkZhanYouItemInfo.addAll(result.getPkZhanYouItemInfo());
			}


			pkZhanYouAdapter.setList(mPkZhanYouItemInfo);
			pullToRefreshFragment.adaperChanged(pkZhanYouAdapter);
		}
     
		// The notice also works as a retry button, because tapping it calls getfreid.
		if (mPkZhanYouItemInfo.size() == 0) {
			tvNotice.setVisibility(View.VISIBLE);
			tvNotice.setText("你没有好友");
		} else {
			tvNotice.setVisibility(View.INVISIBLE);
		}

		isPullToMore = false;
		isPullToFresh = false;
	}
	
	public void initList() {

		pkZhanYouAdapter = new PKZhanYouAdapter(this, isHasMsg,requestCodeForFriendInfo);

		pullToRefreshFragment = (PullToRefreshFragment) fragmentManager
				.findFragmentByTag("pullToRefreshFragment");
		// A fragment restored with the activity is reused; it gets the listener as a new one does.
		if (pullToRefreshFragment == null) {
			pullToRefreshFragment = new PullToRefreshFragment(pkZhanYouAdapter);
		}
		pullToRefreshFragment
				.setListener(new PullToRefreshFragment.ListEventListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}

					@Override
					public void onPullUpToRefresh() {
						isPullToFresh = true;
						isPullToMore = true;
						// Requests the page after the ones shown, for example pn 3 with ps 24 when
						// 2 pages are shown. The count is restored afterwards, and
						// onLoadZhanyouList raises it only when that page has items.
						yzPageNums++;
						pn = yzPageNums;
						ps = NUMS;
						LogUtil.Verbose("tag", "onPullUpToRefresh NUMS:" +NUMS + "..ps:" + ps);
						getfreid();
						yzPageNums--;
					}

					@Override
					public void onPullDownToRefresh() {
						isPullToFresh = true;
						isPullToMore = false;
						pn = 1;
						// For example, with 3 pages of 24 shown, the request is page 1 with 72
						// items, so the list shown keeps its length.
						ps = yzPageNums * NUMS;
						getfreid();
					}
				});
		// Adds the fragment only when it is not attached yet.
		if (!pullToRefreshFragment.isAdded())
		fragmentManager.beginTransaction()
				.add(Apis.getResIdNew("id", "list_fl"),
						pullToRefreshFragment, "pullToRefreshFragment")
				.commit();
	}

}

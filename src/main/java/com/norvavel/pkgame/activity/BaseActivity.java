/*
 * Base activity for the app's screens: network service calls report back through the
 * ConsumerDataListener methods, which wrap results in Messages for the handler, and the handler
 * shows or hides the loading dialog, passes data to handlerDisplay, or raises an error alert or
 * toast on the main thread. onCreate sets up the shared image loader. loadData waits for or starts
 * a login before calling an OnLoginCallBack, and onResume reruns that login check plus
 * getAutoRefreshData once more than thirty minutes have passed, if auto refresh is on. A reward
 * flow counts today's DBHelper records, asks NetWorkTools for the reward, records each success and
 * may open DialogActivity, whose result ends in OnAddDouListener.close. The registered-activity
 * list and the one-alert flag are static and shared by every instance.
 */
package com.norvavel.pkgame.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.gsm.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.dialog.LoadingDialog;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.service.ConsumerDataListener;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.DownInfo;
import com.norvavel.pkgame.service.vo.FirstLoginBaseInfo;
import com.norvavel.pkgame.sqlite.DBHelper;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.ValidateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses hook in by overriding handlerDisplay, getAutoRefreshData, handleMessageOkEvent,
 * handleDownPayFullMonth, handleAppUpdated and handleExitConfirmOkEvent. Here only handlerDisplay
 * and handleExitConfirmOkEvent do anything by default.
 */
public class BaseActivity extends FragmentActivity implements ConsumerDataListener {
	
	
	
	/**
	 * When false, showMessage(title, icon, message) shows nothing, and deguce returns false
	 * whenever the held amount is below the needed one.
	 */
	protected boolean isShowMessage = true;
	
	protected Button titleBackButton;
	protected Button titleDescButton;
	protected TextView titleTextView;
	
	/**
	 * Created in onCreate and set to null in onDestroy, so every use checks for null first.
	 */
	protected LoadingDialog loadingDialog;
	
	public static final String DATA_KEY = "BaseInfoKey";
	public static final String OK = "ok";
	/**
	 * Static and shared by all instances; entries are added only through addActivityFromList and
	 * dropped by removeActivityFromList or finishActivity.
	 */
	public static  List<Activity> runningActivitys = new ArrayList<Activity>();
	/**
	 * Codes passed to OnAddDouListener.error, from setOnConsumptionListener.
	 */
	public static final int ERROR_CODE_ENOUGH = 0;
	public static final int ERROR_CODE_OVER_TIMES = 1;
	/**
	 * Codes passed to OnAddDouListener.finish, from GetDouTask.onPostExecute.
	 */
	public static final int FINISH_CODE_SUCCESS = 0;
	public static final int FINISH_CODE_FAIL = 1;
	public static final int FINISH_CODE_LESS = 2;
	public static boolean finished = false;
	/**
	 * Holds only the latest callback given to loadData; a second call before the first login
	 * finishes replaces it, so only the newer callback is told.
	 */
	private OnLoginCallBack mLoginCallBack;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Fades an image in only the first time its URI completes loading, in any activity.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoaderConfiguration config;
	DisplayImageOptions options;
	/** 按钮点击后判断处理，防止重复点击 */
	private static boolean isErrorClicked = true;
	/** The alert this activity shows, closed with it at destroy. */
	private AlertDialog messageAlert;

	private OnAddDouListener mAddDouListener;


	/**
	 * 30 * 60 * 1000 = 1,800,000 ms. A resume triggers a refresh only when strictly more than this
	 * has passed since mLastTimeMillis.
	 */
	private int mAutoRefreashTime = 30 * 60 * 1000;// 刷新时间
	/**
	 * Set in onCreate and on each refresh, so the first auto refresh can come no sooner than
	 * thirty minutes after the activity is created.
	 */
	private long mLastTimeMillis = 0;

	/**
	 * Off by default; startAutoRefresh and stopAutoRefresh switch it, and isNeedAutoRefreash reads
	 * it on resume.
	 */
	private boolean isAutoRefreash;
	
	public static final String ITEM_TYPE_MYTOOLS = "mytools";
	public static final String ITEM_TYPE_WAP = "wap";
	public static final String ITEM_TYPE_CATEGORY = "cat";
	public static final String ITEM_TYPE_COURSEWARE = "courseware";
	public static final String ITEM_TYPE_COURSE = "course";
	public static final String ITEM_TYPE_WAPINT = "wapint";
	public static final String ITEM_TYPE_MYACCOUNT = "myaccount";
	
	
	public static final String ITEM_TYPE_MYCOURSE = "mycourse";
	public static final String ITEM_TYPE_VIP = "vip";
	public static final String ITEM_TYPE_TOVIP = "tovip";
	
	/**
	 * onOptionsItemSelected acts on MENU_RECOMMEND, MENU_ABOUT and MENU_UPDATED; every other id
	 * falls through and still reports the item as handled.
	 */
	public static final int MENU_HELP = 1;
	public static final int MENU_ABOUT = 2;
	public static final int MENU_RECOMMEND = 3;
	public static final int MENU_UPDATED = 4;
	public static final int MENU_PREV_CHAPTER = 5;
	public static final int MENU_NEXT_CHAPTER = 6;
	public static final int MENU_OK = 7;
	public static final int MENU_SUBMIT = 8;
	/**
	 * Request code used by showDialog for DialogActivity; onActivityResult matches it to call
	 * onclose.
	 */
	private int toDialogResult = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for this request, including a cancelled one, ends in
		// mAddDouListener.close. The listener is set by setOnConsumptionListener before showDialog
		// can start the dialog.
		if (requestCode == toDialogResult) {
			onclose();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before content is added, so subclasses set their
		// layout after calling super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}

		// The application becomes the shared context when none is set yet, so no activity is kept
		// after it is gone. Later activities leave it as it is.
		if (Apis.getInstance().cpContext == null) {
			Apis.getInstance().cpContext = getApplicationContext();
		}
		
		// Disc cache of 80 * 1024 * 1024 = 83,886,080 bytes and at most 100 files, stored at up to
		// 800x800 as JPEG at quality 100. The pool holds twice the core count, e.g. 8 threads on 4
		// cores. LIFO loads the most recently requested image first. By default, failed and empty
		// URIs show friend_moren, and images are cached in memory and on disc.
		config = new ImageLoaderConfiguration.Builder(this)
        .discCacheSize(80*1024*1024)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .threadPoolSize(Runtime.getRuntime().availableProcessors()*2)
        .discCacheFileCount(100)
        .discCacheExtraOptions(800, 800, Bitmap.CompressFormat.JPEG, 100, null)
        .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                .showImageOnFail(Apis.getResIdNew("drawable", "friend_moren"))
                .showImageForEmptyUri(Apis.getResIdNew("drawable", "friend_moren"))
                .showImageOnFail(Apis.getResIdNew("drawable", "friend_moren"))
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true).build())
        .writeDebugLogs()
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .build();
		imageLoader = ImageLoader.getInstance();
		// Runs on the shared singleton each time any subclass is created.
		imageLoader.init(config);
		mLastTimeMillis = System.currentTimeMillis();
	}

	private void loadDataCallBack(boolean isLogin) {
		if (mLoginCallBack != null) {
			mLoginCallBack.loginFinish(isLogin);
		}
	}

	/**
	 * With a non-empty Apis.Uid the callback runs at once, inside this call, with true. Otherwise
	 * LoginCallbackTask waits for or starts a login and calls back later on the main thread.
	 */
	public void loadData(OnLoginCallBack callBack) {
		mLoginCallBack = callBack;

		if (!TextUtils.isEmpty(Apis.Uid)) {
			LogUtil.Verbose("Base Activity", "已登陆，直接回调");
			loadDataCallBack(true);
		} else {
			LogUtil.Verbose("Base Activity", "已登陆，直接回调");
			new LoginCallbackTask().execute();
		}
	}

	public void startAutoRefresh() {
		isAutoRefreash = true;
	}

	public void stopAutoRefresh() {
		isAutoRefreash = false;
	}

	/**
	 * Called from GetAutoDataTask.doInBackground, so overrides run on a worker thread and must
	 * send UI work through the handler.
	 */
	protected void getAutoRefreshData() {

	}

	/**
	 * Called from onResume. Example: a resume 31 minutes after the last refresh gives 1,860,000 >
	 * 1,800,000, so the task runs and the timer restarts; a resume at 29 minutes only logs the
	 * elapsed milliseconds.
	 */
	private void isNeedAutoRefreash() {
		if (isAutoRefreash) {
			long time = System.currentTimeMillis();
			if (time - mLastTimeMillis > mAutoRefreashTime) {
				LogUtil.Verbose("Base Activity", "auto load data");
				mLastTimeMillis = time;
				new GetAutoDataTask().execute();
			} else {
				LogUtil.Verbose("Base Activity", "time:" + (time - mLastTimeMillis));
			}
		}
	}
	
	class GetAutoDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// The login passes this activity as listener, so its result comes back through
			// onFinished or onError.
			if(TextUtils.isEmpty(Apis.Uid)) {
				MobileEduService.getInstance().doLogin(BaseActivity.this, BaseActivity.this);
			}
			
			getAutoRefreshData();
			return null;
		}
		
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is ignored, and true is returned for every item.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case MENU_RECOMMEND: {
				showRecommendAlert(getResources().getText(Apis.getResIdNew("string", "recommend_title_text")), Apis.getInstance().getRecommend(), Apis.getResIdNew("string", "menu_about"));
				break;
			}
			case MENU_ABOUT: {
				// About text and legal text shown together, with a blank line between them.
				showMessage(getResources().getText(Apis.getResIdNew("string", "menu_about")), Apis.getInstance().getAbout() + "\n\n" + Apis.getInstance().getLaw());
				break;
			}
			case MENU_HELP: {
				break;
			}
			case MENU_UPDATED: {
				handleAppUpdated();
				break;
			}
			default: {
				break;
			}
		}
		return true;
	}
	
	/**
	 * The layout must contain views named title_btn_left, title_text_view and title_btn_right,
	 * looked up by name; if one is missing, findViewById returns null and the following call
	 * throws. The left button always finishes this activity.
	 */
	protected void handleTitleAction(CharSequence title, final String desc, String imgurl) {
		
		titleBackButton = (Button)findViewById(getResId("title_btn_left", "id"));
		titleBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
			
		});
		titleTextView = (TextView)findViewById(getResId("title_text_view", "id"));
		titleTextView.setText(title == null ? "" : title);
		
		titleDescButton = (Button)findViewById(getResId("title_btn_right", "id"));
		// INVISIBLE rather than GONE, so the hidden button still takes its place in the title bar.
		if (desc == null || desc.equals("")) {
			titleDescButton.setVisibility(View.INVISIBLE);
		} else {
			titleDescButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (desc == null) {
						showMessage(Apis.getResIdNew("string", "validate_desc"));
					} else {
						showMessage(desc);
					}
				}
				
			});
		}
	}
	
	
	
	/**
	 * Any exception from the resource lookup or the alert is swallowed, so a failed error alert
	 * does nothing at all.
	 */
	protected void showErrorMessage(String message) {
		try {
			showMessage(getResources().getText(Apis.getResIdNew("string", "alert_dialog_title")),
					Apis.getResIdNew("drawable", "error_icon"), message);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Every showMessage overload below ends in showMessage(title, icon, message); the defaults are
	 * the alert_dialog_title title and the about_icon icon.
	 */
	protected void showMessage(int resid) {
		showMessage(getResources().getText(resid));
	}

	protected void showMessage(CharSequence message) {
		showMessage(getResources().getText(Apis.getResIdNew("string", "alert_dialog_title")),
				Apis.getResIdNew("drawable", "about_icon"), message);
	}

	protected void showMessage(CharSequence title, CharSequence message) {
		showMessage(title, Apis.getResIdNew("drawable", "about_icon"), message);
	}
	
	protected void showMessage(int resId, CharSequence message) {
		showMessage(getResources().getText(Apis.getResIdNew("string", "alert_dialog_title")), resId, message);
	}

	/**
	 * Only one alert at a time across every activity: the static isErrorClicked is cleared when an
	 * alert opens and set again by its OK button, or when its activity is destroyed with it open.
	 * The alert is not cancelable, so Back cannot close it and leave the flag cleared, which would
	 * block all later alerts.
	 */
	protected void showMessage(CharSequence title, int icon, CharSequence message) {
		// A call made while another alert is open, or while isShowMessage is false, is dropped,
		// not queued.
		if (isErrorClicked && isShowMessage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(Apis.getResIdNew("string", "alert_dialog_ok"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The flag is still cleared while handleMessageOkEvent runs, so a
							// showMessage call made from inside it is dropped.
							handleMessageOkEvent();
							isErrorClicked = true;
						}
					});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.setIcon(icon);
			alert.setTitle(title);
			alert.setMessage(message);
			alert.show();
			// Kept so that onDestroy can dismiss it and reset the flag.
			messageAlert = alert;
			isErrorClicked = false;
		}
	}

	/**
	 * Returns true when holdDou >= needDou. Otherwise it requests through getDouPKQuan, using the
	 * stored msgvsn, bbid and ucid, unless today's count is over time, then returns isShowMessage.
	 * Example: holdDou 5, needDou 10, time 2 and three records today gives isOverThreeTimes true,
	 * so no request is sent.
	 */
	public boolean deguce(int holdDou, int needDou, int time) {
		boolean ret = true;
		if (holdDou < needDou) {
			if (!isOverThreeTimes(time)) {
				MobileEduService.getInstance().getDouPKQuan(this, "", getMsgvsn(), "", "20", getBbid(), getUcid(), 1);
			}

			ret = isShowMessage;
		}
		return ret;
	}

	private String getMsgvsn() {
		SharedPreferences sharedPrefs = this.getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, Context.MODE_PRIVATE);
		// The fallback string is used only while no value has been stored under this key.
		String msgvsnString = sharedPrefs.getString("message_messagelist_msgvsn", "2,0#0|3,0#0|4,0#0|5,0#0|6,0#0");
		return msgvsnString;
	}

	/**
	 * 逗点消费监听
	 * 
	 * @param dounum
	 *            当前逗点数
	 * @param listener
	 *            消费结果监听
	 */
	public void setOnConsumptionListener(int dounum, OnAddDouListener listener) {
		mAddDouListener = listener;
		if (mAddDouListener != null) {
			// Examples: dounum 250 gives error(ERROR_CODE_ENOUGH); dounum 50 with three records
			// today (3 > 2) gives ERROR_CODE_OVER_TIMES; dounum 50 with two records starts
			// GetDouTask. A null listener makes the whole call do nothing.
			if (dounum >= 200) {
				mAddDouListener.error(ERROR_CODE_ENOUGH);
			} else {
				if (isOverThreeTimes(2)) {
					mAddDouListener.error(ERROR_CODE_OVER_TIMES);
				} else {
					new GetDouTask().execute();
				}
			}
		}

	}

	/**
	 * Reads mAddDouListener each time rather than keeping its own copy, so a later
	 * setOnConsumptionListener call before this task ends sends the results to the newer listener.
	 */
	class GetDouTask extends AsyncTask<Void, Void, Void> {
		FirstLoginBaseInfo info;

		@Override
		protected void onPreExecute() {
			if (mAddDouListener.isShowLoading() && loadingDialog != null) {
				loadingDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Network call on the worker thread; a null result counts as a failure in
			// onPostExecute.
			info = NetWorkTools.getInstance().getDou();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success needs an st of exactly "0".
			if (info != null && !TextUtils.isEmpty(info.getSt()) && info.getSt().equals("0")) {
				// success
				mAddDouListener.finish(FINISH_CODE_SUCCESS);
				// showDialog stores a new record, which counts toward today's total in later
				// isOverThreeTimes checks.
				showDialog();
			} else {
				// failed
				if (info != null && !TextUtils.isEmpty(info.getMsg()) && info.getMsg().equals("The user gold not less than 200")) {
					mAddDouListener.finish(FINISH_CODE_LESS);
				} else {
					mAddDouListener.finish(FINISH_CODE_FAIL);
				}
			}

			if (mAddDouListener.isShowLoading() && loadingDialog != null) {
				loadingDialog.hide();
			}

		}

	}

	/**
	 * error is called inside setOnConsumptionListener, finish from GetDouTask on the main thread,
	 * and close after DialogActivity returns to onActivityResult.
	 */
	public interface OnAddDouListener {

		/**
		 * 消费错误监听
		 * 
		 * @param errorCode
		 *            错误码
		 */
		public void error(int errorCode);

		/**
		 * 消费完成后监听
		 * 
		 * @param finishCode
		 *            完成码
		 */
		public void finish(int finishCode);

		/**
		 * 是否显示loading框
		 */
		public boolean isShowLoading();

		/**
		 * 是否显示对话款
		 */
		public boolean isShowDialog();

		/**
		 * 关闭对话框或者是消费提醒窗口 调用此方法
		 */

		public void close();

	}

	private void showDialog() {

		DBHelper dbHelper = DBHelper.getInstance(this);
		// The record is stored on every success, even when isShowDialog is false and no dialog
		// opens.
		dbHelper.insertGetDouTime();

		if (mAddDouListener.isShowDialog()) {
			Intent intent = new Intent(this, DialogActivity.class);
			LogUtil.Verbose("tag", "douEnough _ 1");
			intent.putExtra("from", "PKQuanActivity");
			intent.putExtra("model", "getdou");
			intent.putExtra("award", "200");
			startActivityForResult(intent, toDialogResult);
		}

	}

	void onclose() {
		mAddDouListener.close();
	}

	private String getBbid() {
		SharedPreferences sharedPrefs = this.getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, Context.MODE_PRIVATE);
		// Both getBbid and getUcid return "0" until a value is stored.
		String bbidString = sharedPrefs.getString(BbidKey, "0");
		return bbidString;
	}

	private String getUcid() {
		SharedPreferences sharedPrefs = this.getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, Context.MODE_PRIVATE);
		String ucidString = sharedPrefs.getString(uCidKey, "0");
		return ucidString;
	}

	private String BbidKey = "pkquan_listitem_bbid";
	private String uCidKey = "pkquan_listitem_ucid";

	/**
	 * Counts list entries equal to today's yyyy-MM-dd string and returns true as soon as the count
	 * exceeds time. Example: time 2 and entries [today, today, yesterday, today] give counts 1, 2,
	 * 2, 3, so true at the fourth entry. A null or empty list, or a count that never goes past
	 * time, gives false.
	 */
	private boolean isOverThreeTimes(int time) {
		DBHelper dbHelper = DBHelper.getInstance(this);
		List<String> list = dbHelper.queryGetTimes();
		int times = 0;
		String timestr = getCurrentDate();
		boolean isLess = false;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (timestr.equals(list.get(i))) {
					times++;
					System.out.println("times======........." + times);
				}
				if (times > time) {
					return true;
				}
			}
		}
		return isLess;
	}

	private String getCurrentDate() {

		// Uses the device's default time zone, so "today" is the local calendar date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		String date = formatter.format(curDate);

		return date;

	}

	/**
	 * Separate from the one-alert rule: this dialog ignores isErrorClicked and stays cancelable. A
	 * null label leaves its button out; the left button passes the charge item to
	 * handleDownPayFullMonth, and the right one only closes the dialog.
	 */
	protected void showMessage(final DownInfo downInfo) {
		String leftButton = downInfo.getLeft();
		String rightButton = downInfo.getRight();
		String message = downInfo.getText();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(Apis.getResIdNew("drawable", "about_icon"));
		builder.setTitle(getResources().getText(Apis.getResIdNew("string", "alert_dialog_title")));
		builder.setMessage(message);
		if (leftButton != null) {
			builder.setPositiveButton(leftButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handleDownPayFullMonth(downInfo.getChargeItem());
				}
			});
		}
		if (rightButton != null) {
			builder.setNegativeButton(rightButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	protected void handleDownPayFullMonth(DownInfo.ChargeItem chargeItem) {

	}

	protected void handleAppUpdated() {
		
	}
	 
	/**
	 * OK calls handleExitConfirmOkEvent, which by default finishes only this activity; Cancel just
	 * closes the dialog.
	 */
	protected void showExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(Apis.getResIdNew("drawable", "menu_help"));
		builder.setTitle(Apis.getResIdNew("string", "exit_confirm_title_text"));
		builder.setMessage(Apis.getResIdNew("string", "exit_confirm_body_text"));
		builder.setPositiveButton(Apis.getResIdNew("string", "alert_dialog_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handleExitConfirmOkEvent();
			}
		});
		builder.setNegativeButton(Apis.getResIdNew("string", "alert_dialog_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	protected void handleExitConfirmOkEvent() {
		finish();
	}

	protected void handleMessageOkEvent() {

	}

	/**
	 * Message codes: WHAT_SHOW_PROGRESS shows the loading dialog, WHAT_CLOSE_PROGRESS hides it,
	 * WHAT_SHOW_LIST_PROGRESS only logs, WHAT_DISPLAY_DATA delivers BaseInfo to handlerDisplay,
	 * WHAT_ALERT_ERROR shows an error text, WHAT_TOAST_INFO shows a toast. Any exception
	 * thrown while handling is caught and shown as an error alert.
	 */
	protected Handler handler = new Handler() {

		// The handler is built with the no-argument constructor while the activity is constructed,
		// so this method runs on the main thread and listener calls from other threads can reach
		// the UI here.
		public void handleMessage(Message msg) {
			try {
				// A show request while the dialog is already up fails this test and falls to the
				// last else, which only logs.
				if (msg.what == Apis.WHAT_SHOW_PROGRESS && loadingDialog != null && !loadingDialog.isShow()) {
					loadingDialog.show();
					LogUtil.Verbose("handleMessage", "WHAT_SHOW_PROGRESS");
				} else if (msg.what == Apis.WHAT_CLOSE_PROGRESS) {
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					LogUtil.Verbose("handleMessage", "WHAT_CLOSE_PROGRESS");
				} else if (msg.what == Apis.WHAT_SHOW_LIST_PROGRESS) {
					LogUtil.Verbose("handleMessage", "WHAT_SHOW_LIST_PROGRESS");
				}else if (msg.what == Apis.WHAT_DISPLAY_DATA) {
					// Data must be stored under DATA_KEY, as putMessage does; under another key
					// handlerDisplay gets null.
					BaseInfo baseInfo = (BaseInfo) msg.getData().getSerializable(DATA_KEY);
					handlerDisplay(baseInfo);
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					LogUtil.Verbose("handleMessage", "WHAT_DISPLAY_DATA");
				} else if (msg.what == Apis.WHAT_ALERT_ERROR) { // 错误信息
					String message = (String) msg.obj;
					if (loadingDialog != null && loadingDialog.isShow()) {
						loadingDialog.hide();
					}
					showErrorMessage(message);
					// Passing null lets subclasses reset their views after an error.
					handlerDisplay(null);
					LogUtil.Verbose("handleMessage", "WHAT_ALERT_ERROR");

				} else if (msg.what == Apis.WHAT_ALERT_INFO) {
					LogUtil.Verbose("handleMessage", "WHAT_ALERT_INFO");

				} else if (msg.what == Apis.WHAT_TOAST_INFO) {
					String text = (String) msg.obj;
					showShortToast(BaseActivity.this, text);
					LogUtil.Verbose("handleMessage", "WHAT_TOAST_INFO");

				} else {
					LogUtil.Verbose("handleMessage", "else");

				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorMessage(e.toString());
			}

			// Runs after every branch, including when an exception was caught.
			super.handleMessage(msg);
		}
	};

	/**
	 * Subclasses override this to show delivered data. The default shows baseInfo's result text;
	 * an error (WHAT_ALERT_ERROR) passes null, which it leaves to the error alert.
	 */
	public void handlerDisplay(BaseInfo baseInfo) {
		if (baseInfo != null) {
			showMessage(baseInfo.getResult());
		}
	}

	/**
	 * Shows the toast directly, so call it on the main thread. showShortToast posts through the
	 * handler and can be called from any thread.
	 */
	public void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(final Context context, final String text) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});

	}

	protected void sendSMS(String phoneNumber, String message) {
		// A null context means no toast after sending.
		sendSMS(null, phoneNumber, message, false);
	}

	protected void sendSMS(Context context, String phoneNumber, String message, boolean toast) {
		SmsManager smsMgr = SmsManager.getDefault();
		// No sent or delivery intents are passed, so the outcome of the send is never reported.
		smsMgr.sendTextMessage(phoneNumber, null, message, null, null);

		if (context != null && toast) {
			Toast.makeText(context, "短信发送完毕", Toast.LENGTH_SHORT).show();
		}
	}

	protected void showRecommendAlert(CharSequence title, String bodyMessage, int resId) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(Apis.getResIdNew("layout", "alert_dialog_text_entry"), null);
		final EditText mobileEdit = (EditText) textEntryView.findViewById(Apis.getResIdNew("id", "recommend_edit_mobile"));
		final EditText contentEdit = (EditText) textEntryView.findViewById(Apis.getResIdNew("id", "recommend_edit_content"));
		contentEdit.setText(bodyMessage);
		new AlertDialog.Builder(this).setIcon(resId).setTitle(title).setView(textEntryView)
				.setPositiveButton(Apis.getResIdNew("string", "alert_dialog_ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String mdn = mobileEdit.getText().toString();
						String msg = contentEdit.getText().toString();
						// An invalid number shows the validate_mdn alert and sends nothing; the
						// dialog itself still closes.
						if (!ValidateUtil.checkMDN(mdn)) {
							showMessage(Apis.getResIdNew("string", "validate_mdn"));
						} else {
							if (msg == null || msg.equals("")) {
								msg = (String) getResources().getText(Apis.getResIdNew("string", "recommend_content_desc"));
							}
							// Text longer than 70 characters is split by divideMessage, and each
							// part goes out as its own message with its own toast.
							if (msg.length() > 70) {
								SmsManager smsMgr = SmsManager.getDefault();
								List<String> smsList = smsMgr.divideMessage(msg);
								for (String text : smsList) {
									sendSMS(BaseActivity.this, mdn, text, true);
								}
							} else {
								sendSMS(BaseActivity.this, mdn, msg, true);
							}
						}
					}
				}).setNegativeButton(Apis.getResIdNew("string", "alert_dialog_cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	@Override
	public void onError(String errKey, Exception exception) {
		// Both cases go through the handler, since this is called from the worker thread.
		if (exception == null) {
			getHandler().sendMessage(putMessageByObject(Apis.WHAT_ALERT_ERROR, Apis.LOCAL_NET_ERROR));
		} else {
			// The exception's own text is never shown: a null or empty message maps to
			// LOCAL_NET_ERROR, and any other message maps to the fixed text.
			Message message = putMessageByObject(Apis.WHAT_ALERT_ERROR, (exception.getMessage() == null || exception.getMessage().length() == 0) ? Apis.LOCAL_NET_ERROR : "网络连接不给力，请稍后再试");

			getHandler().sendMessage(message);
		}
	}

	/**
	 * Key "801000" does not reach the UI. It replaces Apis.URL and starts a login, and every other
	 * successful key is delivered as a WHAT_DISPLAY_DATA message.
	 */
	@Override
	public void onFinished(String key, BaseInfo baseInfo) throws Exception {
		LogUtil.Info( "MobileEduApplication", "onFinished:" + key);
		// Anything but a non-null result with response code 200 becomes an error alert, without
		// reaching handlerDisplay.
		String result = validateRespCode(key, baseInfo);
		if (!result.equals(OK)) {
			Message msg = putMessageByObject(Apis.WHAT_ALERT_ERROR, result);
			getHandler().sendMessage(msg);
		} else {
			if (key != null && key.equals("801000")) {
				// Apis.URL is static, so the new value applies to every later request from any
				// activity.
				Apis.URL = baseInfo.getUrl();
				MobileEduService.getInstance().doLogin(this, this);
			} else {
				Message msg = putMessage(BaseActivity.DATA_KEY, baseInfo);
				getHandler().sendMessage(msg);
			}

		}
	}

	/**
	 * Style 2 sends WHAT_SHOW_LIST_PROGRESS both on show and on close, so the loading dialog is
	 * never touched for that style.
	 */
	@Override
	public void closeConnectionProgress(int progressStyle) {
		if (progressStyle == 2) {
			getHandler().sendEmptyMessage(Apis.WHAT_SHOW_LIST_PROGRESS);
		} else {
			getHandler().sendEmptyMessage(Apis.WHAT_CLOSE_PROGRESS);
		}
	}

	@Override
	public void showConnectionProgress(int progressStyle) {
		if (progressStyle == 2) {
			getHandler().sendEmptyMessage(Apis.WHAT_SHOW_LIST_PROGRESS);
		} else {
			getHandler().sendEmptyMessage(Apis.WHAT_SHOW_PROGRESS);
		}
	}

	/**
	 * The key is not used. Example: a response code of 404, or a null baseInfo, returns
	 * LOCAL_NET_ERROR.
	 */
	private String validateRespCode(String key, BaseInfo baseInfo) {

		if (baseInfo != null && baseInfo.getResponseCode() == 200) {
			return OK;
		}

		return Apis.LOCAL_NET_ERROR;
	}

	/**
	 * The handler casts obj to String for WHAT_ALERT_ERROR and WHAT_TOAST_INFO, so this overload
	 * suits only codes that do not read obj that way; otherwise the cast throws inside
	 * handleMessage, which catches it and shows it as an error.
	 */
	protected Message putMessageByObject(int what, BaseInfo.Message info) {
		Message message = new Message();
		message.what = what;
		message.obj = info;
		return message;
	}

	protected Message putMessageByObject(int what, String info) {
		Message message = new Message();
		message.what = what;
		message.obj = info;
		return message;
	}

	/**
	 * The message code is always WHAT_DISPLAY_DATA, and the handler reads only DATA_KEY, so
	 * callers should pass that key.
	 */
	protected Message putMessage(String key, BaseInfo baseInfo) {
		Message message = new Message();
		message.what = Apis.WHAT_DISPLAY_DATA;
		message.getData().putSerializable(key, baseInfo);
		return message;
	}

	protected void sendMessage(Message msg) {
		getHandler().sendMessage(msg);
	}

	public Handler getHandler() {
		return this.handler;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void notifyDownAction(String name, int completeSize, int size) {
		Log.w( "MobileEduApplication", name + " " + completeSize);
		// Integer division by 1024 rounds down: a completeSize of 1536 logs 1KB.
		String downSize = "has download size:" + completeSize / 1024 + "KB";
		Log.w( "MobileEduApplication", downSize);
	}

	@Override
	public void notifyDownFinished(String name, String zipname) {

	}

	@Override
	public void notifyDownState(String name, String message, int resultCode) {
		// Sent as WHAT_TOAST_INFO, so handleMessage shows the toast on the main thread; name and
		// resultCode are not used.
		String text = "课件" + message + "开始下载";
		Message msg = new Message();
		msg.what = Apis.WHAT_TOAST_INFO;
		msg.obj = text;
		getHandler().sendMessage(msg);

	}
	
	/**
	 * Open dialogs close with the activity. Nulling the loading dialog makes the null checks in
	 * pending tasks and the handler skip it after destroy.
	 */
	@Override
	protected void onDestroy() {
		if (messageAlert != null && messageAlert.isShowing()) {
			messageAlert.dismiss();
			isErrorClicked = true;
		}
		if (loadingDialog != null && loadingDialog.isShow()) {
			loadingDialog.hide();
		}
		super.onDestroy();
		this.loadingDialog = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only checks the refresh interval; nothing runs unless startAutoRefresh was called.
		isNeedAutoRefreash();
	}
	
	/**
	 * Takes (name, type), the reverse of Apis.getResIdNew(type, name); getIdentifier returns 0
	 * when no resource has that name.
	 */
	private int getResId(String name, String type) {
		return getApplication().getResources().getIdentifier(name, type, getApplication().getPackageName());
	}
	
	/**
	 * Duplicates are ignored, so an activity added twice is finished only once.
	 */
	public static void addActivityFromList(Activity activity) {
		if (!runningActivitys.contains(activity)) {
			runningActivitys.add(activity);
		}
	}

	public static void removeActivityFromList(Activity activity) {
		if (runningActivitys.contains(activity)) {
			runningActivitys.remove(activity);
		}
	}

	/**
	 * Finishes every registered activity that is not already finishing, then empties the list.
	 * Only activities passed to addActivityFromList are affected. The game's listener
	 * (Apis.setGameListener) is then told to start playing.
	 */
	public static void finishActivity() {
		for (Activity activity : runningActivitys) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}

		// The list is cleared after the loop, not inside it, so the for-each iterator is never
		// disturbed by removals.
		runningActivitys.clear();
		if (Apis.getInstance().getGameListener() != null) {
			Apis.getInstance().getGameListener().onStartGame();
		}
	}
	
	/**
	 * The view must be an ImageView, or both callbacks throw ClassCastException. A failed load
	 * clears the image, which replaces the configured friend_moren drawable.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized: one record of shown URIs for every listener and thread, kept
		 * for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
		}
	}
	
	/**
	 * isLogin is true when Apis.Uid is non-empty at the time of the call.
	 */
	public interface OnLoginCallBack {
		public void loginFinish(boolean isLogin);
	}

	class LoginCallbackTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Polls every 500 ms, at most 20 times, so about 10 seconds. When the limit is reached
			// it returns without starting a login. Example: a login that ends after 3 seconds ends
			// the loop after about six polls, and then Uid is checked.
			int waitTimes = 0;
			while (Apis.getInstance().isLogining()) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waitTimes++;
				if (waitTimes >= 20) {
					return null;
				}
			}
			if (!TextUtils.isEmpty(Apis.Uid)) {
				LogUtil.Verbose("Base Activity", "登陆成功，马上回调");
			} else {
				LogUtil.Verbose("Base Activity", "登陆失败，重新登陆");
				MobileEduService.getInstance().doLogin(BaseActivity.this, BaseActivity.this);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (loadingDialog != null) {
				loadingDialog.hide();
			}
			// Reads Uid when this runs on the main thread, so the callback gets the login state at
			// that moment.
			loadDataCallBack(!TextUtils.isEmpty(Apis.Uid));
			super.onPostExecute(result);
		}

	}
	
	protected void statisticStartPage(String category, String pageId, String parameters, String modelName) {
		// Sends the Uid as it is at the time of the call; this activity is also passed as the
		// listener.
		Apis.getInstance().statisticStartPage(this, this, category, pageId, parameters, modelName, Apis.Uid);
	}
	
	protected void statisticEndPage() {
		Apis.getInstance().statisticEndPage(this);
	}
	
	protected void statisticEvent(String id, String category, String item, String information) {
		Apis.getInstance().statisticEvent(this, id, category, item, information, Apis.Uid);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, even if statisticStartPage was never called for this activity.
		statisticEndPage();
	}

}

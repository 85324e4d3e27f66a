/*
 * Holds the process-wide state of a game SDK as one eagerly created singleton. init(Context)
 * stores the host context, loads channel and server settings from an asset properties file, reads
 * device and network details, restores the saved user id, configures image loading and push, and
 * starts a background login. A successful login fills the static user fields, hooks up the seckill
 * listener and sends any pending score. Scores are written to SharedPreferences before an
 * AsyncTask posts them as XML, and are removed only when the reply's st element is "0", so a
 * failed upload is retried on the next login, resume or upload. Push payloads arrive through
 * onResume as JSON, are parsed off the main thread and open the hall activity; game results are
 * fetched with retries and shown once a listener is registered.
 */
package com.norvavel.pkgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.norvavel.pkgame.activity.GameResultActivity;
import com.norvavel.pkgame.activity.PKMainTabHostActivity;
import com.norvavel.pkgame.activity.UpLoadScoreAcitvity;
import com.norvavel.pkgame.component.FloatView;
import com.norvavel.pkgame.io.FileAccessor;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.seckill.SeckillDetailInfo;
import com.norvavel.pkgame.seckill.SeckillManage;
import com.norvavel.pkgame.service.GameListener;
import com.norvavel.pkgame.service.download.DownloadFileManager;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.net.UrlUtil;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.GameResult;
import com.norvavel.pkgame.service.vo.NewLoginInfo;
import com.norvavel.pkgame.service.vo.PKquanMembersInfo;
import com.norvavel.pkgame.service.vo.PushDataInfo;
import com.norvavel.pkgame.service.vo.UserInfo;
import com.norvavel.pkgame.sqlite.DBHelper;
import com.norvavel.pkgame.synimage.AsyncImage;
import com.norvavel.pkgame.util.DIdUtilNew;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.statistic.Statistic;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 用户接口集
 */
public class Apis {
	private GameListener gamelistener;

	public String bbid;

	public String ucid;

	/**
	 * Created by initFilePath during init; getImageFullPath reads it, so it is null before init.
	 */
	private FileAccessor fileAccessor;

	/**
	 * Created by initDownManger during init; getDownManger returns null before then.
	 */
	private DownloadFileManager gDownloadFileManager;

	public static final int LOCALE = 622890;

	public static final int REMOTE = 557355;

	public static final int DOWNLOAD = 491820;

	public static final int WHAT_ALERT_ERROR = 9996;

	public static final int WHAT_ALERT_INFO = 9995;

	public static final int WHAT_DISPLAY_DATA = 9997;

	public static final int WHAT_CLOSE_PROGRESS = 9998;

	public static final int WHAT_SHOW_PROGRESS = 9999;

	public static final int WHAT_TOAST_INFO = 9994;

	public static final int WHAT_OPEN_COURSEWARE = 9993;

	public static final int WHAT_SHOW_LIST_PROGRESS = 9992;

	public static final int HTTPIMAGE = 426285;

	public static final int TAG_RESULT_CLOSE = 1;

	public static final int TAG_RESULT_GAME = 2;

	public static final int NumPerPage = 15;

	public static final String XML_FILE_NAME = "TEXT";

	public static final String LOCAL_NET_ERROR = "网络不给力，请检查一下网络吧! ";

	public static final String LOCAL_PARSE_ERROR = "系统错误, 请稍侯再试。";

	public static final String LOCAL_LOAD_ERROR = "资源加载错误,请重试!";

	public static final String TEMP_FILE_POSTFIX = ".tmp";

	public static final String APP_DOWNLOAD_DIR = "/pkgame/";

	public static final String IMAGE_DIR = "/Images/";

	public static final String CACHE_DIR = "cache/";

	public static final String STATISTIC_APP_NAME = "smzj";

	public static final String STATISTIC_APP_VERSION = "7.2.0";

	/**
	 * Set true by DoLoginTask on its worker thread and cleared in onPostExecute; onResume reads it
	 * so it does not start a second login while one is running.
	 */
	private boolean isLogining;

	/**
	 * Dimensions for the decodeBitmap scaling test. They default to 480x800, which already passes
	 * that test, and change only through setWidth/setHeight, not through initPhoneInfo.
	 */
	private int width = 480;

	private int height = 800;

	/**
	 * Starts as CMNET and is changed by checkNetProxy only for the network types and APN names it
	 * recognizes.
	 */
	private String APN = CMNET;

	/**
	 * Instance user id behind getUid/setUid; it is a separate field from the static Uid that login
	 * fills and the upload request sends.
	 */
	private String uid = "";

	private String VIP = "NO";

	private String Pic_Ver = "";

	private String LANGUAGE = "zh";

	private String Chan = "tencent";

	private String Popup = "1";

	private String updatedUrl = "";

	private String about = "";

	private String law = "";

	private String recommend = "";

	private String cachedate = "0";

	private boolean isProxy = false;

	private String rootid = "0";

	/**
	 * Built only for a cmwap mobile connection with a default proxy host. checkNetProxy never
	 * clears it, so isProxy is the flag that says whether it applies.
	 */
	private Proxy mProxy;

	private ConnectivityManager cm;

	private String IMEI = "";

	private String IMSI = "";

	private String MDN = "";

	private String User_Agent = "";

	private String SDKVersion = "";

	private String OSVersion = "";

	private WindowManager mWindowManager;

	private FloatView mLayout_end;

	/**
	 * Filled by initPhoneInfo from the display metrics; they stay 0 until then, or when the
	 * context given is not an Activity.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Id of the push message being handled, shared by parserPush, onResume and ParserPushTask,
	 * which reads it when it runs rather than when it was queued.
	 */
	public static int MSG_ID = 0;
	private int battlycount = 0;
	private boolean isGoSeck = false;

	public int getbattlycount() {
		return battlycount;
	}

	public void setbattlycount(int count) {
		battlycount = count;
	}

	/**
	 * Casts the context to Activity to reach its window manager. Any other context type throws
	 * inside the try; the exception is printed and the screen sizes keep their previous values.
	 */
	public static void initPhoneInfo(Context context) {
		if (context == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		try {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public boolean isLogining() {
		return isLogining;
	}

	/**
	 * Writes under the class lock, but DoLoginTask assigns the field directly, so the lock orders
	 * only callers of this setter with each other.
	 */
	public void setLogining(boolean isLogining) {
		synchronized (Apis.class) {
			this.isLogining = isLogining;
		}
	}

	private WindowManager.LayoutParams param_end;

	public static final String TAG = "MobileEduApplication";

	/**
	 * Host context stored by init or setCpContext. Resource lookups, preferences, network checks
	 * and the AsyncTasks here all read it, so it must be set before any of them run.
	 */
	public static Context cpContext;

	public static final String CMWAP = "cmwap";

	public static final String CMNET = "cmnet";

	public static final String CATEGORY_LIST_ACTION = "courseList.action";

	public static final String GET_GAMELISTINFO_ACTION = "";

	public static final String VERSION_UPDATED_ACTION = "checkupdate.action";

	public static final String MENU_UPDATE_ACTION = "menuRefresh.action";

	public static final String COURSE_CONTENT_ACTION = "courseInfo.action";

	public static final String DRM_CHECK_ACTION = "drmCheck.action";

	public static final String DOWNLOAD_ACTION = "cwDownload.action";

	public static final String MYACCOUNT_ACTION = "myaccountInfo.action";

	// 排行榜
	public static final String PKTOPBOARD_ACTION = "";

	/**
	 * With this empty action, getRequestUrl returns the base URL unchanged.
	 */
	public static final String UPLOAD_SCORE_ACTION = "";

	public static final String UPDATE_USERINFO_ACTION = "";

	public static final String GUESS_ACTION = "";

	public static final String FILTER_NAME = "ill_words.txt";

	public static final String SHARE_PREFERENCES_PKGAME_NAME = "pkgame_shared";

	public static String CP_MAINACTIVITY_NAME = "com.norvavel.pkgame61demo.MainActivity";

	public static List<PKquanMembersInfo> infos = new ArrayList<PKquanMembersInfo>();

	public static String PKGAME_VERSION = "7.0.0";

	public static String PKGAME_VERSION_V06 = "6.1.7";

	public static final String HALL_ACTION = "";

	public static final String HALL_APPLY_ACTION = "";

	public static String PKZHANYOU_ACTION = "";

	private Intent mIntentPush;

	/**
	 * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000, which fits in an int.
	 */
	public static int CACHE_DATE = 3 * 24 * 60 * 60 * 1000;

	// greetings to the user
	public static String Greet = "欢迎来到竞技场";
	public static String gifPicURL = "";
	/**
	 * sharePic, ishasshare and isnewuser are overwritten by initApis after every successful login,
	 * even when the login returns null for them.
	 */
	public static String sharePic = "";
	public static String ishasshare = "";
	public static String isnewuser = "";

	/**
	 * Unlike the fields above, initApis replaces this only when login returns a non-null award, so
	 * an earlier value survives a login without one.
	 */
	public static String mNewUserAward = "";

	// 所属区域
	public static String area;

	public static String taken = "";

	/**
	 * cpid, gid and qid start with these defaults. initConfig reloads them and also restores the
	 * default when the properties file gives an empty value.
	 */
	public static String cpid = "00";

	public static String gid = "1";

	// 渠道id
	public static String qid = "00";

	public static String size = "h";

	public static String pt = "01";

	// 加载push开关
	public static String switch_push = "0";

	public static String awakenKey = "0";

	/**
	 * User id sent in upload requests and statistics. initUid restores it from the "uid"
	 * preferences, and initApis replaces it after login and saves it back when it is non-empty.
	 */
	public static String Uid = "";

	/**
	 * Filled by init from DIdUtilNew and sent as the communityid element of score uploads.
	 */
	public static String deviceId = "";

	public static UserInfo userInfo = new UserInfo();

	/**
	 * Base address for getRequestUrl; initConfig replaces it with tompkgameurl from the properties
	 * file when that key is present.
	 */
	public static String URL = "http://g.game-hub.example/cogame/v07/op.jsp";

	public static String URL_V06 = "http://g.game-hub.example/cogame/community/op.jsp";

	public static String LOGIN_ACTION = "";

	public static String TOPBOARD_ACTION = "";

	public String Appname;

	public static final String FROM_PUSH = "#B";

	public static final String FROM_ICON1 = "A";
	public static final String FROM_ICON2 = "B";

	public static final String FROM_END_GAME = "c01";
	public static final String FROM_UNINSTALL_GAME = "c02";
	public static final String FROM_JINGJICHANG = "c03";
	public static final String FROM_DAOHANG_DATING = "c04";
	public static final String FROM_DAOHANG_TIAOZHAN = "c05";
	public static final String FROM_DAOHANG_YINGZHAN = "c06";
	public static final String FROM_TIAOZHAN_DATING = "c07";
	public static final String FROM_DATING_YINGZHAN = "c08";
	public static final String FROM_PAIHANGBANG_DATING_LOGO = "c09";
	public static final String FROM_PAIHANGBANG_DANJI_SHANGCHUAN = "c10";
	public static final String FROM_TIAOZHAN_PAIHANGBANG = "c11";
	public static final String FROM_GAME_TO_DATING = "c12";
	public static final String FROM_GAME_JJC_ = "c13";
	public static final String FROM_SCJF_TO_DATING = "c14";
	public static final String FROM_SHARE = "c33";
	public static final String FROM_SHARE_VIEW = "c34";

	public static final String FROM_SMS_PHONENUM = "c35";
	// 短信下载 统计
	public static final String FROM_SMS_DOWNLOAD = "c36";

	public static final String FROM_START_GAME = "c00";
	// 计费点的统计
	public static final String FROM_SMS_CMBILLING = "c48";
	// 计费点的统计-CP
	public static final String FROM_SMS_CMBILLING_CP = "c50";

	public static final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	public static final LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	// 微信平台APPID
	public static String wxAppid = "00";
	// 微信朋友圈平台APPID
	public static String pengyouquanAppid = "00";

	/**
	 * Created while the class initializes, after the static fields declared above it, so static
	 * values such as PKGAME_VERSION are already set when configStr below is first built.
	 */
	private static final Apis instance = new Apis();

	/**
	 * At construction IMEI and IMSI are still empty strings, so this first value has empty imei
	 * and imsi elements. getDeviceAttrs rebuilds it once the telephony values are read, and
	 * UploadScoreTask embeds it in every request.
	 */
	public String configStr = "<imei>" + getIMEI() + "</imei><imsi>" + getIMSI()
			+ "</imsi><sdkvsn>" + PKGAME_VERSION + "</sdkvsn>";
	/**
	 * Created in init, so it is null until init runs.
	 */
	public AsyncImage asyncImage;
	/**
	 * Stops startGameResult from opening GameResultActivity again once a result has been shown;
	 * only setShowGameResult clears it.
	 */
	private boolean isShowGameResult = false;
	/**
	 * True while GetGameResultTask is working, so startPlayGame does not queue a second fetch.
	 */
	private boolean isGetGameResult;
	private boolean isGoGameHome;

	/**
	 * Last parsed push payload. ParserPushTask writes it on a worker thread and reads it in
	 * onPostExecute, and cleanPushDataInfo drops it.
	 */
	public static PushDataInfo mPushDataInfo;
	private String postData;
	/**
	 * Minimum width of each level segment in getGuanKa.
	 */
	private int mGuanKaLength = 4;
	/**
	 * Number of requests GetGameResultTask makes before it gives up.
	 */
	private final int RELOAD_TIMES = 3;
	private GameResult mGameResult;
	private OnGameResultListener mOnGameResultListener;
	private OnSeckillListening mOnSeckillListening;
	private final String mSplitString = ".";
	private String mGameResultBattleID;
	/**
	 * Countdown value for mTestRunnable, in seconds; it is not reset after the countdown ends.
	 */
	private int testI = 40;

	/**
	 * Copies login fields into the static state; it runs on the main thread from
	 * DoLoginTask.onPostExecute. Uid is saved only when it is non-empty, so a login that returns
	 * no uid leaves the saved id in place for initUid at the next start.
	 */
	private void initApis(NewLoginInfo newLoginInfo) {
		sharePic = newLoginInfo.getSharepic();
		ishasshare = newLoginInfo.getIshasshare();
		area = newLoginInfo.getArea();
		isnewuser = newLoginInfo.getIsnewuser();
		if (newLoginInfo.getNewUserAward() != null) {
			mNewUserAward = newLoginInfo.getNewUserAward();
		}
		Uid = newLoginInfo.getUid();
		Greet = newLoginInfo.getGreet();
		LogUtil.Verbose("uid save:", Uid);
		if (!TextUtils.isEmpty(Uid)) {
			cpContext.getSharedPreferences("uid", Context.MODE_PRIVATE).edit().putString("uid", Uid).commit();
		}
	}

	public void statisticQuit(Context context) {
		LogUtil.Verbose("pk statistic", "quit");
		Statistic.getInstance(context).quit();
	}

	/**
	 * Forwards to the Statistic singleton; these wrappers add only a verbose log line, and
	 * statisticEndPage adds not even that.
	 */
	public void statisticStartPage(Context context, Object pageView, String pageName, String pageId,
			String sendFlowTrackingId, String sendFlowPrevius,
			String sendFlowTrackingNum) {
		LogUtil.Verbose("pk statistic", "Page");
		Statistic.getInstance(context).startPage(pageView, pageName, pageId, sendFlowTrackingId,
				sendFlowPrevius, sendFlowTrackingNum);
	}

	public void statisticEndPage(Context context) {
		Statistic.getInstance(context).endPage(context);
	}

	public void statisticEvent(Context context, String category, String eventId, String parameters,
			String title, String userId) {
		LogUtil.Verbose("pk statistic", "event");
		Statistic.getInstance(context).event(category, eventId, parameters, title, userId);
	}

	/**
	 * Null or empty arguments leave the matching profile field unchanged, so callers can pass only
	 * what changed. For example, a call with only nickName set renames the user and keeps bean,
	 * scores and rank.
	 */
	public void setUserInfo(String bean, String imgUrl, String monthScore,
			String nickName, String historyScore, String rank) {
		if (!TextUtils.isEmpty(bean)) {
			userInfo.setBean(bean);
		}
		if (!TextUtils.isEmpty(imgUrl)) {
			userInfo.setImgUrl(imgUrl);
		}
		if (!TextUtils.isEmpty(monthScore)) {
			userInfo.setMonthScore(monthScore);
		}
		if (!TextUtils.isEmpty(historyScore)) {
			userInfo.setHistoryScore(historyScore);
		}
		if (!TextUtils.isEmpty(nickName)) {
			userInfo.setNickName(nickName);
		}
		if (!TextUtils.isEmpty(rank)) {
			userInfo.setRank(rank);
		}
	}

	public PushDataInfo getPushDataInfo() {
		return mPushDataInfo;
	}

	public void setGoSeck(boolean isGo) {
		isGoSeck = isGo;
	}

	public boolean isGoSeck() {
		return isGoSeck;
	}

	public void setGameResultBattleID(String id) {
		mGameResultBattleID = id;
	}

	public String getGameResultBattleID() {
		return mGameResultBattleID;
	}

	public void cleanPushDataInfo() {
		mPushDataInfo = null;
	}

	/**
	 * Sends a raw push payload through parserPush with a fixed message id of 11, which becomes
	 * MSG_ID.
	 */
	public void onResume(String data) {
		parserPush(data, 11);
	}

	/**
	 * Handles each Intent once: the same Intent passed again returns before anything runs. Without
	 * cpContext it returns before remembering the Intent, so a later call made after init still
	 * processes it.
	 */
	public void onResume(Intent intent) {
		LogUtil.Verbose("onResume", "intent");
		if (mIntentPush != null && mIntentPush.equals(intent)) {
			return;
		}
		if (cpContext == null) {
			return;
		}
		mIntentPush = intent;
		// Payload and message id come from these extras; a missing id gives 0.
		String gameData = mIntentPush.getStringExtra("tompushmsgpageparam");
		MSG_ID = mIntentPush.getIntExtra("tompushmsgpagemsgid",0);
		if (!TextUtils.isEmpty(gameData)) {
			LogUtil.Verbose("push data", gameData);
			// Backslashes are stripped before parsing. ParserPushTask strips them again, which
			// leaves already stripped text unchanged.
			gameData = gameData.replace("\\", "");
			gameData = gameData.replace("\\\\", "");
			LogUtil.Verbose("push data", gameData);
			parserPush(gameData, MSG_ID);
		}
		// Starts a login only when none is running and no uid is known. Otherwise, including while
		// a login with an empty Uid is still running, it queues an upload of any pending score.
		if (!isLogining && TextUtils.isEmpty(Uid)) {
			new DoLoginTask().execute();
			LogUtil.Verbose("tag", "login");
		} else {
			// 不需要登录
			new UploadScoreTask().execute();
		}
	}

	/**
	 * Narrows the long id to int for MSG_ID; the JSON itself is parsed on a worker thread by
	 * ParserPushTask.
	 */
	public void parserPush(String string, long msgid) {
		System.out.println("pushdada:" + string);
		MSG_ID = (int) msgid;
		new ParserPushTask().execute(string);
	}

	private void parserPush(Intent intent) {
	}


	public void setCacheDate(String cachedate) {
		this.cachedate = cachedate;
	}

	public String getCacheDate() {
		return cachedate;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getGreet() {
		return Greet;
	}

	public void setGameListener(GameListener game) {
		gamelistener = game;
	}

	public GameListener getGameListener() {
		return gamelistener;
	}

	public static Apis getInstance() {
		return instance;
	}

	/**
	 * Order matters. cpContext is set first because every later step reads it. initConfig loads
	 * URL and ids before DoLoginTask sends the login. initUid restores Uid before onResume can
	 * test it. InitImageloadConfig needs cpContext for its default drawable ids. Calling init
	 * again repeats all of it, including a new login and a new push registration.
	 */
	public void init(Context context) {
		cpContext = context;
		initPhoneInfo(cpContext);
		initConfig();
		initFilePath();
		checkNetProxy();
		getDeviceAttrs();

		deviceId = DIdUtilNew.getInstance(cpContext).getDId();

		LogUtil.Verbose("ver:", "20150724 11:17");
		initUid();
		initDownManger();
		asyncImage = new AsyncImage();
		getAppNameByPackageName();
		InitImageloadConfig();
		new DoLoginTask().execute();
		Statistic.getInstance(cpContext).init();
		pushInit(context);
	}

	/**
	 * A missing asset file is only logged, and every value keeps its default.
	 * Properties.getProperty supplies the default only for an absent key, so the checks below also
	 * map a key that is present but empty, such as tompkgamechannelid=, back to the default.
	 */
	private void initConfig() {
		Properties properties = new Properties();
		try (InputStream is = cpContext.getAssets().open(
					"tompkgame.properties")) {
			properties.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		qid = properties.getProperty("tompkgamechannelid", "00");
		cpid = properties.getProperty("tompkgamecpid", "00");
		gid = properties.getProperty("tompkgamegameid", "1");
		if(qid==null||qid.equals("")){
			qid="00";
		}
		if(cpid==null||cpid.equals("")){
			cpid="00";
		}
		if(gid==null||gid.equals("")){
			gid="1";
		}
		// The default here is the current value, so a file without these keys keeps the built-in
		// addresses.
		URL = properties.getProperty("tompkgameurl", URL);
		URL_V06 = properties.getProperty("tompkgameurlv06", URL_V06);
		wxAppid = properties.getProperty("wxAppid", "00");
		pengyouquanAppid = properties.getProperty("pengyouquanAppid", "00");
		LogUtil.Verbose("wxAppid", wxAppid);
		LogUtil.Verbose("pengyouquanAppid", pengyouquanAppid);
	}

	private void initUid() {
		Uid = cpContext.getSharedPreferences("uid", Context.MODE_PRIVATE).getString("uid", "");
		LogUtil.Verbose("uid get", Uid);
	}

	private void initDownManger() {
		gDownloadFileManager = new DownloadFileManager(cpContext);
	}

	public DownloadFileManager getDownManger() {
		return gDownloadFileManager;
	}

	private void initFilePath() {
		fileAccessor = new FileAccessor(cpContext);
		fileAccessor.initDir(cpContext);
	}

	public String getpkquanRequestUrlV06(String action) {

		return URL_V06 + action;
	}

	/**
	 * Null telephony values become empty strings, so configStr never holds the text null.
	 */
	private void getDeviceAttrs() {

		TelephonyManager mTelephonyManager = (TelephonyManager) cpContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = mTelephonyManager.getDeviceId() == null ? "" : mTelephonyManager
				.getDeviceId();
		IMSI = mTelephonyManager.getSubscriberId() == null ? ""
				: mTelephonyManager.getSubscriberId();
		configStr = "<imei>" + getIMEI() + "</imei><imsi>" + getIMSI()
				+ "</imsi><sdkvsn>" + PKGAME_VERSION + "</sdkvsn>";
	}

	/**
	 * Classifies the active connection. Mobile with APN cmwap uses the system default proxy;
	 * mobile with cmnet or internet, and Wi-Fi, go direct; any other mobile APN or network type
	 * leaves APN and isProxy as they were. The ConnectivityManager is looked up once and cached.
	 */
	public void checkNetProxy() {
		if (cm == null) {
			cm = (ConnectivityManager) cpContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		// getActiveNetworkInfo returns null when no network is up. The call on it below then
		// throws inside the try, and the handler sets isProxy to false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		try {

			if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = ni.getExtraInfo();
				if (extraInfo != null
						&& extraInfo
								.equalsIgnoreCase(CMWAP)) {
					this.isProxy = true;
					this.APN = CMWAP;
					String proxyHost = android.net.Proxy.getDefaultHost();
					int port = android.net.Proxy.getDefaultPort();
					// The proxy object is built only when a default host is configured;
					// getDefaultPort supplies its port.
					if (null != proxyHost) {
						InetSocketAddress sa = new InetSocketAddress(proxyHost,
								port);
						this.mProxy = new Proxy(Proxy.Type.HTTP, sa);
					}
				} else if (extraInfo != null
						&& extraInfo
								.equalsIgnoreCase(CMNET)) {
					this.isProxy = false;
					this.APN = CMNET;
				} else if (extraInfo != null
						&& extraInfo.equalsIgnoreCase("internet")) {
					this.isProxy = false;
					this.APN = CMNET;
				}

			} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				this.isProxy = false;
				this.APN = CMNET;
			}
			Log.w(TAG, "Current Net Proxy:" + isProxy + ", APN:" + APN);
		} catch (Exception e) {
			this.isProxy = false;
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Plain concatenation with no separator added, so the action must carry any path or query text
	 * itself.
	 */
	public String getRequestUrl(String action) {

		return URL + action;
	}

	/**
	 * Appends fileName to the image directory from fileAccessor with no separator, so init must
	 * already have run.
	 */
	public String getImageFullPath(String fileName) {
		StringBuilder path = new StringBuilder(String.valueOf(fileAccessor.getImageDir()));
		path.append(fileName);
		return path.toString();
	}

	/**
	 * Scales to exactly scaleWidth by scaleHeight with independent x and y factors, so the aspect
	 * ratio is not kept. Example: a 180x100 source scaled to 360x350 gives kx = 2.0 and ky = 3.5.
	 * A source already at the target size is returned as is, and null returns null.
	 */
	Bitmap scaleBitmap(Bitmap srcBmp, float scaleWidth, float scaleHeight) {
		if (srcBmp == null) {
			return null;
		}
		int bmpWidth = srcBmp.getWidth();
		int bmpHeight = srcBmp.getHeight();
		if (bmpWidth != scaleWidth || bmpHeight != scaleHeight) {
			float kx = scaleWidth / bmpWidth;
			float ky = scaleHeight / bmpHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(kx, ky);
			srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, bmpWidth, bmpHeight,
					matrix, false);
		}
		return srcBmp;
	}

	/**
	 * The scaling test uses the width and height fields, not the measured screen: it passes for
	 * 480x800 or 480x854, for any width above 480, or for any height above 854. The default
	 * 480x800 and a 720x1280 setting both give a 360x350 bitmap, while 320x480 keeps the decoded
	 * size.
	 */
	public Bitmap decodeBitmap(int id) {
		TypedValue value = new TypedValue();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		Bitmap bm = BitmapFactory.decodeResource(cpContext.getResources(), id, opts);
		if (getWidth() == 480 && (getHeight() == 800 || getHeight() == 854)
				|| getWidth() > 480 || getHeight() > 854) {
			bm = scaleBitmap(bm, 360.0F, 350.0F);
		}
		return bm;
	}

	/**
	 * Same test and 360x350 target as the resource overload, decoding the whole array.
	 */
	public Bitmap decodeBitmap(byte[] data) {
		TypedValue value = new TypedValue();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (getWidth() == 480 && (getHeight() == 800 || getHeight() == 854)
				|| getWidth() > 480 || getHeight() > 854) {
			bm = scaleBitmap(bm, 360.0F, 350.0F);
		}
		return bm;
	}

	/**
	 * Same size test as the other overloads, but the target is 120x120.
	 */
	public Bitmap decodeBitmap(String path) {
		TypedValue value = new TypedValue();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (getWidth() == 480 && (getHeight() == 800 || getHeight() == 854)
				|| getWidth() > 480 || getHeight() > 854) {
			Log.i(TAG, "Width=" + getWidth() + ",Height=" + getHeight());
			bm = scaleBitmap(bm, 120.0F, 120.0F);
		}
		return bm;
	}

	/**
	 * Returns the host package's versionName, or "0.0.0" when the package lookup fails.
	 */
	public String getVersion() {
		String version = "0.0.0";
		PackageManager packageManager = cpContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					cpContext.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public FileAccessor getFileAccessor() {
		return fileAccessor;
	}

	public void setFileAccessor(FileAccessor fileAccessor) {
		this.fileAccessor = fileAccessor;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getIMSI() {
		return IMSI;
	}

	public String getMDN() {
		return MDN;
	}

	public String getUser_Agent() {
		return User_Agent;
	}

	public String getSDKVersion() {
		return SDKVersion;
	}

	public String getOSVersion() {
		return OSVersion;
	}

	public String getAPN() {
		return APN;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVIP() {
		return VIP;
	}

	public void setVIP(String vip) {
		VIP = vip;
	}

	public String getPic_Ver() {
		return Pic_Ver;
	}

	public void setPic_Ver(String pic_Ver) {
		Pic_Ver = pic_Ver;
	}

	public String getLANGUAGE() {
		return LANGUAGE;
	}

	public void setLANGUAGE(String lANGUAGE) {
		LANGUAGE = lANGUAGE;
	}

	public String getChan() {
		return Chan;
	}

	public void setChan(String chan) {
		Chan = chan;
	}

	public String getPopup() {
		return Popup;
	}

	public void setPopup(String popup) {
		Popup = popup;
	}

	public String getUpdatedUrl() {
		return updatedUrl;
	}

	public void setUpdatedUrl(String updatedUrl) {
		this.updatedUrl = updatedUrl;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getLaw() {
		return law;
	}

	public void setLaw(String law) {
		this.law = law;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getRootid() {
		return rootid;
	}

	public void setRootid(String rootid) {
		this.rootid = rootid;
	}

	public Proxy getMProxy() {
		return mProxy;
	}

	public boolean isProxy() {
		return isProxy;
	}

	/**
	 * Looks a resource up by name in the host package. Returns 0 when cpContext is not set, and
	 * getIdentifier also yields 0 for an unknown name.
	 */
	public static int getResId(String resId, String type) {
		int id = 0;
		if (cpContext != null) {
			id = cpContext.getResources().getIdentifier(resId, type,
					cpContext.getPackageName());
		} else {
			LogUtil.Verbose("tag", "cpContext null");
		}
		return id;
	}

	// 通过反射在 <包名>.R 的内部类中查找资源
	private static Object getResourceId(Context context, String name, String type) {
		// Walks the nested classes of the host R class for one whose simple name equals type, then
		// returns the static field named name: an Integer for a single id, an int[] for a
		// styleable array. Returns null when the class or field is not found or reflection fails.
		String className = context.getPackageName() + ".R";
		try {
			Class<?> cls = Class.forName(className);
			for (Class<?> childClass : cls.getClasses()) {
				String simpleName = childClass.getSimpleName();
				if (simpleName.equals(type)) {
					for (Field field : childClass.getFields()) {
						String fieldName = field.getName();
						if (fieldName.equals(name)) {
							System.out.println(fieldName);
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unboxes the Integer found by getResourceId; the array overloads below cast to int[] for
	 * styleable arrays instead.
	 */
	public static int getStyleable(Context context, String name) {
		return (Integer) getResourceId(context, name, "styleable");
	}

	public static int getStyleable(String name) {
		return (Integer) getResourceId(cpContext, name, "styleable");
	}
	
	public static int[] getStyleableArray(String name) {
		return (int[]) getResourceId(cpContext, name, "styleable");
	}
	
	public static int[] getStyleableArray(Context context,String name) {
		return (int[]) getResourceId(context, name, "styleable");
	}


	public void setCpContext(Context context) {
		cpContext = context;
	}

	public Context getCpContext() {
		return cpContext;
	}

	/**
	 * Takes type before name and swaps them for getResId.
	 */
	public static int getResIdNew(String type, String name) {
		return getResId(name, type);
	}

	/**
	 * Registering the listener is what shows a fetched result: startGameResult runs at once and
	 * calls the listener directly, so the listener must be non-null.
	 */
	public void setOnGameResultListener(OnGameResultListener listener) {
		LogUtil.Verbose("tag", "setOnGameResultListener");
		mOnGameResultListener = listener;
		startGameResult();
	}

	public void setShowGameResult(boolean isShow) {
		isShowGameResult = isShow;
	}

	/**
	 * Does nothing while a result is already shown. Otherwise a result with st "0" sets the flag,
	 * reports onShow(true) and opens GameResultActivity; NEW_TASK is added because cpContext need
	 * not be an Activity. Every other case reports onShow(false).
	 */
	private void startGameResult() {
		if (!isShowGameResult) {
			if (mGameResult != null && mGameResult.getSt() != null
					&& mGameResult.getSt().equals("0")) {
				isShowGameResult = true;
				mOnGameResultListener.onShow(true);
				Intent intent = new Intent(cpContext, GameResultActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cpContext.startActivity(intent);
			} else {
				mOnGameResultListener.onShow(false);
			}
			LogUtil.Verbose("tag", "isTopActivity");
		}
	}

	public OnGameResultListener getGameLisener() {
		return mOnGameResultListener;
	}

	/**
	 * Clears the go-home flag and fetches the last result in the background unless a fetch is
	 * already running. The result is read later through getGameResult or setOnGameResultListener.
	 */
	public void startPlayGame() {
		if (!isGetGameResult) {
			LogUtil.Verbose("tag", "startPlayGame");
			setGoGameHome(false);
			new GetGameResultTask().execute();
		}
	}

	public GameResult getGameResult() {
		return mGameResult;
	}

	class GetGameResultTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing first means readers see null until a valid result arrives.
			mGameResult = null;
			isGetGameResult = true;
			// Makes up to RELOAD_TIMES (3) requests. A reply is kept only when st is "0"; anything
			// else is discarded and retried, so after three failures mGameResult stays null.
			for (int i = 0; mGameResult == null && i < RELOAD_TIMES; i++) {
				mGameResult = NetWorkTools.getInstance().getGameResult();
				if (mGameResult != null && !TextUtils.isEmpty(mGameResult.getSt())
						&& mGameResult.getSt().equals("0")) {
					break;
				} else {
					mGameResult = null;
				}
			}

			// Daily bonus. The key is today's date as yyyy-MM-dd plus "&gold", stored in the win
			// battle id table. The bonus request is sent only when today's key is absent, and the
			// key is saved only when that request returns st "0", so a failed request is tried
			// again on the next fetch that day.
			if (mGameResult != null) {
				mGameResult.setAddGold(false);
				String code = getTodayGoldId();
				if (!isHistoryID(code)) {
					LogUtil.Verbose("Apis", "这里是每天首次送1000豆");
					BaseInfo baseInfo = NetWorkTools.getInstance()
							.getAdd1000Gold();
					if (baseInfo != null
							&& !TextUtils.isEmpty(baseInfo.getSt())
							&& baseInfo.getSt().equals("0")) {
						mGameResult.setAddGold(true);
						insertId(code);
					} else {
						LogUtil.Verbose("Apis", "不需要补足1000豆");
					}
				}
			}
			isGetGameResult = false;
			return null;
		}

	}

	/**
	 * Linear search over every stored battle id; a null or empty list means the id is not found.
	 */
	private boolean isHistoryID(String id) {
		DBHelper dbHelper = DBHelper.getInstance(cpContext);
		List<String> list = dbHelper.queryWinBattleID();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (id.equals(list.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void insertId(String id) {
		DBHelper dbHelper = DBHelper.getInstance(cpContext);
		dbHelper.insertWinBattleID(id);
	}

	private String getTodayGoldId() {

		return getToday() + "&gold";
	}

	/**
	 * Formats in the device's default time zone, so the day boundary follows the local clock.
	 */
	private String getToday() {
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
		return sFormat.format(new Date());
	}

	/**
	 * Registers the device with the push service and starts its service; both callbacks only print
	 * the outcome.
	 */
	public static void pushInit(Context context) {
		XGPushManager.registerPush(context, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object arg0, int arg1) {
				System.out.println("TPush注册成功，设备token为：" + arg0);
			}

			@Override
			public void onFail(Object arg0, int arg1, String arg2) {
				System.out.println("TPush注册失败：" + arg0 + arg2);
			}
		});
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

	private void setTag() {}

	public void setOnSeckillListening(OnSeckillListening onSeckillListening) {
		mOnSeckillListening = onSeckillListening;
	}

	/**
	 * Connects seckill start and stop events to the registered OnSeckillListening: start shows the
	 * banner with empty text and stop hides it, while timer and data events are ignored. Runs
	 * after each successful login.
	 */
	private void initSeckill() {
		SeckillManage seckillManage = SeckillManage.getInstence();
		seckillManage.addSeckillManageListener(new SeckillManage.SeckillManageListener() {

			@Override
			public void onTimerOut(SeckillDetailInfo mSeckillDetailInfo) {}

			@Override
			public void onDataChange(SeckillDetailInfo mSeckillDetailInfo) {}

			@Override
			public void onStop(SeckillDetailInfo mSeckillDetailInfo) {
				if (mOnSeckillListening != null) {
					mOnSeckillListening.showSeckillInfo(false, "");
				}
			}

			@Override
			public void onStart(SeckillDetailInfo mSeckillDetailInfo, long time) {
				if (mOnSeckillListening != null) {
					mOnSeckillListening.showSeckillInfo(true, "");
				}
			}
		});
		seckillManage.start();
	}
	/**
	 * Countdown driver. Each run lowers testI and, while it is still positive, shows the remaining
	 * seconds and reposts itself after 1000 ms. From the initial 40, the first tick shows 39, and
	 * the 40th tick reaches 0, hides the banner and reports success with a fixed code.
	 */
	Runnable mTestRunnable = new Runnable() {
		
		@Override
		public void run() {
			testI--;
			
			if(testI>0){
				if (mOnSeckillListening != null) {
					mOnSeckillListening.showSeckillInfo(true, "距离秒杀还有 00:" + testI);
					LogUtil.Error("LogUtil", "距离秒杀还有 00:" + testI);
				}
				mTestHandler.postDelayed(mTestRunnable, 1000);
			}else{
				mOnSeckillListening.showSeckillInfo(false, "秒杀结束，隐藏");
				if (mOnSeckillListening != null) {
					mOnSeckillListening.seckillSucceeded("code123");
					LogUtil.Error("LogUtil", "seckillSucceeded");
				}
			}
		}
	};
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that builds
	 * the singleton.
	 */
	Handler mTestHandler = new Handler();
	
	private void testSeckill(){
		
		mTestHandler.postDelayed(mTestRunnable, 1000);
		LogUtil.Error("LogUtil", "testSeckill");
		
	}
	
	/**
	 * This forwarder and the two below do nothing when no listener is registered.
	 */
	public void seckillSucceeded(String code) {
		if (mOnSeckillListening != null) {
			mOnSeckillListening.seckillSucceeded(code);
			LogUtil.Error("LogUtil", "seckillSucceeded");
		}
	}
	public void seckillFreeSucceeded(String code) {
		if (mOnSeckillListening != null) {
			mOnSeckillListening.seckillFreeSucceeded(code);
			LogUtil.Error("LogUtil", "seckillSucceeded");
		}
	}
	public void seckillShowSeckillInfo(String string) {
		if (mOnSeckillListening != null) {
			mOnSeckillListening.showSeckillInfo(true, string);
		}
	}

	/**
	 * A score of 0 is ignored. The passed context is replaced by cpContext, and only the score key
	 * is written, so any level keys already in the preferences go out with it, or no level data if
	 * there is none.
	 */
	public void upLoadScore(Context context, int score) {
		if (score != 0) {
			context = cpContext;
			context.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
					.putInt("score", score).commit();
			new UploadScoreTask().execute();
		}
	}

	// 将关卡号按 "." 分段后每段补零到相同长度再拼接
	public String getGuanKa(String guanka) {
		// Example: "3.12" splits into "3" and "12". The widest segment has 2 characters, under the
		// minimum 4, so each is padded to 4 and the result is "00030012". "12345.6" widens to 5
		// and gives "1234500006". A value without a dot is only left-padded, so "7" becomes
		// "0007". Null or empty gives "", which makes UploadScoreTask leave out the level
		// elements.
		String guanKaStr = "";
		// A long segment widens this level's code only, not the ones uploaded after it.
		int guanKaLength = mGuanKaLength;
		if (!TextUtils.isEmpty(guanka)) {
			if (guanka.contains(mSplitString)) {
				// The dot is escaped because split takes a regular expression, where a bare dot
				// would match every character.
				String[] guanKaArr = guanka.split("\\" + mSplitString);
				for (String gKString : guanKaArr) {
					if (gKString.length() > guanKaLength) {
						guanKaLength = gKString.length();
					}
				}
				for (String gKString : guanKaArr) {
					while (gKString.length() < guanKaLength) {
						gKString = "0" + gKString;
					}
					guanKaStr += gKString;
				}

			} else {
				guanKaStr = guanka;
				while (guanKaStr.length() < mGuanKaLength) {
					guanKaStr = "0" + guanKaStr;
				}
			}
		}
		return guanKaStr;
	}

	/**
	 * Stores score and level data before queuing the upload, so they survive a failed request or
	 * process death and are retried by the next UploadScoreTask. A score of 0 is neither stored
	 * nor logged.
	 */
	public void upLoadScore(String gurkaType, String guanka, String guankaName,
			int score) {
		if (score != 0) {
			putUploadData(gurkaType, guanka, guankaName, score);
			statisticEvent(cpContext, "smzj", "upLoadScoreClick", "guanKa=" + guanka + "&score="
					+ score, "游戏自动上传分数", Uid);
			new UploadScoreTask().execute();
		}
	}

	/**
	 * Sends whatever pending score is stored, not the score of the call that queued it; a stored
	 * score of zero or less means there is nothing to send.
	 */
	class UploadScoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int mScore = cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE)
					.getInt("score", 0);
			if (mScore <= 0) {
				LogUtil.Verbose("tag", "不需要上传");
				return null;
			}
			String mUploadGuankaType = cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE)
					.getString("mUploadGuanKaType", "");
			String mUploadGuanka = cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE)
					.getString("mUploadGuanka", "");
			String mUploadGuankaName =cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE)
					.getString("mUploadGuankaName", "");
			// An absent battleid key sends an empty battleid element.
			String battleid = cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE)
					.getString("battleid", "");
			String from = "";
			StringBuffer params1 = new StringBuffer("");
			// Request layout: command, uid, the device configStr, device id, an empty from, score
			// and battle id, then the level elements only when getGuanKa returns a non-empty code.
			params1.append("<xml><a>submitscorev07</a><cmd>submitscorev07</cmd><uid>")
					.append(Apis.Uid).append("</uid>").append(
							configStr);
			params1.append("<communityid>" + Apis.deviceId + "</communityid>");
			params1.append("<from>").append(from).append("</from>");
			params1.append("<score>").append(mScore).append("</score><battleid>")
					.append(battleid).append("</battleid>");
			String guankaStr = getGuanKa(mUploadGuanka);
			if (!TextUtils.isEmpty(guankaStr)) {
				params1.append("<gamecategory>")
						.append(mUploadGuankaType).append("</gamecategory>");
				params1.append("<gamelevel>")
						.append(guankaStr)
						.append("</gamelevel>");
				params1.append("<gameleveldesc>")
						.append(mUploadGuankaName).append("</gameleveldesc>");
			}

			params1.append("</xml>");
			String requestBody = params1.toString();
			String url = UrlUtil.encodeUrl(getRequestUrl(Apis.UPLOAD_SCORE_ACTION));
			HttpGetPush mhttphandle = new HttpGetPush();
			try (InputStream is = mhttphandle.GetRequest(url, requestBody)) {
				DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
				// 不解析服务器返回内容中的 DOCTYPE 和外部实体
				try {
					domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// A parser that does not support the disallow-doctype feature throws here, and
					// entity expansion is turned off instead.
					domfac.setExpandEntityReferences(false);
				}
				DocumentBuilder dombuilder = domfac.newDocumentBuilder();
				Document doc = dombuilder.parse(is);
				Element root = doc.getDocumentElement();
				// Only the first st element is read. A missing st or empty text throws, which the
				// catch below logs, and the data stays stored for a later attempt.
				NodeList stNodes = root.getElementsByTagName("st");
				Element stElement = (Element) stNodes.item(0);
				String st = stElement.getFirstChild().getNodeValue();

				// Stored data is removed only on st "0"; any other status keeps it for the next
				// UploadScoreTask.
				if (st.equals("0")) {
					cleanUploadData();
					LogUtil.Verbose("tag", "上传 成功：" + mScore);
				} else {
					LogUtil.Verbose("tag", "上传 失败：" + mScore);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Each key is committed in its own synchronous edit, with the score written first.
	 */
	private void putUploadData(String gurkaType, String guanka,
			String guankaName, int score) {
		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.putInt("score", score).commit();
		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.putString("mUploadGuanKaType", gurkaType).commit();
		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.putString("mUploadGuanka", guanka).commit();
		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.putString("mUploadGuankaName", guankaName).commit();
	}
	/**
	 * Removes the four keys that putUploadData writes; battleid is not among them.
	 */
	private void cleanUploadData() {

		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.remove("score").commit();
		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.remove("mUploadGuanKaType").commit();
		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.remove("mUploadGuanka").commit();
		cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit()
				.remove("mUploadGuankaName").commit();

	}

	/**
	 * Passes the score to UpLoadScoreAcitvity as the "score" extra instead of storing it; NEW_TASK
	 * allows a non-Activity context.
	 */
	public void upLoadScoreWithUI(Context context, int score) {
		Intent upLoadScoreAcitvity = new Intent(context,
				UpLoadScoreAcitvity.class);
		upLoadScoreAcitvity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		upLoadScoreAcitvity.putExtra("score", score);
		context.startActivity(upLoadScoreAcitvity);
	}
	public boolean isGoGameHome() {
		return isGoGameHome;
	}

	public void setGoGameHome(boolean isGoGameHome) {
		this.isGoGameHome = isGoGameHome;
	}

	/**
	 * 从其他游戏跳转到PK社区
	 * 
	 * @param activity
	 */
	public void goPKBattlefieldReport(Context activity) {
		// Records the click as a statistic event before opening the hall.
		statisticEvent(activity, "smzj", "gameToPKClick", "", "游戏点击进入PK社区", Uid);
		goPkHall(activity, "", new Intent(), false);
	}

	/**
	 * 
	 * 结束页面跳转（战报跳页面）
	 * 
	 * @param activity
	 * 
	 */

	public void goJieShuBattlefieldReport(Context activity) {

		goPkHall(activity, "", new Intent(), false);
	}

	/**
	 * 进入挑战
	 * 
	 * @param activity
	 */

	public void challenge(Context activity) {

		goPkHall(activity, "", new Intent(), true);
	}

	/**
	 * Adds the hall target, NEW_TASK and both extras to the given Intent. from falls back to
	 * FROM_END_GAME only when the caller has not put one; the callers here pass a fresh Intent, so
	 * they always get it, and isZhanShu is true only for challenge.
	 */
	private void goPkHall(Context activity, String from, Intent intent,
			boolean isZhanShu) {
		intent.setClass(activity, PKMainTabHostActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("cpActivityonClick", from);
		intent.putExtra("isZhanShu", isZhanShu);
		if (intent.getStringExtra("from") == null) {
			intent.putExtra("from", FROM_END_GAME);
		}
		activity.startActivity(intent);
	}

	/**
	 * Removes the floating view when both the window manager and the view exist, and clears the
	 * view reference so a second call skips it. Failures from removeView are printed and ignored.
	 */
	public void onDestroy() {
		try {
			if (mWindowManager != null) {
				if (mLayout_end != null) {
					mWindowManager.removeView(mLayout_end);
					mLayout_end = null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the payload on a worker thread and acts on it on the main thread.
	 */
	private class ParserPushTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String data = params[0];
			try {
				data = data.replace("\\", "");
				data = data.replace("\\\\", "");
				LogUtil.Verbose("data", data);
				// A payload that is not valid JSON throws here and is only logged.
				JSONObject json = new JSONObject(data);
				// A new PushDataInfo is created for every payload that parses, so a missing type
				// or id key leaves that field unset.
				mPushDataInfo = new PushDataInfo();
				if (!json.isNull("type")) {
					mPushDataInfo.setType(json.getString("type"));
				}

				if (!json.isNull("id")) {
					mPushDataInfo.setLeiTaiId(json.getString("id"));
				}
				// Reads MSG_ID at this point, so it reflects the most recent parserPush call.
				String str = "pushId=" + MSG_ID + "&type="
						+ mPushDataInfo.getType() + "&LeiTaiId="
						+ mPushDataInfo.getLeiTaiId();
				statisticEvent(cpContext, "smzj", "pushToPkGame", str, "push跳转到pk", Uid);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// CHAOYUE, HUOSHENG, JIESHU and MEIHUOSHENG map to PUSH_TO_LEITAI; 3DAY, 7DAY and
			// LEITAI map to PUSH_TO_ZHANBAO. An empty type returns before PushReceiver.data is
			// cleared, while an unknown type opens nothing but still clears it.
			if (mPushDataInfo != null) {
				String typeString = mPushDataInfo.getType();
				if (TextUtils.isEmpty(typeString)) {
					super.onPostExecute(result);
					return;
				}
				if (typeString.equals(PushDataInfo.PUSH_DATA_TYPE_CHAOYUE)) {
					mPushDataInfo.setToActivityType(PushDataInfo.PUSH_TO_LEITAI);
				} else if (typeString.equals(PushDataInfo.PUSH_DATA_TYPE_HUOSHENG)) {
					mPushDataInfo.setToActivityType(PushDataInfo.PUSH_TO_LEITAI);
				} else if (typeString.equals(PushDataInfo.PUSH_DATA_TYPE_3DAY)) {
					mPushDataInfo.setToActivityType(PushDataInfo.PUSH_TO_ZHANBAO);
				} else if (typeString.equals(PushDataInfo.PUSH_DATA_TYPE_7DAY)) {
					mPushDataInfo.setToActivityType(PushDataInfo.PUSH_TO_ZHANBAO);
				} else if (typeString.equals(PushDataInfo.PUSH_DATA_TYPE_JIESHU)) {
					mPushDataInfo.setToActivityType(PushDataInfo.PUSH_TO_LEITAI);
				} else if (typeString.equals(PushDataInfo.PUSH_DATA_TYPE_LEITAI)) {
					mPushDataInfo.setToActivityType(PushDataInfo.PUSH_TO_ZHANBAO);
				} else if (typeString.equals(PushDataInfo.PUSH_DATA_TYPE_MEIHUOSHENG)) {
					mPushDataInfo.setToActivityType(PushDataInfo.PUSH_TO_LEITAI);
				}

				// No push extras are put on the Intent; the parsed data stays reachable through
				// getPushDataInfo.
				if (mPushDataInfo.getToActivityType() != null) {
					Intent intent = new Intent();
					goPkHall(cpContext, "", intent, false);
				}
				PushReceiver.data = null;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Applies the login result on the main thread. initApis, the seckill listener and a score
	 * upload run only for a non-null result, inside one try, so an exception in any step skips the
	 * steps after it. isLogining is cleared either way.
	 */
	private class DoLoginTask extends AsyncTask<Void, Void, NewLoginInfo> {

		@Override
		protected NewLoginInfo doInBackground(Void... params) {
			// Set on the worker thread, so between execute() and this point onResume may still
			// read false.
			isLogining = true;
			return NetWorkTools.getInstance().doLogin();
		}

		@Override
		protected void onPostExecute(NewLoginInfo result) {
			if (result != null) {
				try {
					System.out.println("newLoginInfo:" + result.toString());
					Apis.this.initApis(result);
					initSeckill();
					new UploadScoreTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isLogining = false;
			super.onPostExecute(result);
		}

	}

	/**
	 * showSeckillInfo receives either empty text or a countdown text from the code here; the
	 * listener is registered through setOnSeckillListening.
	 */
	public interface OnSeckillListening {
		public void showSeckillInfo(boolean isNeedShow, String time);

		public void seckillSucceeded(String url);

		public void seckillFreeSucceeded(String url);
	}

	/**
	 * onShow reports whether startGameResult opened the result screen.
	 */
	public interface OnGameResultListener {
		public void onClose(int tag);

		public void onShow(boolean isShow);
	}

	/**
	 * Stores the host label in Appname cut to its first four characters, so a six-character label
	 * keeps only four. If the lookup fails, the previous Appname is returned.
	 */
	public String getAppNameByPackageName() {
		PackageManager pm = cpContext.getPackageManager();
		try {
			String temp = pm
					.getApplicationLabel(
							pm.getApplicationInfo(cpContext.getPackageName(),
									PackageManager.GET_META_DATA)).toString();
			if (temp != null) {
				Appname = temp;
			}
			if (Appname.length() > 4) {
				Appname = Appname.substring(0, 4);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Appname;
	}

	/**
	 * @return 完整的应用名
	 */
	public String getAppNameByPackageNameQuan() {

		PackageManager pm = cpContext.getPackageManager();

		// Fallback used when the package lookup fails; unlike getAppNameByPackageName, the label
		// is returned in full.
		String temp = "PKgame社区";

		try {
			temp = pm.getApplicationLabel(pm.getApplicationInfo(
					cpContext.getPackageName(), PackageManager.GET_META_DATA))
					.toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return temp;

	}

	private ImageLoaderConfiguration config;

	/**
	 * Configures the global ImageLoader on each init. The disk cache holds up to 80 MB and 100
	 * files; the pool has two threads per core (8 on a four-core device) at NORM_PRIORITY - 2. The
	 * LIFO queue loads the most recently requested image first, and cache file names are MD5
	 * hashes. The friend_moren drawable is the default for failed loads and empty URIs and is
	 * looked up through getResId, so cpContext must already be set.
	 */
	private void InitImageloadConfig() {

		config = new ImageLoaderConfiguration.Builder(
				cpContext)
				.discCacheSize(80 * 1024 * 1024)
				// 缓存到文件的最大空间 80M
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 降低线程的优先级保证主UI线程不受太大影响
				.threadPoolSize(Runtime.getRuntime().availableProcessors() * 2)
				.discCacheFileCount(100)
				// 缓存中文件数量
				.discCacheExtraOptions(800, 800, Bitmap.CompressFormat.JPEG, 100, null)
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.showImageOnFail(
										getResId("friend_moren",
												"drawable"))
								.showImageForEmptyUri(
										getResId("friend_moren",
												"drawable"))
								.showImageOnFail(
										getResId("friend_moren", "drawable"))
								.cacheOnDisc(true).cacheInMemory(true)
								.resetViewBeforeLoading(true).build())
				.writeDebugLogs().tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();

		// ImageLoader must be initialized before any display call; the library's logging is
		// switched off right after.
		ImageLoader.getInstance().init(config);
		L.disableLogging();

	}
}

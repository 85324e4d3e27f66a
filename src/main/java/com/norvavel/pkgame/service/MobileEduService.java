/*
 * Builds XML request bodies for a game server and queues most of them as POST resources on
 * ConnectionManager, whose listeners receive the replies. The usual path is: a public method gets
 * an empty buffer from handleCommonParams, appends elements such as uid, communityid and the
 * config fragment, resolves a URL through Apis and UrlUtil.encodeUrl, then calls an addTask
 * overload with a request key. The addTask overloads wrap this in a Resource carrying the body as
 * a request property. doLogin is the exception: it posts synchronously through HttpGetPush, and
 * parsGetwelcom parses the reply with KXmlParser, writing the results into Apis static fields and
 * SharedPreferences. Request bodies read Apis static state such as Uid and deviceId at call time,
 * while config and configV06 are fixed once, when the singleton is built.
 */
package com.norvavel.pkgame.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Build;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.kxml.KXmlParser;
import com.norvavel.pkgame.service.kxml.XmlPullParser;
import com.norvavel.pkgame.service.net.Resource;
import com.norvavel.pkgame.service.net.UrlUtil;
import com.norvavel.pkgame.service.vo.GuessParameter;
import com.norvavel.pkgame.service.vo.LoginInfo;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.TextUtil;
import com.norvavel.pkgame.util.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobileEduService
{

	/**
	 * Created lazily by the first getInstance call and then kept in this static field for the life
	 * of the process.
	 */
	private static MobileEduService instance = null;

	/**
	 * XML fragment of imei, imsi and sdkvsn elements that many builders append inside their xml
	 * root. It is built only once, so it keeps whatever IMEI and IMSI Apis reported when the
	 * singleton was created.
	 */
	public String config;
	
	/** V06版本的config数据 */
	public String configV06;
	/**
	 * 网络连接的管理器。
	 */
	private ConnectionManager connManager;

	/**
	 * 构造方法。
	 */
	private MobileEduService()
	{

		// Both fragments are computed here, so Apis must already be able to report IMEI and IMSI
		// before the first getInstance call. Later changes to those values do not reach config.
		config = "<imei>"+Apis.getInstance().getIMEI()+"</imei><imsi>"+Apis.getInstance().getIMSI()+"</imsi><sdkvsn>"+Apis.PKGAME_VERSION+"</sdkvsn>";
		
		// Same shape as config except for the sdkvsn value, which comes from the V06 version
		// constant; only queryPkHall appends it.
		configV06 = "<imei>"+Apis.getInstance().getIMEI()+"</imei><imsi>"+Apis.getInstance().getIMSI()+"</imsi><sdkvsn>"+Apis.PKGAME_VERSION_V06+"</sdkvsn>";
		// Every queued Resource in this class goes to this shared manager, which performs the
		// network or local work and notifies the listener.
		connManager = ConnectionManager.getInstance();
	}

	/**
	 * 创建一个新实例。
	 * 
	 * @return 返回当前类的实例。
	 */
	public static MobileEduService getInstance()
	{
		// The first call runs the constructor, which reads Apis; every later call returns the same
		// object.
		if (instance == null)
		{
			instance = new MobileEduService();
		}

		return instance;
	}


	/**
	 * 返回请求URL。
	 * 
	 * @return 返回请求URL。
	 */
	private String getRequestHttp(String actionName)
	{
		// Callers mostly pass an empty action name and then run the result through
		// UrlUtil.encodeUrl before queueing it.
		return Apis.getInstance().getRequestUrl(actionName);
	}
	
	/**
	 *	返回V06请求URL。 
	 * @return
	 */
	private String getRequestHttpV06(String actionName)
	{
		// The V06 URL variant; queryPkHall is its only caller.
		return Apis.getInstance().getpkquanRequestUrlV06(actionName);
	}

	private StringBuffer handleCommonParams()
	{
		// A fresh empty buffer on every call, so requests never share state. Each builder except
		// acceptChallenge starts from here, so anything added to this buffer would prefix all of
		// those bodies.
		return new StringBuffer("");
	}

	/**
	 * 转义XML文本内容中的特殊字符。
	 */
	private static String escapeXml(String s)
	{
		// A null input gives null back, which appears as the text "null" once concatenated into a
		// request. Example: "Tom & <Jerry>" becomes "Tom &amp; &lt;Jerry&gt;".
		if (s == null)
		{
			return null;
		}
		// The capacity is only a starting size; each escaped character adds up to five more, and
		// the buffer grows as needed.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Only these five characters are replaced; every other character, including control
			// characters, is copied unchanged. The two updateUserInfo overloads are the callers;
			// other builders concatenate their arguments as given.
			switch (c)
			{
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
	/***************************************************************************
	 * 登录并获取欢迎信息。
	 * 
	 * @param listener
	 *            监听器。
	 */
	public void doLogin(Context context,ConsumerDataListener listener)
	{
		// The logging flag is set for the duration of the exchange; because IOException is caught
		// below, the reset at the end still runs when the request or the read fails that way.
		Apis.getInstance().setLogining(true);
		StringBuffer sb = handleCommonParams();
		// The body uses the same command as firstLoginPKQuan, but here the reply is parsed locally
		// instead of being handed to a listener.
		sb.append("<xml><a>getwelcomev07</a><cmd>getwelcomev07</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid><sdkvsn>"+Apis.PKGAME_VERSION+"</sdkvsn><from>");
		sb.append("</from>");
		sb.append("<cpid>"+Apis.cpid+"</cpid><gid>"+Apis.gid+"</gid><qid>"+Apis.qid+"</qid><imei>"+Apis.getInstance().getIMEI()+"</imei><from>");
		// The mobile type is sent as the fixed value 01, and the device model comes from
		// Build.MODEL.
		sb.append("</from><imsi>"+Apis.getInstance().getIMSI()+"</imsi><mobtype>01</mobtype><mobileSeries>"+Build.MODEL+"</mobileSeries>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");

		
		String params = sb.toString();
		LogUtil.Verbose("-----requestBody is", params);
		HttpGetPush httpGetPush = new HttpGetPush();
		
		InputStream input = null;
		try {
			// Unlike the other requests, this one is not queued: HttpGetPush posts to Apis.URL
			// directly, so doLogin blocks its caller until the response has been read and parsed.
			input = httpGetPush.GetRequest(Apis.URL,params);
			parsGetwelcom(input,context);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
		Apis.getInstance().setLogining(false);
	}
	
	/**
	 * 	解析欢迎接口返回的XML数据并保存登录信息
	 * @param input
	 * @param mContext
	 * @throws IOException
	 */
	private void parsGetwelcom(InputStream input,Context mContext) throws IOException {

		// The whole response is copied once for logging and then rewound to the mark, so the
		// parser still reads it from the start. The mark has no size limit, so BufferedInputStream
		// keeps it valid for a response of any length.
		InputStream input4Log = new BufferedInputStream(input);
		// The response is copied byte by byte into memory only so it can be logged as text; the
		// same bytes are then parsed after the reset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b;
		input4Log.mark(Integer.MAX_VALUE);
		while ((b = input4Log.read()) != -1) {
			baos.write(b);
		}
		baos.flush();
		byte[] tmpByte = baos.toByteArray();
		baos.close();
		
		// Decoding as UTF-8 here is just for the log. The parser later gets a null encoding, which
		// makes an XmlPullParser take the encoding from the document itself.
		String inputString = new String(tmpByte, "utf-8");
		LogUtil.Error("-----inputstream is", inputString);
		// 回到标记处，重新读取数据进行解析
		input4Log.reset();
		// Reassigning input makes the finally block close the buffered wrapper, which also closes
		// the stream it wraps.
		input = input4Log;
		
		// Stays null if the root check fails, and then the persistence block at the end is
		// skipped.
		LoginInfo loginInfo = null;
		try {
			try {
				XmlPullParser parser = new KXmlParser();
				parser.setInput(input, null);
				// Moves past the prolog and whitespace to the first start tag; text found before
				// it makes nextTag throw.
				parser.nextTag();

				// root
				String rootName = parser.getName();
				// Any root other than xml, for example a response with a result root, throws here
				// and is only logged by the outer catch.
				if (rootName == null || !rootName.equals("xml")) {
					throw new IllegalArgumentException("xml root node error.");
				}
				loginInfo = new LoginInfo();
				// The later key check compares against this same constant, so it passes whenever
				// loginInfo has been created.
				loginInfo.setRequestKey("901010");
				parser.require(XmlPullParser.START_TAG, null, "xml");

				// Each pass reads one child of the root. nextText consumes the child's text and
				// leaves the parser on that child's end tag, which the paired require calls
				// confirm. The loop ends at the closing xml tag.
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					String name = parser.getName();
					if (name != null && name.equals("st")) {
						parser.require(XmlPullParser.START_TAG, null, "st");
						String st = parser.nextText();
						loginInfo.setSt(st);
						parser.require(XmlPullParser.END_TAG, null, "st");
					}else if (name != null && name.equals("greet")) {
						parser.require(XmlPullParser.START_TAG, null, "greet");
						String greet = parser.nextText();
						loginInfo.setGreet(greet);
						parser.require(XmlPullParser.END_TAG, null, "greet");
					}else if (name != null && name.equals("uid")) {
						parser.require(XmlPullParser.START_TAG, null, "uid");
						String uid = parser.nextText();
						loginInfo.setUid(uid);
						parser.require(XmlPullParser.END_TAG, null, "uid");
					}else if (name != null && name.equals("ishaspush")) {
						parser.require(XmlPullParser.START_TAG, null, "ishaspush");
						String push = parser.nextText();
						loginInfo.setpushFlag(push);
						parser.require(XmlPullParser.END_TAG, null, "ishaspush");
					}else if (name != null && name.equals("msg")) {
						parser.require(XmlPullParser.START_TAG, null, "msg");
						String msg = parser.nextText();
						loginInfo.setMsg(msg);
						parser.require(XmlPullParser.END_TAG, null, "msg");
					}else if (name != null && name.equals("msginfo")) {
						parser.require(XmlPullParser.START_TAG, null, "msginfo");
						String msginfo = parser.nextText();
						loginInfo.setMsgInfo(msginfo);
						parser.require(XmlPullParser.END_TAG, null, "msginfo");

					} else if (name != null && name.equals("ishasgamedownlist")) {
						parser.require(XmlPullParser.START_TAG, null,
								"ishasgamedownlist");
						String ishasgamedownlist = parser.nextText();
						loginInfo.setIshasgamedownlist(ishasgamedownlist);
						parser.require(XmlPullParser.END_TAG, null,
								"ishasgamedownlist");
					} else if (name != null && name.equals("sharepic")) {
						parser.require(XmlPullParser.START_TAG, null,
								"sharepic");
						String sharePic = parser.nextText();
						// These five values go straight into Apis static fields as they are
						// parsed. They stay set even if parsing later fails or the uid turns out
						// empty, unlike uid and greet, which are applied only after the checks
						// below.
						Apis.sharePic = sharePic;
						
						LogUtil.Verbose("Apis.sharePic","Apis.sharePic:"+ Apis.sharePic);
						parser.require(XmlPullParser.END_TAG, null, "sharepic");
					}else if (name != null && name.equals("ishasshare")) {
						parser.require(XmlPullParser.START_TAG, null,
								"ishasshare");
						String ishasshare = parser.nextText();
						Apis.ishasshare= ishasshare;
						parser.require(XmlPullParser.END_TAG, null, "ishasshare");
					}else if (name != null && name.equals("area")) {
						parser.require(XmlPullParser.START_TAG, null,
								"area");
						String area = parser.nextText();
						Apis.area= area;
						parser.require(XmlPullParser.END_TAG, null, "area");
					}else if (name != null && name.equals("isnewuser")) {
						parser.require(XmlPullParser.START_TAG, null,
								"isnewuser");
						String isnewuser = parser.nextText();
						Apis.isnewuser= isnewuser;
						parser.require(XmlPullParser.END_TAG, null, "isnewuser");
					}else if (name != null && name.equals("mNewUserAward")) {
						parser.require(XmlPullParser.START_TAG, null,
								"mNewUserAward");
						String mNewUserAward = parser.nextText();
						Apis.mNewUserAward= mNewUserAward;
						parser.require(XmlPullParser.END_TAG, null, "mNewUserAward");
					}else {
						// Unrecognised elements are skipped by reading their text. nextText throws
						// on a child that has nested elements, so such a child ends the parse, and
						// the fields read before it are still kept and persisted.
						parser.nextText();
					}
				}

				// After the loop the parser must sit on the closing xml tag, and the next event
				// must be the end of the document; trailing content throws here.
				parser.require(XmlPullParser.END_TAG, null, "xml");
				parser.next();
				parser.require(XmlPullParser.END_DOCUMENT, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not parsing succeeded, closing the buffered stream that was swapped
			// in above.
			if (input != null) {
				input.close();
			}
		}
		
		if (loginInfo != null) {
			if (loginInfo.getRequestKey().equals("901010")) {
				// An absent or empty uid skips all persistence, so Apis.Uid and the stored
				// preferences keep their previous values.
				if (loginInfo.getUid() != null && loginInfo.getUid().length() > 0) {
					Apis.Uid = loginInfo.getUid();
					// An empty greeting leaves the earlier Apis.Greet in place.
					if (loginInfo.getGreet() != null && !loginInfo.getGreet().equals("")) {
						Apis.Greet = loginInfo.getGreet();
					}
					// The uid gets its own preferences file, named uid, apart from the main
					// preferences file; commit writes synchronously before continuing.
					SharedPreferences sharedPreferences = mContext
							.getSharedPreferences("uid",
									Context.MODE_PRIVATE);
					sharedPreferences.edit()
							.putString("uid", Apis.Uid)
							.commit();
					
					sharedPreferences = mContext
							.getSharedPreferences(
									Apis.SHARE_PREFERENCES_PKGAME_NAME,
									Context.MODE_PRIVATE);
					// If the response had no ishasgamedownlist element, the value is null, and
					// SharedPreferences treats putString with null as removing the key.
					sharedPreferences.edit()
							.putString("ishasgamedownlist",
									loginInfo.getIshasgamedownlist()).commit();
					
					// The push flag from the reply is kept in memory and also written to its own
					// preferences file.
					Apis.switch_push = loginInfo.getPushFlag();					
					SharedPreferences sp = mContext.getSharedPreferences("pkgame_switch_push",
								Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("pkgame_switch_push", Apis.switch_push);
					editor.commit();
					
					// The value >-< acts as a marker for no stored key. When it is found, the key
					// is loaded from the bundled properties asset and written back.
					Apis.awakenKey = mContext.getSharedPreferences("pkpay_awaken_game",
								Context.MODE_PRIVATE).
									getString("pkpay_awaken_game_key", ">-<");
					if (Apis.awakenKey.equals(">-<")) {
						Properties prop = new Properties();
						// Try-with-resources closes the asset stream. If the asset is missing, the
						// IOException is caught and prop stays empty.
						try (InputStream is = mContext.getAssets().open("tompkgame.properties")) {
								prop.load(is);
						} catch (IOException e) {
							e.printStackTrace();
						}
						 			
						// With an empty prop this returns the marker itself, so the marker is
						// stored and the asset is tried again on the next successful login.
						Apis.awakenKey = prop.getProperty("awakengamekey", ">-<");
						mContext.getSharedPreferences("pkpay_awaken_game",
							Context.MODE_PRIVATE).edit().putString("pkpay_awaken_game_key", Apis.awakenKey).commit();
					}
					
					// Records the time of each login that had a uid, in milliseconds, under the
					// key start in the same preferences file as the key.
					long start = System.currentTimeMillis();
					mContext.getSharedPreferences("pkpay_awaken_game",Context.MODE_PRIVATE).
					edit().putLong("start",start).commit();
				}
			}
		}
	}
	
	/***************************************************************************
	 * 查询用户信息
	 */
	public void queryMeAction(
			ConsumerDataListener consumerDataListener,
			String from,String mid,int pn,int ps)
	{
		StringBuffer sb = handleCommonParams();
		// The page number and page size are written as decimal text; for example pn 1 and ps 20
		// give <pn>1</pn><ps>20</ps>.
		sb.append("<xml><a>getuserinfov07</a><cmd>getuserinfov07</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append(config);
		sb.append("<from>"+from+"</from>");
		sb.append("<pn>"+pn+"</pn>");
		sb.append("<ps>"+ps+"</ps>");
		sb.append("<size>" + Apis.size + "</size>");
		sb.append("</xml>");
		String params = sb.toString();

		// The empty action name gives the default request URL, which is then encoded; most
		// builders below repeat this pair of steps.
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		// The key is stored on the Resource and lets the listener tell which request a response
		// belongs to.
		addTask("903018", consumerDataListener, rUrl, params);
	}

	/***************************************************************************
	 * 请求PK大厅对战列表
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 */
	public void queryPkHall(
			ConsumerDataListener consumerDataListener,
			String from,String mid)
	{

		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// The only builder that uses configV06 and the V06 URL. The mid argument is sent as
		// msgvsn.
		sb.append("<xml><a>getbattlelistv06</a><cmd>getbattlelistv06</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append(configV06);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>"
				+ from);
		// The from element is opened on the previous call and closed here, so from lands between
		// the two tags.
		sb.append("</from><size>" + Apis.size + "</size><pt>" + Apis.pt
				+ "</pt><msgvsn>" + mid + "</msgvsn></xml>");

		String params = sb.toString();

		String url = getRequestHttpV06("");
		
		String rUrl = UrlUtil.encodeUrl(url);
		
		addTask("901020", consumerDataListener, rUrl, params);
		
	}
	/***
	 * 请求综合排序
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	public void queryTopBoard(ConsumerDataListener consumerDataListener,
			String from)
	{
		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// Unlike queryPKTopBoard, this body has no a element, and the URL is built from
		// TOPBOARD_ACTION rather than the default action.
		sb.append("<xml><cmd>topboardv07</cmd><uid>" + Apis.Uid + "</uid>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>");
		sb.append(from + "</from></xml>");

		String params = sb.toString();
		// The full body is logged at error level before queueing.
		LogUtil.Error("pktop", params);
		String url = getRequestHttp(Apis.TOPBOARD_ACTION);
		String rUrl = UrlUtil.encodeUrl(url);
		
		addTask("903000", consumerDataListener, rUrl, params);
	}
	/***
	 * 请求pk圈数据
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	public void queryPKQuan(ConsumerDataListener consumerDataListener,
			String from,String mid,int pn,int ps,String bbid, String ucid,int ProgressStyle)
	{

		// xml格式请求
		String params = getPKQuanRequestBody(pn,ps);
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		System.out.println("params=="+params);
		System.out.println("requestUrl=="+rUrl);
		
		// This overload keeps the default resource type while taking the caller's progress style.
		addTask("903015", consumerDataListener, rUrl, ProgressStyle,params);
	}
	
	/**
	 * 	生成pk圈数据的请求体
	 * @param pn	页码
	 * @param ps	每页条数
	 * @return
	 */
	public String getPKQuanRequestBody(int pn,int ps){
		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// Public, so a caller can build this body without queueing a request. The body carries
		// empty imei, imsi, from and type elements and a literal sdkvsn instead of config. For
		// example, pn 2 and ps 10 give <pn>2</pn><ps>10</ps>.
		sb.append("<xml><a>getbattlelistv07</a><cmd>getbattlelistv07</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<imei></imei><imsi></imsi><sdkvsn>7.0.0</sdkvsn><from></from>");
		sb.append("<size>h</size>");
		sb.append("<pn>"+pn+"</pn>");
		sb.append("<ps>"+ps+"</ps>");
		sb.append("<type></type>");
		sb.append("</xml>");
		
		return sb.toString();
	}
	/***
	 * 创建pk圈
	 * 
	 * @param consumerDataListener
	 * @param from
	 * @param pn
	 * @param ps
	 */
	public void createAreanPKQuan(ConsumerDataListener consumerDataListener,
			String from, String mid, String pn, String ps, String bbid,
			String ucid,int ProgressStyle)
	{
		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// The body has fixed values: num 20 and cost 200, with size h.
		sb.append("<xml><a>submitbattlev07</a><cmd>submitbattlev07</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append(config);
		sb.append("<size>h</size>");
		sb.append("<num>20</num>");
		sb.append("<cost>200</cost></xml>");
		
		String params = sb.toString();
		
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		System.out.println("params=="+params);
		System.out.println("requestUrl=="+rUrl);
		System.out.println("Apis.HALL_ACTION==");
		
		// Queued with the caller's progress style and the default resource type.
		addTask("903020", consumerDataListener, rUrl,ProgressStyle, params);
	}
	
	/***
	 * 第一次登录
	 * 
	 * @param from
	 * @param pn
	 * @param ps
	 * @param bbid
	 * @param ucid
	 */
	public void firstLoginPKQuan(ConsumerDataListener consumerDataListener,
			String from,String mid,String pn,String ps,String bbid,String ucid,int ProgressStyle)
	{
		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// Sends the same command as doLogin, but queued through ConnectionManager, so the reply
		// goes to the listener and nothing is parsed or stored here.
		sb.append("<xml><a>getwelcomev07</a><cmd>getwelcomev07</cmd>");
		sb.append("<cpid>"+Apis.cpid+"</cpid><gid>"+Apis.gid+"</gid>" +
				"<qid>"+Apis.qid+"</qid>");
		sb.append("<mobileSeries>" + Build.MODEL + "</mobileSeries><mobtype>01</mobtype>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		// The communityid is a fixed literal here rather than Apis.deviceId, and imei, imsi and
		// from are sent empty.
		sb.append("<communityid>" + "00sdfiaaaadCbJ9sb" + "</communityid>");
		sb.append("<imei></imei><imsi></imsi><sdkvsn>7.0</sdkvsn><from></from>");
		sb.append("</xml>");
		
		String params = sb.toString();
		
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		System.out.println("params=="+params);
		System.out.println("requestUrl=="+rUrl);
		System.out.println("Apis.HALL_ACTION==");
		
		addTask("903021", consumerDataListener, rUrl,ProgressStyle, params);
	}
	
	/***
	 * 获赠金币
	 * 
	 * @param consumerDataListener
	 * @param from
	 * @param pn
	 * @param ps
	 * @param bbid
	 * @param ucid
	 * @param ProgressStyle
	 */
	public void getDouPKQuan(ConsumerDataListener consumerDataListener,
			String from,String mid,String pn,String ps,String bbid,String ucid,int ProgressStyle)
	{
		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// The body holds only uid, communityid and empty device elements, plus a literal sdkvsn.
		sb.append("<xml><a>addusergoldv07</a><cmd>addusergoldv07</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<imei></imei><imsi></imsi><sdkvsn>7.0</sdkvsn><from></from>");
		sb.append("</xml>");
		
		String params = sb.toString();
		
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		System.out.println("params=="+params);
		System.out.println("requestUrl=="+rUrl);
		System.out.println("Apis.HALL_ACTION==");
		
		// Queued under its own key with the caller's progress style.
		addTask("903022", consumerDataListener, rUrl,ProgressStyle, params);
	}
	
	/***
	 * 请求综合排序
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	public void queryPKTopBoard(ConsumerDataListener consumerDataListener,
			String from)
	{
		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// Same command as queryTopBoard, but with an a element and the default URL. Key 903004 is
		// also used by queryPkSequence.
		sb.append("<xml><a>topboardv07</a><cmd>topboardv07</cmd><uid>" + Apis.Uid + "</uid>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>");
		sb.append(from + "</from></xml>");

		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		addTask("903004", consumerDataListener, rUrl, params);
	}

	/**
	 * 请求消息列表
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param from
	 * @param mContext
	 *            用于读取保存的消息版本号
	 */
	public void queryMessages(ConsumerDataListener consumerDataListener,
			String from,Context mContext)
	{

		// xml格式请求
		StringBuffer sb = handleCommonParams();
		sb.append("<xml><a>getmsglistv06</a><cmd>getmsglistv06</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		
		// The stored message version list is sent back to the server. When nothing is stored yet,
		// the fixed default string is sent instead.
		String msgvsn = mContext.getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, Context.MODE_PRIVATE).getString("message_messagelist_msgvsn", "2,0#0|3,0#0|4,0#0|5,0#0|6,0#0");
		sb.append("<msgvsn>" + msgvsn + "</msgvsn>");
		sb.append("<cpid>"+Apis.cpid+"</cpid>");
		sb.append("<gid>"+ Apis.gid+"</gid>");
		sb.append("<qid>"+ Apis.qid+"</qid>");

		sb.append("<from>"
				+ from);
		sb.append("</from><size>" + Apis.size + "</size><entry>A</entry></xml>");
		String params = sb.toString();
		
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		// The only request that uses the overload taking a Context, which attaches the context to
		// the Resource.
		addTask("903002", consumerDataListener, rUrl, Apis.REMOTE, 1, params, mContext);
	}

	/***
	 * 请求获取消息详情接口
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	
	public void queryMessagesDetails(
			ConsumerDataListener consumerDataListener, String from)
	{

		// xml格式请求
		StringBuffer sb = handleCommonParams();
		sb.append("<xml><a>getmsginfov06</a><cmd>getmsginfov06</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");

		// The message version here is a fixed literal, not the stored value that queryMessages
		// uses.
		sb.append("<msgvsn>2,939877#1388632372279</msgvsn>");

		sb.append("<from>"
				+ from);
		sb.append("</from><size>" + Apis.size + "</size><entry>A</entry></xml>");
		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		// Passes the resource type and progress style explicitly; these match what the shorter
		// overload would supply.
		addTask("903003", consumerDataListener, rUrl, Apis.REMOTE, 1, params);
	}
	
	/***
	 * 请求战报详情战场
	 * 
	 * @param battleId
	 *            pkid
	 * @param from
	 *            标签
	 */
	public void queryExploitesData(
			ConsumerDataListener consumerDataListener, String battleId,
			String from)
	{

		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// The battle id is inserted as given, with a fixed size of h.
		sb.append("<xml><a>getbattledetailv06</a><cmd>getbattledetailv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>"
				+ from + "</from><size>h</size>");
		sb.append("<battleid>" + battleId + "</battleid></xml>");

		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901172", consumerDataListener, rUrl, params);
	}
	
	/***
	 * 请求战报详情
	 * 
	 * @param battleID
	 *            pkid
	 * @param from
	 *            标签
	 * @param pn
	 *            页数
	 * @param ps
	 *            行数
	 */
	public void queryZhanbaoDetails(
			ConsumerDataListener consumerDataListener, String battleID, String from, int pn, int ps)
			{

		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// Version 07 of the detail command; it adds pn and ps, taken from the int arguments.
		sb.append("<xml><a>getbattledetailv07</a><cmd>getbattledetailv07</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");

		sb.append(config);

		sb.append("<communityid>"
				+ Apis.deviceId + "</communityid>");
		sb.append("<pn>"+pn+"</pn>");
		sb.append("<ps>"+ps+"</ps>");
		sb.append("<from>"
				+ from + "</from><size>h</size>");
		sb.append("<battleid>" + battleID + "</battleid></xml>");

		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901173", consumerDataListener, rUrl, params);
	}
	/***
	 * 请求竞猜详情
	 * 
	 * @param guessId
	 *            pkid
	 * @param from
	 *            标签
	 */
	public void queryGuessData(
			ConsumerDataListener consumerDataListener, String guessId,
			String from)
	{

		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// The guess id is placed after config and communityid and closes the body.
		sb.append("<xml><a>getguessdetailv06</a><cmd>getguessdetailv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");

		sb.append("<from>"
				+ from + "</from><size>h</size>");
		sb.append("<guessid>" + guessId + "</guessid></xml>");

		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901130", consumerDataListener, rUrl, params);
	}
	
	/**
	 * 根据竞猜筛选请求竞猜列表
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param from
	 *            状态
	 * @param pn
	 *            页数
	 * @param ps
	 *            行数
	 */
	public void queryGuessListData(
			ConsumerDataListener consumerDataListener, String from, String pn,
			String ps,int ProgressStyle)
	{

		// xml格式请求
		StringBuffer sb = handleCommonParams();
		// pn and ps arrive here as strings and are inserted as given.
		sb.append("<xml><a>getguesslistv06</a><cmd>getguesslistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");

		sb.append("<from>"
				+ from + "</from><size>h</size><pn>" + pn + "</pn><ps>" + ps
				+ "</ps>");
		sb.append("</xml>");

		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);

		// Queued with the caller's progress style.
		addTask("901170", consumerDataListener, rUrl, ProgressStyle,
				params);
	}
	
	/**
	 * 提交竞猜结果
	 */
	public void submitGuessResult(
			ConsumerDataListener consumerDataListener, String from,
			GuessParameter parameter)
	{

		StringBuffer sb = handleCommonParams();
		sb.append("<xml><a>userguessv06</a><cmd>userguessv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId
				+ "</communityid>");
		sb.append("<from>"
				+ from + "</from>");
		// Each GetGuessParameter value is concatenated as returned, so parameter must not be null;
		// a null getter result appears as the text null.
		sb.append("<battleid>" + parameter.getBattleid() + "</battleid><battleitemid>"
				+ parameter.getBattleiItemId() + "</battleitemid>");
		sb.append("<guessid>" + parameter.getGuessid() + "</guessid><guessitemid>"
				+ parameter.getGuessitemid() + "</guessitemid>");
		sb.append("<type>" + parameter.getType() + "</type>");
		sb.append("<guesssingle>" + parameter.getGuesssingle() + "</guesssingle>");
		sb.append("<usegold>" + parameter.getUsegold() + "</usegold></xml>");
		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901140", consumerDataListener, rUrl, params);
	}
	
	/**
	 * 获取对战申请数据
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	public void queryPkApply(ConsumerDataListener consumerDataListener,
			String from)
	{
		StringBuffer sb = handleCommonParams();
		// Here config comes after from and before communityid. Order differs between builders, but
		// every element stays inside the xml root.
		sb.append("<xml><a>getvsbattlelistv06</a><cmd>getvsbattlelistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><size>h</size><from>" + from);
		sb.append("</from>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");
		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901110", consumerDataListener, rUrl, params);
	}

	/**
	 * 查询玩家战绩
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	public void queryPkSequence(
			ConsumerDataListener consumerDataListener, String from)
	{

		StringBuffer sb = handleCommonParams();
		// Key 903004 is shared with queryPKTopBoard.
		sb.append("<xml><a>pktopboardv06</a><cmd>pktopboardv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><from>" + from);
		sb.append("</from>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("903004", consumerDataListener, rUrl, params);
	}

	public void updateUserInfo(
			ConsumerDataListener consumerDataListener, String nickname,
			String isChangeNickname, String strSex, String ischangeSex,
			String strMail, String isChangeEmail, String strTel,
			String isChangeMobile, String strAge, String isChangeAge,
			String strXZ, String isChangeXZ, String from)
	{

		// sb starts empty, xml holds the opening tags, and info holds the rest; they are joined by
		// appending info to xml and then xml to sb.
		StringBuffer sb = handleCommonParams();

		// xml格式请求
		StringBuffer xml = new StringBuffer(
				"<xml><a>updateuserinfov06</a><cmd>updateuserinfov06</cmd><uid>");
		StringBuffer info = new StringBuffer();

		// Every user value and every isupdate flag is escaped. Apis.Uid is not escaped, and
		// neither is config, which is appended afterwards.
		info.append(Apis.Uid + "</uid>" + "<userinfo>" + "<nickname>"
				+ escapeXml(nickname) + "</nickname>" + "<mobile>" + escapeXml(strTel) + "</mobile>"
				+ "<sex>" + escapeXml(strSex) + "</sex>" + "<email>" + escapeXml(strMail)
				+ "</email>" + "<age>" + escapeXml(strAge) + "</age>"
				+ "<constellation>" + escapeXml(strXZ) + "</constellation>"
				+ "<isupdatenickname>" + escapeXml(isChangeNickname)
				+ "</isupdatenickname>"
				+ "<isupdateconstellation>" + escapeXml(isChangeXZ)
				+ "</isupdateconstellation>" + "<isupdatesex>" + escapeXml(ischangeSex)
				+ "</isupdatesex>" + "<isupdateage>" + escapeXml(isChangeAge)
				+ "</isupdateage>" + "<isupdateemail>" + escapeXml(isChangeEmail)
				+ "</isupdateemail>" + "<isupdatemobile>" + escapeXml(isChangeMobile)
				+ "</isupdatemobile>" + "</userinfo>");

		sb.append(xml.append(info));

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>"
				+ "<from>" + escapeXml(from) + "</from>" + "</xml>");

		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		// This overload posts to the encoded default URL; the other overload uses the same key but
		// a different URL.
		addTask("902020", consumerDataListener, rUrl, params);
	}

	/***
	 * 修改用户信息
	 * 
	 * 
	 * @param nickname
	 * @param isChangeNickname
	 * @param birthday
	 * @param isChangeBirthday
	 * @param sex
	 * @param age
	 * @param email
	 * @param isChangeEmail
	 * @param phone
	 * @param isChangeMobile
	 * @param from
	 */

	public void updateUserInfo(
			ConsumerDataListener consumerDataListener, String nickname,
			String isChangeNickname, String birthday,
			String isChangeBirthday, String sex, String age, String email,
			String isChangeEmail, String phone, String isChangeMobile,
			String from)
	{

		// Same command as the other overload, but with birthday and its flag in place of
		// constellation and the sex and age flags.
		StringBuffer sb = handleCommonParams();

		// xml格式请求
		StringBuffer xml = new StringBuffer(
				"<xml><a>updateuserinfov06</a><cmd>updateuserinfov06</cmd><uid>");
		StringBuffer info = new StringBuffer();

		// age is escaped and sent, but there is no isupdateage element in this variant.
		info.append(Apis.Uid + "</uid>" + "<userinfo>" + "<nickname>"
				+ escapeXml(nickname) + "</nickname>" + "<mobile>" + escapeXml(phone) + "</mobile>"
				+ "<sex>" + escapeXml(sex) + "</sex>" + "<age>"+escapeXml(age)+"</age>" + "<birthday>" + escapeXml(birthday)
				+ "</birthday>" + "<email>" + escapeXml(email) + "</email>"
				+ "<isupdatenickname>" + escapeXml(isChangeNickname)
				+ "</isupdatenickname>" + "<isupdatebirthday>"
				+ escapeXml(isChangeBirthday) + "</isupdatebirthday>" +"<isupdateemail>"+ escapeXml(isChangeEmail)+ "</isupdateemail>"
					+ "<isupdatemobile>"+escapeXml(isChangeMobile)+"</isupdatemobile>"+"</userinfo>");

		sb.append(xml.append(info));

		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>"
				+ "<from>" + escapeXml(from) + "</from>" + "</xml>");

		String params = sb.toString();
		// URL_V06 is used directly, without getRequestHttp or UrlUtil.encodeUrl.
		String url = Apis.URL_V06;
		addTask("902020", consumerDataListener, url, params);
	}

	/**
	 * 好友列表
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param from
	 */
	public void pkGroupGzList(
			ConsumerDataListener consumerDataListener, String from,
			int pageNum, int nums,int ProgressStyle)
	{
		StringBuffer sb = handleCommonParams();
		// pt is fixed at 1, and pageNum and nums become pn and ps.
		sb.append("<xml><a>getfriendlistv06</a><cmd>getfriendlistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><cpid>"+Apis.cpid+"</cpid><gid>"+Apis.gid +"</gid><qid>"+Apis.qid+"</qid>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>" + from + "</from>");
		sb.append("<size>" + Apis.size + "</size>");
		sb.append("<pt>1</pt>");
		sb.append("<pn>" + pageNum + "</pn>");
		sb.append("<ps>" + nums + "</ps>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		
		addTask("903010", consumerDataListener, rUrl, ProgressStyle, params);
	}
	
	/**
	 * 挑战列表
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param from
	 */
	public void pkGroupTzList(
			ConsumerDataListener consumerDataListener, String from,
			int pageNum, int nums, int ProgressStyle)
	{
		StringBuffer sb = handleCommonParams();
		// Same layout as pkGroupGzList; only the command and the key differ.
		sb.append("<xml><a>getsendbattlelistv06</a><cmd>getsendbattlelistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><cpid>"+Apis.cpid+"</cpid><gid>"+Apis.gid +"</gid><qid>"+Apis.qid+"</qid>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>" + from + "</from>");
		sb.append("<size>" + Apis.size + "</size>");
		sb.append("<pt>1</pt>");
		sb.append("<pn>" + pageNum + "</pn>");
		sb.append("<ps>" + nums + "</ps>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("903011", consumerDataListener, rUrl, ProgressStyle, params);
	}
	
	/**
	 * 应战列表
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param from
	 */
	public void pkGroupYzList(ConsumerDataListener consumerDataListener,
			String from,int pageNum,int nums, int ProgressStyle)
	{
		StringBuffer sb = handleCommonParams();
		// Same layout again, with the received-battle command and its own key.
		sb.append("<xml><a>getrecvbattlelistv06</a><cmd>getrecvbattlelistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><cpid>"+Apis.cpid+"</cpid><gid>"+Apis.gid +"</gid><qid>"+Apis.qid+"</qid>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>" + from + "</from>");
		sb.append("<size>" + Apis.size + "</size>");
		sb.append("<pt>1</pt>");
		sb.append("<pn>" + pageNum + "</pn>");
		sb.append("<ps>" + nums + "</ps>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("903012", consumerDataListener, rUrl, ProgressStyle, params);
	}
	
	/***
	 * 详情
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	public void pkGroupFriendInfo(
			ConsumerDataListener consumerDataListener, String from,String isgamelist,
			String uid)
	{
		StringBuffer sb = handleCommonParams();
		sb.append("<xml><a>getfriendinfov06</a><cmd>getfriendinfov06</cmd><uid>");
			// The uid argument is written twice, as frienduid and as friendcommunityid.
			sb.append(Apis.Uid + "</uid><frienduid>" + uid+"</frienduid><cpid>"+Apis.cpid+"</cpid><gid>"+Apis.gid +"</gid><qid>"+Apis.qid+"</qid>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId
				+ "</communityid>");
		sb.append("<friendcommunityid>" + uid + "</friendcommunityid>");
		sb.append("<from>" + from + "</from>");
		sb.append("<size>" + Apis.size + "</size>");
		// isgamelist is sent as given, and pt is fixed at 1.
		sb.append("<isgamelist>" + isgamelist + "</isgamelist>");
		sb.append("<pt>1</pt>");
		sb.append("</xml>");
		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("903013", consumerDataListener, rUrl, params);
		
	}
	
	/***
	 * 详情页面关注取消关注
	 * 
	 * @param from
	 * @param friendUID
	 * @param type
	 */
	
	public void pkGroupFriendInfoGZ(
			ConsumerDataListener consumerDataListener, String from,
			String friendUID, String type)
	{
		StringBuffer sb = handleCommonParams();
		sb.append("<xml><a>attentionv06</a><cmd>attentionv06</cmd><uid>");
		// friendUID is also written into both frienduid and friendcommunityid.
		sb.append(Apis.Uid + "</uid><frienduid>" + friendUID + "</frienduid>");

		sb.append(config);

		sb.append("<communityid>"
				+ Apis.deviceId + "</communityid>");
		sb.append("<friendcommunityid>" + friendUID + "</friendcommunityid>");
		sb.append("<from>" + from + "</from>");
		sb.append("<size>" + Apis.size + "</size>");
		// The type value is sent unchanged; this class does not interpret it.
		sb.append("<type>" + type + "</type>");
		sb.append("</xml>");
		String params = sb.toString();
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("903014", consumerDataListener, rUrl, params);
	}
	
	/***
	 * 更改头像
	 * @param consumerDataListener
	 * @param bmp
	 * @param from
	 */
	
	public void updateUserIcon(
			ConsumerDataListener consumerDataListener, Bitmap bmp, String from)
	{
		// The bitmap is converted to text by Tools.bitmapToString and placed in the pic element,
		// with the type fixed as jpg.
		String icon = Tools.bitmapToString(bmp);
		StringBuffer sb = handleCommonParams();
		sb.append("<xml><a>uploaduserpicv06</a><cmd>uploaduserpicv06</cmd><uid>"
				+ Apis.Uid + "</uid><pic>" + icon+ "</pic>" 
				+ "<type>jpg</type><sdkvsn>" +Apis.PKGAME_VERSION 
				+ "</sdkvsn><from>" + from + "</from>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId+ "</communityid>");
		sb.append("</xml>");

		String params = sb.toString();
		// The whole body is logged, including the image text, so these log entries can be long.
		LogUtil.Verbose("tag",params);
		// Like the second updateUserInfo, this posts to URL_V06 without encoding.
		String url = Apis.URL_V06;
		addTask("902040", consumerDataListener, url, params);
	}
	
	/**
	 * 生成对战
	 * 
	 * @param consumerDataListener
	 * @param from
	 */
	public void queryPkGauntlet(
			ConsumerDataListener consumerDataListener, String from)
	{
		StringBuffer sb = handleCommonParams();
		// Asks for a battle with a fixed num of 6.
		sb.append("<xml><a>submitbattlev06</a><cmd>submitbattlev06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><size>h");
		sb.append("</size><from>" + from + "</from>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<num>6</num>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("902000", consumerDataListener, rUrl, params);
	}

	/**
	 * 更换生成对战成员
	 * 
	 * @param consumerDataListener
	 */
	public void changePkGauntlet(
			ConsumerDataListener consumerDataListener)
	{

		StringBuffer sb = handleCommonParams();
		// Same num of 6 as queryPkGauntlet, but with no from element.
		sb.append("<xml><a>getbattlemembersv06</a><cmd>getbattlemembersv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><size>h");
		sb.append("</size>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<num>6</num>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("902011", consumerDataListener, rUrl, params);
	}

	/**
	 * 提交对战
	 * 
	 * @param consumerDataListener
	 * @param parameter
	 *            请求体
	 */
	public void submitPkGauntlet(
			ConsumerDataListener consumerDataListener, String parameter)
	{

		// The caller supplies the complete body; nothing such as uid or config is added here, and
		// the progress style is fixed at 1.
		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("902010", consumerDataListener, rUrl, 1, parameter);
	}

	/**
	 * 获取战报
	 * 
	 * @param consumerDataListener
	 * @param from
	 * @param pn
	 * @param ps
	 */
	public void queryPkBattle(
			ConsumerDataListener consumerDataListener, String from, String pn,
			String ps)
	{
		StringBuffer sb = handleCommonParams();
		// pn and ps are strings placed between from and config.
		sb.append("<xml><a>getbattleresultsummarylistv06</a><cmd>getbattleresultsummarylistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><size>h</size><from>");
		sb.append(from + "</from><pn>" + pn + "</pn><ps>" + ps + "</ps>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901120", consumerDataListener, rUrl, params);
	}
	
	/**
	 * 获取战报列表
	 * 
	 * @param consumerDataListener
	 */
	public void queryPkBattleForList(
			ConsumerDataListener consumerDataListener)
	{
		StringBuffer sb = handleCommonParams();
		// from is fixed at 7 and the progress style is 2. Key 901120 is shared with queryPkBattle.
		sb.append("<xml><a>getbattleresultlistv06</a><cmd>getbattleresultlistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><size>h</size><from>");
		sb.append("7</from>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901120", consumerDataListener, rUrl, 2,params);
	}

	/***
	 * 请求竞猜历史列表
	 * 
	 * @param consumerDataListener
	 * @param pageNum
	 * @param nums
	 * @param ProgressStyle
	 */
	public void queryPkJingCaiHistoryList(
			ConsumerDataListener consumerDataListener, int pageNum,
			int nums,int ProgressStyle)
	{
		StringBuffer sb = handleCommonParams();
		// from is fixed at 7, pt at 1, and pageNum and nums become pn and ps.
		sb.append("<xml><a>guesshistorylistv06</a><cmd>guesshistorylistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><size>h</size><from>");
		sb.append("7</from>");

		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<pt>1</pt>");
		sb.append("<pn>" + pageNum + "</pn>");
		sb.append("<ps>" + nums + "</ps>");

		sb.append("</xml>");

		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);

		// Queued with the caller's progress style.
		addTask("901150", consumerDataListener, rUrl, ProgressStyle, params);
	}

	/***
	 * 请求竞猜历史详情
	 */
	public void queryPkJingCaiHistoryXiangqing(
			ConsumerDataListener consumerDataListener, String battleid,
			String userguessid, String type, int ProgressStyle)
	{
		StringBuffer sb = handleCommonParams();
		// The three identifiers are appended raw after communityid, with from fixed at 7.
		sb.append("<xml><a>guesshistorydetailv06</a><cmd>guesshistorydetailv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><size>h</size><from>");
		sb.append("7</from>");
		sb.append("<pt>1</pt>");
		sb.append(config);

		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<userguessid>" + userguessid + "</userguessid>");
		sb.append("<battleid>" + battleid + "</battleid>");
		sb.append("<type>" + type + "</type>");

		sb.append("</xml>");

		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);

		addTask("901160", consumerDataListener, rUrl, ProgressStyle, params);
	}
	
	/**
	 * 上传游戏成绩
	 * 
	 * @param consumerDataListener
	 * @param score
	 * @param battleid
	 * @param from
	 * @param yingzhanzheshuoshuo
	 */
	public void uploadGameScore(
			ConsumerDataListener consumerDataListener, String score,
			String battleid, String from, String yingzhanzheshuoshuo)
	{
		StringBuffer sb = handleCommonParams();
		// The score and battleid are sent as the strings given.
		sb.append("<xml><a>submitscorev07</a><cmd>submitscorev07</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<from>" + from + "</from>");
		sb.append("<score>" + score + "</score>"
				+ "<battleid>" + battleid + "</battleid>");
		sb.append("</xml>");
		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);

		addTask("903019", consumerDataListener, rUrl, params);
	}
	
	/**
	 * 请求游戏下载列表数据
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 */
	public void GetGamelistInfo(
			ConsumerDataListener consumerDataListener, String from)
	{
		StringBuffer sb = handleCommonParams();
		// imei, imsi and sdkvsn are written explicitly here and again through config, so the body
		// contains each of those elements twice.
		sb.append("<xml><a>getgamedownlistv06</a><cmd>getgamedownlistv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid><sdkvsn>"+Apis.PKGAME_VERSION+"</sdkvsn><from>"+from);
		sb.append("</from>");
		sb.append("<cpid>"+Apis.cpid+"</cpid><gid>"+Apis.gid+"</gid><qid>"+Apis.qid+"</qid><imei>"+Apis.getInstance().getIMEI()+"</imei>");
		sb.append("<size>h</size>");
		// gtype is fixed at 0 and pn at 1, so only the first page is requested.
		sb.append("<gtype>0</gtype>");
		sb.append("<pn>1</pn>");
		sb.append("<imsi>"+Apis.getInstance().getIMSI()+"</imsi><mobtype>01</mobtype>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");
		String params = sb.toString();
		// Built from LOGIN_ACTION rather than the default action.
		String url = getRequestHttp(Apis.LOGIN_ACTION);
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("902030", consumerDataListener, rUrl, params);
	}

	/***************************************************************************
	 * 下载课程。
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param srcurl
	 *            下载URL。
	 * @param courseid
	 *            课程Id，同时用作下载文件名。
	 * @param offset
	 *            下载偏移。
	 */
	public void doDownloadCourse(
			ConsumerDataListener consumerDataListener, String srcurl,
			String courseid, String offset)
	{

		String rUrl;
		// With no source URL, the download address is built from the download action plus a query
		// string. Because handleCommonParams is empty, the string begins with an ampersand. For
		// example, courseid c1 and offset 0 give &cwid=c1&offset=0&payid=&rootid=... followed by
		// securekey.
		if (srcurl == null || srcurl.length() == 0)
		{
			StringBuffer sb = handleCommonParams();
			sb.append("&cwid=" + courseid);
			sb.append("&offset=" + offset);
			sb.append("&payid=");
			sb.append("&rootid=" + Apis.getInstance().getRootid());
			// The secure key is derived by TextUtil from the Apis uid getter joined with the IMEI.
			sb.append("&securekey=" + TextUtil.getSecureKey(Apis.getInstance().getUid() + Apis.getInstance().getIMEI()));
			
			String params = sb.toString();

			String url = getRequestHttp(Apis.DOWNLOAD_ACTION);
			rUrl = UrlUtil.encodeUrl(url + params);
		} else
		{
			// A given source URL is treated as relative to Apis.URL, and the joined string is
			// encoded.
			rUrl = UrlUtil.encodeUrl(Apis.URL + srcurl);
		}
		// This Resource gets no request method or body, only the download type and a file name of
		// courseid plus .scw; a null courseid gives null.scw.
		Resource r = new Resource(consumerDataListener);
		r.setUrl(rUrl);
		r.setRequestKey("901070");
		r.setResourceType(Apis.DOWNLOAD);
		r.setDownFileName(courseid + ".scw");
		connManager.addTask(r);
	}

	/***
	 * 下载完成调用的接口
	 * 
	 * @param consumerDataListener
	 * @param gold
	 *            奖励金币
	 */
	public void doDownloadFinish(
			ConsumerDataListener consumerDataListener, String gold)
	{
		StringBuffer sb = handleCommonParams();
		// The gold amount is sent as given. Key 903001 is shared with clientcmdrecord.
		sb.append("<xml><a>downloadawardv06</a><cmd>downloadawardv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");
		sb.append("<gold>" + gold + "</gold>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");

		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);

		addTask("903001", consumerDataListener, rUrl, params);
	}
	
	/***
	 * 发送应用行为记录
	 */
	public void clientcmdrecord(ConsumerDataListener consumerDataListener,
			String post)
	{

		StringBuffer sb = handleCommonParams();
		// The post argument becomes the cmdcode element rather than the whole body.
		sb.append("<xml><a>clientcmdrecorderv06</a><cmd>clientcmdrecorderv06</cmd><uid>");
		sb.append(Apis.Uid + "</uid>");
		sb.append("<cmdcode>" + post + "</cmdcode>");
		sb.append(config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("</xml>");

		String params = sb.toString();

		String url = getRequestHttp("");
		String rUrl = UrlUtil.encodeUrl(url);

		addTask("903001", consumerDataListener, rUrl, params);
	}
	
	/***************************************************************************
	 * 查询课程目录。
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 */
	public void openCategoryList(
			ConsumerDataListener consumerDataListener, Object ff)
	{

		// A local resource with no URL; the given object travels on the Resource for
		// ConnectionManager to use.
		Resource r = new Resource(consumerDataListener);
		r.setRequestKey("901050");
		r.setResourceType(Apis.LOCALE);
		r.setObject(ff);
		connManager.addTask(r);
	}

	/***************************************************************************
	 * 开启课程详情。
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param courseware
	 *            课程对象。
	 */
	public void openCourseware(
			ConsumerDataListener consumerDataListener, Object courseware, String ss)
	{

		// Same local pattern as openCategoryList, with its own key.
		Resource r = new Resource(consumerDataListener);
		r.setRequestKey("901080");
		r.setResourceType(Apis.LOCALE);
		r.setObject(courseware);
		connManager.addTask(r);
	}
	/***************************************************************************
	 * 开启Http图片下载。
	 * 
	 * @param consumerDataListener
	 *            监听器。
	 * @param imgurl
	 *            图片。
	 */
	public void openHttpImage(
			ConsumerDataListener consumerDataListener, String imgurl)
	{

		// The image URL is used as given, without UrlUtil.encodeUrl.
		Resource r = new Resource(consumerDataListener);
		r.setRequestKey("901090");
		r.setResourceType(Apis.HTTPIMAGE);
		r.setUrl(imgurl);
		connManager.addTask(r);
	}

	public void openCourse()
	{

	}

	public void doDrmCheck(
			ConsumerDataListener consumerDataListener,
			String coursewareid)
	{

	}

	/**
	 * 添加数据到连接管理器。
	 * 
	 * @param key
	 *            唯一值。
	 * @param consumerDataListener
	 *            监听器。
	 * @param url
	 *            连接地址。
	 * @param post
	 *            参数
	 */
	private void addTask(String key,
			ConsumerDataListener consumerDataListener, String url,
			String post)
	{
		// The shortest overload fixes the progress style at 1; most builders go through it.
		addTask(key, consumerDataListener, url, 1, post);
	}
	/**
	 * 添加数据到连接管理器
	 * 
	 * @param key
	 *            唯一值。
	 * @param consumerDataListener
	 *            监听器。
	 * @param url
	 *            连接地址。
	 * @param progressStyle
	 *            进度样式
	 * @param post
	 *            参数
	 */
	private void addTask(String key,
			ConsumerDataListener consumerDataListener, String url,
			int progressStyle, String post)
	{
		// Defaults the resource type to Apis.REMOTE, the value most requests in this class use.
		addTask(key, consumerDataListener, url,
				Apis.REMOTE, progressStyle, post);
	}
	/**
	 * 添加数据到连接管理器。
	 * 
	 * @param key
	 *            唯一值。
	 * @param consumerDataListener
	 *            监听器。
	 * @param url
	 *            连接地址。
	 * @param resType
	 *            资源类型
	 * @param progressStyle
	 *            进度样式
	 * @param post
	 *            参数
	 */
	private void addTask(String key,
			ConsumerDataListener consumerDataListener, String url,
			int resType, int progressStyle, String post)
	{
		// Every POST request is assembled here. The body travels as the Request-Body request
		// property, and the key is what the listener receives back.
		Resource r = new Resource(consumerDataListener);
		r.setRequestKey(key);
		r.setUrl(url);
		r.setResourceType(resType);
		r.setProgressStyle(progressStyle);
		r.setRequestMethod("POST");
		r.setRequestProperties("Request-Body", post);
		setRequestHeader(r);
		connManager.addTask(r);
	}
	/**
	 * Repeats the steps of the previous overload and also attaches the context first, so any
	 * change to one overload must be copied to the other.
	 */
	private void addTask(String key,
			ConsumerDataListener consumerDataListener, String url,
			int resType, int progressStyle, String post,
			Context context)
	{
		Resource r = new Resource(consumerDataListener);
		r.setContext(context);
		r.setRequestKey(key);
		r.setUrl(url);
		r.setResourceType(resType);
		r.setProgressStyle(progressStyle);
		r.setRequestMethod("POST");
		r.setRequestProperties("Request-Body", post);
		setRequestHeader(r);
		connManager.addTask(r);
	}
	/**
	 * 设置请求头。
	 * 
	 * @param r
	 *            网络资源
	 */
	private void setRequestHeader(Resource r)
	{
	}
	
	/**
	 * 获取战友列表
	 * 
	 * @param consumerDataListener
	 * @param from
	 * @param pn
	 * @param ps
	 */
	public void getFriendsListInfo(
			ConsumerDataListener consumerDataListener, String from, int pn,
			int ps)
	{
		StringBuffer sb = handleCommonParams();
		// This builder does not use config; it writes imei, imsi and sdkvsn itself and posts to
		// the URL built from PKZHANYOU_ACTION.
		sb.append("<xml><a>getbattlefriendlistv07</a><cmd>getbattlefriendlistv07</cmd><uid>");
		sb.append(Apis.Uid + "</uid><communityid>");
		sb.append(Apis.deviceId + "</communityid>");
		sb.append("<imei>" + Apis.getInstance().getIMEI() + "</imei>");
		sb.append("<imsi>" + Apis.getInstance().getIMSI() + "</imsi>");
		sb.append("<sdkvsn>" + Apis.PKGAME_VERSION + "</sdkvsn><from>" + from
				+ "</from>");
		sb.append("<size>" + Apis.size + "</size>");
		sb.append("<pn>" + pn + "</pn>");
		sb.append("<ps>" + ps + "</ps>");
		sb.append("<pt>1</pt>");
		sb.append("</xml>");

		String params = sb.toString();

		String url = getRequestHttp(Apis.PKZHANYOU_ACTION);
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("903016", consumerDataListener, rUrl, params);
	}

	/***
	 * 获取对战玩家信息
	 * 
	 * @param consumerDataListener
	 * @param from
	 * @param friendUid
	 */
	public void getPlayerInfo(
			ConsumerDataListener consumerDataListener, String from,
			String friendUid)
	{
		StringBuffer sb = handleCommonParams();
		// Same shape as getFriendsListInfo, plus friendUid sent as friendcommunityid.
		sb.append("<xml><a>getbattlefriendinfov07</a><cmd>getbattlefriendinfov07</cmd><uid>");
		sb.append(Apis.Uid + "</uid><communityid>");
		sb.append(Apis.deviceId + "</communityid>");
		sb.append("<friendcommunityid>" + friendUid + "</friendcommunityid>");
		sb.append("<imei>" + Apis.getInstance().getIMEI() + "</imei>");
		sb.append("<imsi>" + Apis.getInstance().getIMSI() + "</imsi>");
		sb.append("<sdkvsn>" + Apis.PKGAME_VERSION + "</sdkvsn><from>" + from
				+ "</from>");
		sb.append("<size>" + Apis.size + "</size>");
		sb.append("</xml>");

		String params = sb.toString();

		String url = getRequestHttp(Apis.PKZHANYOU_ACTION);
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("903017", consumerDataListener, rUrl, params);
	}

	/***
	 * 接受挑战
	 * 
	 * @param consumerDataListener
	 * @param from
	 * @param battleID
	 *            对战id
	 */
	public void acceptChallenge(
			ConsumerDataListener consumerDataListener, String from,
			String battleID)
	{
		// Starts from a new buffer rather than handleCommonParams, so anything added there would
		// not appear in this body.
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>acceptbattlev07</a><cmd>acceptbattlev07</cmd><uid>");
		sb.append(Apis.Uid + "</uid><communityid>");
		sb.append(Apis.deviceId + "</communityid>");
		sb.append(config + "<from>" + from + "</from>");
		sb.append("<battleid>" + battleID + "</battleid>");
		sb.append("<cost>200</cost>");
		// The cost of 200, pn of 1 and ps of 99 are fixed values.
		sb.append("<pn>1</pn><ps>99</ps></xml>");

		String params = sb.toString();

		LogUtil.Verbose("acceptChallenge", params);
		// The body is logged twice, at verbose and at error level.
		LogUtil.Error("ACCEPT", params);

		// Posts to the URL built from TOPBOARD_ACTION, not the default action.
		String url = getRequestHttp(Apis.TOPBOARD_ACTION);
		String rUrl = UrlUtil.encodeUrl(url);
		addTask("901174", consumerDataListener, rUrl, params);

	}
}

/*
 * Each builder assembles an XML body by string concatenation and wraps it through request, which
 * pairs it with one shared service url, so the cmd in the body alone decides the operation. The
 * field values come from the static state in Apis (Uid, deviceId, version, device ids) and from
 * MobileEduService.config, all read at the moment a builder runs. The shorter commands go through
 * user, which lays out cmd, uid, communityid, config and any extra fields in that order; the rest
 * spell out their bodies by hand.
 */
package com.norvavel.pkgame.network;

import android.os.Build;
import android.text.TextUtils;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.service.net.UrlUtil;

/**
 * Builds the request of each NetWorkTools call. Where MobileEduService sends the same cmd, the
 * body has the same fields.
 */
public class RequestManage {

	/** 登录, 同 MobileEduService.doLogin */
	public static RequestInfo doLogin() {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>getwelcomev07</a><cmd>getwelcomev07</cmd>");
		// The ids and version are appended exactly as Apis holds them, with no escaping.
		sb.append("<uid>" + Apis.Uid + "</uid><sdkvsn>" + Apis.PKGAME_VERSION + "</sdkvsn><from></from>");
		sb.append("<cpid>" + Apis.cpid + "</cpid><gid>" + Apis.gid + "</gid><qid>" + Apis.qid + "</qid><imei>"
				+ Apis.getInstance().getIMEI() + "</imei><from></from>");
		sb.append("<imsi>" + Apis.getInstance().getIMSI() + "</imsi><mobtype>01</mobtype><mobileSeries>"
				+ Build.MODEL + "</mobileSeries>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid></xml>");
		return request(sb);
	}

	/** 游戏开始时的战书与擂台状况 */
	public static RequestInfo getGameResult() {
		return request(user("getgameresultv07", ""));
	}

	/** 每天补足1000豆 */
	public static RequestInfo getAdd1000Gold() {
		return request(user("addusergold1000v07", ""));
	}

	/** 领豆, 同 MobileEduService.getDouPKQuan */
	public static RequestInfo getDou() {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>addusergoldv07</a><cmd>addusergoldv07</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		// This body sends empty imei and imsi and a fixed sdkvsn, not the values doLogin reads
		// from Apis.
		sb.append("<imei></imei><imsi></imsi><sdkvsn>7.0</sdkvsn><from></from></xml>");
		return request(sb);
	}

	/** 战报列表 */
	public static RequestInfo getPkQuanInfo(int pn, int num) {
		// The body is taken whole from MobileEduService, so the text sent here and the one that
		// service builds for the same page cannot drift apart.
		return request(new StringBuffer(MobileEduService.getInstance().getPKQuanRequestBody(pn, num)));
	}

	/** 下战书, 同 MobileEduService.createAreanPKQuan */
	public static RequestInfo createAreanPKQuan() {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>submitbattlev07</a><cmd>submitbattlev07</cmd>");
		sb.append("<uid>" + Apis.Uid + "</uid>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append(MobileEduService.getInstance().config);
		// size, num and cost are fixed values; no parameter changes them.
		sb.append("<size>h</size><num>20</num><cost>200</cost></xml>");
		return request(sb);
	}

	/** 应战, 同 MobileEduService.acceptChallenge */
	public static RequestInfo acceptChallenge(String battleID) {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>acceptbattlev07</a><cmd>acceptbattlev07</cmd><uid>");
		sb.append(Apis.Uid + "</uid><communityid>" + Apis.deviceId + "</communityid>");
		sb.append(MobileEduService.getInstance().config + "<from></from>");
		sb.append("<battleid>" + battleID + "</battleid><cost>200</cost>");
		// Always asks for page 1 with page size 99, whatever page the caller shows.
		sb.append("<pn>1</pn><ps>99</ps></xml>");
		return request(sb);
	}

	/** 擂台详情, 同 MobileEduService.queryZhanbaoDetails */
	public static RequestInfo getLeiTaiDetail(String battleID, int pn, int ps) {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>getbattledetailv07</a><cmd>getbattledetailv07</cmd><uid>");
		sb.append(Apis.Uid + "</uid>" + MobileEduService.getInstance().config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<pn>" + pn + "</pn><ps>" + ps + "</ps><from></from><size>h</size>");
		sb.append("<battleid>" + battleID + "</battleid></xml>");
		return request(sb);
	}

	/** 玩家信息, 同 MobileEduService.getPlayerInfo */
	public static RequestInfo getPlayerInfo(String friendUid) {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>getbattlefriendinfov07</a><cmd>getbattlefriendinfov07</cmd><uid>");
		sb.append(Apis.Uid + "</uid><communityid>" + Apis.deviceId + "</communityid>");
		sb.append("<friendcommunityid>" + friendUid + "</friendcommunityid>");
		// friendUid goes into friendcommunityid, next to the caller's own communityid.
		sb.append(device() + "<from></from><size>" + Apis.size + "</size></xml>");
		return request(sb);
	}

	/** 战友列表, 同 MobileEduService.getFriendsListInfo */
	public static RequestInfo getFriendsListInfo(int pn, int ps) {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>getbattlefriendlistv07</a><cmd>getbattlefriendlistv07</cmd><uid>");
		sb.append(Apis.Uid + "</uid><communityid>" + Apis.deviceId + "</communityid>");
		sb.append(device() + "<from></from><size>" + Apis.size + "</size>");
		sb.append("<pn>" + pn + "</pn><ps>" + ps + "</ps><pt>1</pt></xml>");
		return request(sb);
	}

	/** 分数排行榜, 同 MobileEduService.queryTopBoard */
	public static RequestInfo getTopBoard() {
		StringBuffer sb = new StringBuffer();
		// This body has no <a> element, only <cmd>, unlike the other builders.
		sb.append("<xml><cmd>topboardv07</cmd><uid>" + Apis.Uid + "</uid>");
		sb.append(MobileEduService.getInstance().config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid><from></from></xml>");
		return request(sb);
	}

	/** 关卡排行榜 */
	public static RequestInfo getGuanKaTopBoard() {
		return request(user("leveltopboardv07", ""));
	}

	/** 当前的秒杀 */
	public static RequestInfo getSeckillInfo() {
		return request(user("getflashsalev07", ""));
	}

	/** 秒杀报名 */
	public static RequestInfo getSeckillReg(String flashsaleMoreId) {
		// With an empty moreid the element is still sent: id("8", "") gives
		// <flashsaleid>8</flashsaleid><moreid></moreid>.
		return request(user("flashsaleregv07", id(flashsaleMoreId, "")));
	}

	/** 秒杀结果 */
	public static RequestInfo getSeckillResult(String flashsaleMoreId) {
		return request(user("flashsaleresultv07", id(flashsaleMoreId, "")));
	}

	/** 半价抢购 */
	public static RequestInfo getSeckillMoreResult(String flashsaleMoreId, String moreId) {
		return request(user("flashsalebuyv07", id(flashsaleMoreId, moreId)));
	}

	/** 修改昵称和性别, 同 MobileEduService.updateUserInfo */
	public static RequestInfo getModifyUserName(String nickname, String sex) {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>updateuserinfov06</a><cmd>updateuserinfov06</cmd><uid>" + Apis.Uid + "</uid>");
		// Nickname and sex come from user input, so TextUtils.htmlEncode turns characters such as
		// <, > and & into entities before they go into the body; the other builders insert their
		// values unescaped.
		sb.append("<userinfo><nickname>" + TextUtils.htmlEncode(nickname) + "</nickname>");
		sb.append("<sex>" + TextUtils.htmlEncode(sex) + "</sex>");
		sb.append("<isupdatenickname>1</isupdatenickname><isupdatesex>1</isupdatesex></userinfo>");
		sb.append(MobileEduService.getInstance().config);
		sb.append("<communityid>" + Apis.deviceId + "</communityid><from></from></xml>");
		return request(sb);
	}

	/** A body with the cmd, the user, the device and the given fields. */
	private static StringBuffer user(String cmd, String fields) {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml><a>" + cmd + "</a><cmd>" + cmd + "</cmd><uid>" + Apis.Uid + "</uid>");
		sb.append("<communityid>" + Apis.deviceId + "</communityid>");
		sb.append(MobileEduService.getInstance().config + fields + "</xml>");
		return sb;
	}

	private static String id(String flashsaleMoreId, String moreId) {
		return "<flashsaleid>" + flashsaleMoreId + "</flashsaleid><moreid>" + moreId + "</moreid>";
	}

	/**
	 * The device fields shared by getPlayerInfo and getFriendsListInfo, read from Apis on each
	 * call.
	 */
	private static String device() {
		return "<imei>" + Apis.getInstance().getIMEI() + "</imei><imsi>" + Apis.getInstance().getIMSI()
				+ "</imsi><sdkvsn>" + Apis.PKGAME_VERSION + "</sdkvsn>";
	}

	/**
	 * Every request uses the url Apis gives for an empty argument, percent-encoded by UrlUtil;
	 * since that url is the same for all, RequestInfo's cache key differs only by body.
	 */
	private static RequestInfo request(StringBuffer sb) {
		return new RequestInfo(UrlUtil.encodeUrl(Apis.getInstance().getRequestUrl("")), sb.toString());
	}
}

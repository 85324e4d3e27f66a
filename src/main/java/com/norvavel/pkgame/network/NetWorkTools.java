/*
 * Each public method pairs one RequestManage builder with a fresh, empty data object of the type
 * its screen reads, and hands both to request. request sends the built RequestInfo through
 * HttpGetPush.getRequestAndCache and fills that same object from the answer with
 * NetWorkToolsXmlParsers.parse. The calls block until the answer arrives, which is why callers
 * such as SeckillManage run them on threads of their own. The class keeps no instance fields, so
 * calls share no state here beyond what HttpGetPush and Apis hold.
 */
package com.norvavel.pkgame.network;

import com.norvavel.pkgame.seckill.SeckillDetailInfo;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.CreateAreanBaseInfo;
import com.norvavel.pkgame.service.vo.FirstLoginBaseInfo;
import com.norvavel.pkgame.service.vo.GameResult;
import com.norvavel.pkgame.service.vo.NewBaseInfo;
import com.norvavel.pkgame.service.vo.NewLoginInfo;
import com.norvavel.pkgame.service.vo.PKZhanYouInfo;
import com.norvavel.pkgame.service.vo.PkgroupUserInfo;
import com.norvavel.pkgame.service.vo.TopBoardListInfo;
import com.norvavel.pkgame.service.vo.ZhanBaoDetailInfo;
import com.norvavel.pkgame.util.LogUtil;

import java.io.InputStream;

/**
 * The blocking server calls of the PK screens, made on their worker threads. Each sends its
 * RequestManage request, caches an answer with st "0", and returns it parsed; null when the
 * network or the answer fails.
 */
public class NetWorkTools {
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static NetWorkTools instance = new NetWorkTools();

	public static NetWorkTools getInstance() {
		return instance;
	}

	public NewLoginInfo doLogin() {
		return request(RequestManage.doLogin(), new NewLoginInfo());
	}

	public GameResult getGameResult() {
		return request(RequestManage.getGameResult(), new GameResult());
	}

	public BaseInfo getAdd1000Gold() {
		return request(RequestManage.getAdd1000Gold(), new BaseInfo());
	}

	public FirstLoginBaseInfo getDou() {
		return request(RequestManage.getDou(), new FirstLoginBaseInfo());
	}

	public NewBaseInfo getPkQuanInfo(int pn, int num) {
		return request(RequestManage.getPkQuanInfo(pn, num), new NewBaseInfo());
	}

	public CreateAreanBaseInfo createAreanPKQuan() {
		return request(RequestManage.createAreanPKQuan(), new CreateAreanBaseInfo());
	}

	public ZhanBaoDetailInfo acceptChallenge(String battleID) {
		return request(RequestManage.acceptChallenge(battleID), new ZhanBaoDetailInfo());
	}

	/**
	 * Battle details are built by getLeiTaiDetail, with the page number pn and page size ps passed
	 * through.
	 */
	public ZhanBaoDetailInfo queryZhanbaoDetails(String battleID, int pn, int ps) {
		return request(RequestManage.getLeiTaiDetail(battleID, pn, ps), new ZhanBaoDetailInfo());
	}

	public PkgroupUserInfo getPlayerInfo(String friendUid) {
		return request(RequestManage.getPlayerInfo(friendUid), new PkgroupUserInfo());
	}

	public PKZhanYouInfo getFriendsListInfo(int pn, int ps) {
		return request(RequestManage.getFriendsListInfo(pn, ps), new PKZhanYouInfo());
	}

	public TopBoardListInfo queryTopBoard() {
		return request(RequestManage.getTopBoard(), new TopBoardListInfo());
	}

	/**
	 * Both leaderboards are read into TopBoardListInfo; only the request's cmd differs.
	 */
	public TopBoardListInfo getGuanKaTopBoard() {
		return request(RequestManage.getGuanKaTopBoard(), new TopBoardListInfo());
	}

	public SeckillDetailInfo getSeckillInfo() {
		return request(RequestManage.getSeckillInfo(), new SeckillDetailInfo());
	}

	public BaseInfo getSeckillReg(String flashsaleMoreId) {
		return request(RequestManage.getSeckillReg(flashsaleMoreId), new BaseInfo());
	}

	public BaseInfo getSeckillResult(String flashsaleMoreId) {
		return request(RequestManage.getSeckillResult(flashsaleMoreId), new BaseInfo());
	}

	public BaseInfo getSeckillMoreResult(String flashsaleMoreId, String moreId) {
		return request(RequestManage.getSeckillMoreResult(flashsaleMoreId, moreId), new BaseInfo());
	}

	public BaseInfo getModifyUserName(String nickname, String sex) {
		return request(RequestManage.getModifyUserName(nickname, sex), new BaseInfo());
	}

	/**
	 * T is the type of info, and on success the same info object comes back filled. A null stream
	 * returns null, and any exception from the network call or the parse is logged and also
	 * returns null, so callers tell failure only by null. An answer whose st is not "0" still
	 * parses and returns non-null, so callers must check getSt themselves.
	 */
	private <T> T request(RequestInfo requestInfo, T info) {
		try {
			InputStream in = new HttpGetPush().getRequestAndCache(requestInfo);
			if (in == null) {
				return null;
			}
			return NetWorkToolsXmlParsers.parse(in, info);
		} catch (Exception e) {
			LogUtil.Error("NetWorkTools", "request failed: " + e);
			return null;
		}
	}
}

/*
 * One test per NetWorkTools call, each a blocking round trip against GameServer. setUp resets the
 * server and acts as player "a", and `as` switches Apis.deviceId, the id every request carries as
 * its communityid, so a test can play several players in turn. Score uploads go through Apis and
 * return before the server has them, so `upload` polls the request log. Expected values follow
 * from the server's bean and battle rules, such as 200 beans to open a battle and one free bean
 * top-up a day.
 */
package com.norvavel.pkgame.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.vo.CreateAreanBaseInfo;
import com.norvavel.pkgame.service.vo.GameResult;
import com.norvavel.pkgame.service.vo.NewBaseInfo;
import com.norvavel.pkgame.service.vo.ZhanBaoDetailInfo;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One round trip per NetWorkTools call against the game-server stand-in. Player "a" is the user;
 * "b" is a second player, i.e. the same calls under another communityid.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkToolsTest {
	private final GameServer server = GameServer.shared();
	private final NetWorkTools tools = NetWorkTools.getInstance();

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		as("a");
	}

	private static void as(String communityid) {
		Apis.deviceId = communityid;
	}

	/** Player b opens a battle and a accepts it. */
	private String bBattleAcceptedByA() {
		as("b");
		// The battle is opened as b, and its id is returned so that a can accept it.
		String id = tools.createAreanPKQuan().getBattleid();
		as("a");
		tools.acceptChallenge(id);
		return id;
	}

	/** Uploads a score with a level the way the game does, and waits for the server to have it. */
	private void upload(int score) throws Exception {
		// Snapshot of the request count. Polling up to 5 seconds until it grows means the
		// asynchronous upload has landed.
		int before = server.requests("submitscorev07").size();
		Apis.getInstance().upLoadScore("adventure", "0.1.1", "lv.10", score);
		for (int i = 0; i < 100 && server.requests("submitscorev07").size() == before; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void initLogsInOnTheServerTheSettingsName() throws Exception {
		// init needs a real Activity and the phone-state permission.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// URL is cleared to show that init sets it again.
		Apis.URL = "";
		Apis.getInstance().init(game);
		assertEquals(server.url, Apis.URL);
		for (int i = 0; i < 100 && Apis.Uid.isEmpty(); i++) {
			Thread.sleep(50);
			// Idling the main looper runs whatever init posted there, which is where the login
			// result is applied.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("u1", Apis.Uid);
		// A second login reports the player as no longer new.
		assertEquals("0", tools.doLogin().getIsnewuser());// known from now on
	}

	@Test
	public void getGameResult() {
		bBattleAcceptedByA();
		// c has no battle of its own but is still shown one, and its first letter is not its own.
		as("c");
		GameResult result = tools.getGameResult();
		assertEquals("1", result.getIshasbattle());
		assertEquals("0", result.getLetters().get(0).getIself());
	}

	@Test
	public void getAdd1000Gold() {
		// A low balance qualifies for the daily top-up. The first claim gives st "0" and a repeat
		// gives "1".
		server.setBeans("a", 300);
		assertEquals("0", tools.getAdd1000Gold().getSt());
		assertEquals("1", tools.getAdd1000Gold().getSt());// once a day
	}

	@Test
	public void getDou() {
		// At the starting balance the free beans are refused. At 100 they are granted.
		assertEquals("The user gold not less than 200", tools.getDou().getMsg());
		server.setBeans("a", 100);
		assertEquals("0", tools.getDou().getSt());
	}

	@Test
	public void getPkQuanInfo() {
		tools.createAreanPKQuan();
		NewBaseInfo info = tools.getPkQuanInfo(1, 15);
		assertEquals("900", info.getGold());// 1000 - 200 + the first visit of the day
		assertEquals("1", info.getList().get(0).getIself());
	}

	@Test
	public void createAreanPKQuan() {
		CreateAreanBaseInfo created = tools.createAreanPKQuan();
		assertEquals("0", created.getSt());
		// The new battle reports a remaining time of "24".
		assertEquals("24", created.getRemaintime());
		assertEquals("1", tools.createAreanPKQuan().getSt());// one running battle at a time
	}

	@Test
	public void acceptChallenge() {
		as("b");
		String id = tools.createAreanPKQuan().getBattleid();
		as("a");
		// At 100 beans the accept is refused, and at 1000 it succeeds with two members and an
		// award of 400.
		server.setBeans("a", 100);
		assertEquals("user gold is insufficient!", tools.acceptChallenge(id).getMsgInfo());
		server.setBeans("a", 1000);
		ZhanBaoDetailInfo detail = tools.acceptChallenge(id);
		assertEquals(2, detail.getMembers().size());
		assertEquals("400", detail.getAward());
	}

	@Test
	public void queryZhanbaoDetails() throws Exception {
		String id = bBattleAcceptedByA();
		upload(700);
		ZhanBaoDetailInfo detail = tools.queryZhanbaoDetails(id, 1, 99);
		assertEquals("玩家1", detail.getOwnerName());
		// Members are listed with the owner b first, so index 1 is a with the uploaded 700.
		assertEquals("700", detail.getMembers().get(1).getScore());
	}

	@Test
	public void getPlayerInfo() {
		bBattleAcceptedByA();
		// b's battle count includes the one a accepted.
		assertEquals(1, tools.getPlayerInfo("b").getBattlecount());
	}

	@Test
	public void getFriendsListInfo() {
		bBattleAcceptedByA();
		// Playing the same battle makes b a friend of a.
		assertEquals("b", tools.getFriendsListInfo(1, 20).getPkZhanYouItemInfo().get(0).getFriendcommunityid());
	}

	@Test
	public void queryTopBoard() throws Exception {
		upload(500);
		assertEquals("500", tools.queryTopBoard().getTopBoardlist().get(0).getHistoryScore());
	}

	@Test
	public void getGuanKaTopBoard() throws Exception {
		upload(500);
		assertEquals("lv.101", tools.getGuanKaTopBoard().getTopBoardlist().get(0).getGameleveldesc());
	}

	@Test
	public void getSeckillReg() {
		String id = tools.getSeckillInfo().getCurrentSeckillInfo().getFlashsaleMoreId();
		// The first registration gives state "1" and a repeat gives "2".
		assertEquals("1", tools.getSeckillReg(id).getState());
		assertEquals("2", tools.getSeckillReg(id).getState());// already registered
	}

	@Test
	public void getSeckillResult() {
		String id = tools.getSeckillInfo().getCurrentSeckillInfo().getFlashsaleMoreId();
		tools.getSeckillReg(id);
		// The result is asked for only after registering and then opening the sale.
		server.openSale();
		assertEquals("1", tools.getSeckillResult(id).getState());
	}

	@Test
	public void getSeckillMoreResult() {
		assertEquals("1", tools.getSeckillMoreResult("f1", "m1").getState());
		assertEquals("0", tools.getSeckillMoreResult("f1", "m1").getState());// one each
	}

	@Test
	public void getModifyUserName() {
		// Angle brackets in a name must survive the XML request and the parsed answer.
		assertEquals("0", tools.getModifyUserName("小<明>", "1").getSt());
		assertEquals("小<明>", tools.getPkQuanInfo(1, 15).getNickname());
	}

	@Test
	public void failureGivesNull() {
		// Nothing listens on port 1, so the connection fails and the call returns null instead of
		// throwing.
		Apis.URL = "http://localhost:1/none";
		assertNull(tools.getDou());
	}
}

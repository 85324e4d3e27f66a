package com.norvavel.pkgame.activity;

import static com.norvavel.pkgame.activity.PKQuanActivityTest.battle;
import static com.norvavel.pkgame.activity.PKQuanActivityTest.list;
import static com.norvavel.pkgame.activity.PKQuanActivityTest.open;
import static com.norvavel.pkgame.activity.PKQuanActivityTest.row;
import static com.norvavel.pkgame.activity.PKQuanActivityTest.rows;
import static com.norvavel.pkgame.activity.PKQuanActivityTest.started;
import static com.norvavel.pkgame.activity.PKQuanActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.adapter.ArenaBoardAdapter;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.network.NetWorkToolsXmlParsers;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.vo.PKMember;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The arena of a battle, opened from the battle list, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityArenaTest {
	private final GameServer server = GameServer.shared();

	@Before
	public void setUp() {
		new PKQuanActivityTest().setUp();
	}

	private static int id(String name) {
		return Apis.getResIdNew("id", name);
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(id(id))).getText().toString();
	}

	/** Row i of the tab shown under the arena (players or news), and that tab's tag. */
	private static String shown(ActivityArena arena, int i, String id) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = arena.getFragmentManager().findFragmentById(id("fl_list"));
		ListView rows = tab.getView().findViewById(id("lv_player_join"));
		View row = rows.getAdapter().getView(i, null, rows);
		return tab.getTag() + ":" + ((TextView) row.findViewById(id(id))).getText();
	}

	/** The stand-in has no clock to set: the battle's start moves so that it ends ms from now. */
	private void endsIn(String battleId, long ms) throws Exception {
		synchronized (server) {
			Field battles = GameServer.class.getDeclaredField("battles");
			battles.setAccessible(true);
			for (Object battle : (List<?>) battles.get(server)) {
				Field id = battle.getClass().getDeclaredField("id");
				Field created = battle.getClass().getDeclaredField("created");
				id.setAccessible(true);
				created.setAccessible(true);
				if (battleId.equals(id.get(battle))) {
					created.setLong(battle, System.currentTimeMillis() + ms - 24 * 3600 * 1000L);
				}
			}
		}
	}

	/** A tap on the first row opens its arena with the intent the list builds. */
	private static ShadowActivity.IntentForResult tapRow(PKQuanActivity quan) throws Exception {
		ListView list = list(quan);
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, list.getItemIdAtPosition(first));
		return started(quan, 1);
	}

	/** A row opens its arena: details, countdown and the two tabs; accepting costs 200 beans, and back tells the row. */
	@Test
	public void rowOpensItsArenaWhereAcceptingCosts200Beans() throws Exception {
		String id = battle("arena-o");
		PKQuanActivity quan = open("arena-me");
		waitFor(() -> rows(quan).getCount() == 1);
		ShadowActivity.IntentForResult open = tapRow(quan);
		ActivityArena arena = Robolectric.buildActivity(ActivityArena.class, open.intent).setup().get();
		waitFor(() -> text(arena, "arean_timertv_hour").equals("23"));
		assertEquals("玩家1的擂台", text(arena, "tv_title"));
		assertEquals("1", text(arena, "tv_play_nm"));
		assertEquals("马上应战", text(arena, "list_bt_tv"));
		String second = text(arena, "arean_timertv_sec");
		waitFor(() -> !text(arena, "arean_timertv_sec").equals(second));
		assertNotEquals(second, text(arena, "arean_timertv_sec"));
		assertEquals("areanPlayFragment:玩家1", shown(arena, 0, "tv_player_name"));
		arena.findViewById(id("ll_arena_tab")).performClick();
		assertEquals("areanNewsFragment:发起了擂台", shown(arena, 0, "tv_my_arena_challenge_ends"));
		arena.findViewById(id("ll_player_tab")).performClick();
		assertEquals("areanPlayFragment:玩家1", shown(arena, 0, "tv_player_name"));

		arena.findViewById(id("btn_arena_accept_challenge")).performClick();
		waitFor(() -> "继续游戏".equals(text(arena, "list_bt_tv")));
		assertEquals("2", text(arena, "tv_play_nm"));
		assertTrue(server.requests("acceptbattlev07").get(0).contains("<battleid>" + id + "</battleid><cost>200</cost>"));
		assertEquals("900", Apis.userInfo.getBean());// 1000, 100 for the day, 200 paid
		assertEquals("900", NetWorkTools.getInstance().getPkQuanInfo(1, 15).getGold());

		arena.onBackPressed();
		shadowOf(quan).receiveResult(open.intent, shadowOf(arena).getResultCode(), shadowOf(arena).getResultIntent());
		assertEquals(View.GONE, row(quan, 0).findViewById(id("tiaozhanoryingzhan")).getVisibility());
	}

	/** The server's refusals of an accept show their reasons. */
	@Test
	public void refusedAcceptsShowTheReason() throws Exception {
		String id = battle("arena-r1");
		PKQuanActivity quan = open("arena-r");
		waitFor(() -> rows(quan).getCount() == 1);
		ActivityArena arena = Robolectric.buildActivity(ActivityArena.class, tapRow(quan).intent).setup().get();
		waitFor(() -> "1".equals(text(arena, "tv_play_nm")));
		server.setBeans("arena-r", 100);// spent since the list showed 1100
		arena.findViewById(id("btn_arena_accept_challenge")).performClick();
		waitFor(() -> "豆豆不足...应战失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("豆豆不足...应战失败", ShadowToast.getTextOfLatestToast());
		endsIn(id, 0);
		arena.findViewById(id("btn_arena_accept_challenge")).performClick();
		waitFor(() -> "擂台已结束...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("擂台已结束...", ShadowToast.getTextOfLatestToast());
		assertEquals("马上应战", text(arena, "list_bt_tv"));
	}

	/** 继续游戏 in the arena of a game result's battle: the SDK closes and the next score goes to that battle. */
	@Test
	public void continueGameStoresTheBattleForTheNextScore() throws Exception {
		String id = battle("arena-c1");
		Apis.deviceId = "arena-c";
		NetWorkTools.getInstance().acceptChallenge(id);
		Apis.getInstance().setGameResultBattleID(id);// the game-result panel's 查看详细
		PKQuanActivity quan = open("arena-c");
		ActivityArena arena = Robolectric.buildActivity(ActivityArena.class, started(quan, 1).intent).setup().get();
		waitFor(() -> "2".equals(text(arena, "tv_play_nm")));
		assertEquals("继续游戏", text(arena, "list_bt_tv"));
		arena.findViewById(id("list_bt_tv")).performClick();
		assertEquals(id, Apis.cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).getString("battleid", ""));
		assertTrue(arena.isFinishing() && quan.isFinishing());

		Apis.getInstance().upLoadScore(Apis.cpContext, 777);
		waitFor(() -> server.requests("submitscorev07").size() == 1);
		assertTrue(server.requests("submitscorev07").get(0).contains("<battleid>" + id + "</battleid>"));
		PKMember me = NetWorkTools.getInstance().queryZhanbaoDetails(id, 1, 99).getMembers().get(1);
		assertEquals("arena-c:777", me.getCommunityID() + ":" + me.getScore());
	}

	/** A battle that ends while its arena is shown: the clock stops at 00:00:00, then the ended arena shows. */
	@Test
	public void arenaThatEndsWhileShownStopsAtZeroAndShowsTheEnd() throws Exception {
		String id = battle("arena-e1");
		Apis.getInstance().setGameResultBattleID(id);
		PKQuanActivity quan = open("arena-e");
		ShadowActivity.IntentForResult open = started(quan, 1);
		endsIn(id, 4000);
		ActivityArena arena = Robolectric.buildActivity(ActivityArena.class, open.intent).setup().get();
		waitFor(() -> text(arena, "arean_timestatus").equals("擂台离结束还有："));
		assertEquals("00", text(arena, "arean_timertv_min"));
		synchronized (server) {// the detail asked for at the end is answered after this block
			endsIn(id, 0);
			waitFor(() -> text(arena, "arean_timertv_sec").equals("00"));
			Thread.sleep(1200);// the last tick
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("00:00:00", text(arena, "arean_timertv_hour") + ":" + text(arena, "arean_timertv_min") + ":"
					+ text(arena, "arean_timertv_sec"));
			endsIn(id, 990);// the answer may come with under a second left
		}
		waitFor(() -> text(arena, "arean_timestatus").equals("擂台已结束"));
		assertEquals("擂台已结束", text(arena, "arean_timestatus"));
		assertEquals(View.INVISIBLE, arena.findViewById(id("ll_timer_nm")).getVisibility());
	}

	/** 马上应战 on a row with 100 beans: one grant and its dialog, no failure toast, then one accept. */
	@Test
	public void acceptNowWithTooFewBeansGrantsThemAndAcceptsOnce() throws Exception {
		battle("arena-g1");
		server.setBeans("arena-g", 0);
		PKQuanActivity quan = open("arena-g");
		waitFor(() -> rows(quan).getCount() == 1);
		row(quan, 0).findViewById(id("tiaozhanoryingzhan")).performClick();
		ActivityArena arena = Robolectric.buildActivity(ActivityArena.class, started(quan, 1).intent).setup().get();
		ShadowActivity.IntentForResult grant = started(arena, 2);
		assertFalse(ShadowToast.showedToast("您的豆不足,应战失败"));
		shadowOf(arena).receiveResult(grant.intent, Activity.RESULT_OK, null);
		waitFor(() -> "继续游戏".equals(text(arena, "list_bt_tv")));
		assertEquals("2", text(arena, "tv_play_nm"));
		assertEquals(1, server.requests("addusergoldv07").size());
		assertEquals(1, server.requests("acceptbattlev07").size());
		assertEquals("100", Apis.userInfo.getBean());// 100, 200 granted, 200 paid
	}

	/** Back on the arena from another screen, the countdown runs again, at the server's time. */
	@Test
	public void countdownRunsAgainOnComingBack() throws Exception {
		String id = battle("arena-b1");
		PKQuanActivity quan = open("arena-b");
		waitFor(() -> rows(quan).getCount() == 1);
		ActivityController<ActivityArena> arena = Robolectric.buildActivity(ActivityArena.class, tapRow(quan).intent).setup();
		waitFor(() -> text(arena.get(), "arean_timertv_hour").equals("23"));
		arena.pause().stop();
		endsIn(id, (2 * 3600 + 30 * 60 + 30) * 1000L);
		arena.restart().resume();
		waitFor(() -> text(arena.get(), "arean_timertv_hour").equals("02"));
		assertEquals("02:30", text(arena.get(), "arean_timertv_hour") + ":" + text(arena.get(), "arean_timertv_min"));
		String second = text(arena.get(), "arean_timertv_sec");
		waitFor(() -> !text(arena.get(), "arean_timertv_sec").equals(second));
		assertNotEquals(second, text(arena.get(), "arean_timertv_sec"));
	}

	/** A player row reused for a member with no picture or score yet keeps neither of its last member's. */
	@Test
	public void reusedPlayerRowKeepsNothingOfItsLastMember() throws Exception {
		String id = battle("arena-u1");
		PKMember owner = NetWorkTools.getInstance().queryZhanbaoDetails(id, 1, 99).getMembers().get(0);
		PKMember newcomer = NetWorkToolsXmlParsers.getZhanBaoDetailInfo(new HttpGetPush().getInputStream(
				"<xml><st>0</st><members><item><nickname>玩家2</nickname></item></members></xml>")).getMembers().get(0);
		PKQuanActivity quan = open("arena-u");// the SDK's image loader is set up, as on any of its screens
		ArenaBoardAdapter board = new ArenaBoardAdapter(quan, Arrays.asList(owner, newcomer), "1");
		View row = board.getView(0, null, list(quan));
		ImageView avatar = row.findViewById(id("icon_imageView"));
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);// the owner's picture
		assertEquals("0", ((TextView) row.findViewById(id("tv_current_score"))).getText().toString());
		board.getView(1, row, list(quan));
		assertEquals("", ((TextView) row.findViewById(id("tv_current_score"))).getText().toString());
		assertEquals(Apis.getResIdNew("drawable", "friend_moren"), shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}
}

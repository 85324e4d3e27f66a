package com.norvavel.pkgame.activity;

import static com.norvavel.pkgame.activity.PKQuanActivityTest.afterBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.network.NetWorkTools;

import gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The friends tab: battle friends from the server (players met in battles, made here by requests
 * under their communityids), the friend card, pulls, the cache and the half-hourly refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PKZhanYouActivityTest {
	private final GameServer server = GameServer.shared();
	private final NetWorkTools tools = NetWorkTools.getInstance();

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		Apis.Uid = "u1";// as GameMain's login left it
	}

	/** The intent the PK home's TabSpec holds for a tab, as the tab host starts it. */
	static Intent tabIntent(String tag) {
		PKMainTabHostActivity host = Robolectric.buildActivity(PKMainTabHostActivity.class).setup().get();
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/** A score uploaded as the game does it, under the player's communityid. */
	static void score(String player, String level, int score) throws Exception {
		int before = GameServer.shared().requests("submitscorev07").size();
		Apis.deviceId = player;
		Apis.getInstance().upLoadScore("adventure", level, "lv.10", score);
		waitFor(() -> GameServer.shared().requests("submitscorev07").size() > before
				&& !Apis.cpContext.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).contains("mUploadGuankaName"));// the last one the task clears
	}

	/** A battle of the owner that the others accept: they become each other's battle friends. */
	private void battle(String owner, String... others) {
		Apis.deviceId = owner;
		String id = tools.createAreanPKQuan().getBattleid();
		for (String other : others) {
			Apis.deviceId = other;
			tools.acceptChallenge(id);
		}
	}

	private static String[] friends(String prefix, int count) {
		String[] friends = new String[count];
		for (int i = 0; i < count; i++) {
			friends[i] = prefix + i;
		}
		return friends;
	}

	private static GridView grid(PKZhanYouActivity tab) {
		return ((PullToRefreshGridView) tab.findViewById(Apis.getResIdNew("id", "pulltorefresh_list")))
				.getRefreshableView();
	}

	private static String text(android.app.Activity screen, String id) {
		return ((TextView) screen.findViewById(Apis.getResIdNew("id", id))).getText().toString();
	}

	/** A finger drags the grid down (dir 1) or up (-1): a little, then far, and lets go. */
	private static void pull(PKZhanYouActivity tab, int dir) {
		View view = tab.findViewById(Apis.getResIdNew("id", "pulltorefresh_list"));
		long t = SystemClock.uptimeMillis();
		int y = dir > 0 ? 20 : 400;
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] offsets = { 0, 20, 30, 2000, 2000 };
		for (int i = 0; i < moves.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, moves[i], 100, y + dir * offsets[i], 0));
		}
	}

	@Test
	public void friendsTabListsBattleFriendsAndATapOpensTheFriendsCard() throws Exception {
		battle("zy-1", "zy-2");
		score("zy-2", "0.1.1", 350);
		Apis.deviceId = "zy-1";
		PKZhanYouActivity tab = Robolectric.buildActivity(PKZhanYouActivity.class, tabIntent("tag2")).setup().get();
		waitFor(() -> grid(tab).getChildCount() == 1);
		assertEquals(1, grid(tab).getChildCount());
		assertEquals(View.INVISIBLE, tab.tvNotice.getVisibility());

		grid(tab).getChildAt(0).findViewById(Apis.getResIdNew("id", "touxiang")).performClick();
		ShadowActivity.IntentForResult open = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(1, open.requestCode);
		ActivityController<FriendInfosActivity> card = Robolectric.buildActivity(FriendInfosActivity.class, open.intent).setup();
		TextView record = card.get().findViewById(Apis.getResIdNew("id", "result"));
		waitFor(() -> record.getText().length() > 0);
		assertEquals("玩家2", text(card.get(), "friend_info_tv_name"));
		assertEquals("18", text(card.get(), "friend_info_tv_sex_age"));
		assertEquals("排名：1名", text(card.get(), "friend_info_tv_row"));
		assertEquals("PK战绩： 打擂1    |    0胜    |    胜率0%", record.getText().toString());
		ViewGroup digits = card.get().findViewById(Apis.getResIdNew("id", "ll_show_dou_num"));
		assertEquals(3, ((ViewGroup) digits.getChildAt(0)).getChildCount());
		assertEquals("zy-2", server.requests("getbattlefriendinfov07").get(0).replaceAll(".*<friendcommunityid>(.*)</friendcommunityid>.*", "$1"));

		card.pause().resume();// coming back to the card
		assertEquals(View.VISIBLE, card.get().findViewById(Apis.getResIdNew("id", "rl_card_all")).getVisibility());
	}

	/** The card of a player the server no longer knows: the network note, and the card closes. */
	@Test
	public void aFailedCardAnswerTellsAndCloses() throws Exception {
		battle("zyf-1", "zyf-2");
		Apis.deviceId = "zyf-1";
		PKZhanYouActivity tab = Robolectric.buildActivity(PKZhanYouActivity.class, tabIntent("tag2")).setup().get();
		waitFor(() -> grid(tab).getChildCount() == 1);
		server.reset();
		grid(tab).getChildAt(0).findViewById(Apis.getResIdNew("id", "touxiang")).performClick();
		FriendInfosActivity card = Robolectric.buildActivity(FriendInfosActivity.class,
				shadowOf(tab).getNextStartedActivityForResult().intent).setup().get();
		waitFor(card::isFinishing);
		assertTrue(card.isFinishing());
		assertEquals("你的网络好像有点问题，过一会再试试！", ShadowToast.getTextOfLatestToast());
	}

	/** A page is what fits the screen (15 here); pull up adds the next page, pull down reloads them all. */
	@Test
	public void friendsShowCachedFirstAndPullForMoreAndRefresh() throws Exception {
		battle("zyp-1", friends("zyp-f", 16));
		Apis.deviceId = "zyp-1";
		PKZhanYouActivity tab = Robolectric.buildActivity(PKZhanYouActivity.class, tabIntent("tag2")).setup().get();
		waitFor(() -> grid(tab).getCount() == 15);
		assertEquals(15, grid(tab).getCount());

		pull(tab, -1);
		waitFor(() -> grid(tab).getCount() == 16);
		assertEquals(16, grid(tab).getCount());

		battle("zyp-new", "zyp-1");
		Apis.deviceId = "zyp-1";
		pull(tab, 1);
		waitFor(() -> grid(tab).getCount() == 17);
		assertEquals(17, grid(tab).getCount());
		assertEquals("<pn>1</pn><ps>30</ps>", server.requests("getbattlefriendlistv07").get(2).replaceAll(".*(<pn>.*</ps>).*", "$1"));
		tab.getAutoRefreshData();// the half-hourly refresh reloads every page shown
		afterBackgroundWork();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(17, grid(tab).getCount());
		assertEquals("<pn>1</pn><ps>30</ps>", server.requests("getbattlefriendlistv07").get(3).replaceAll(".*(<pn>.*</ps>).*", "$1"));

		server.reset();// the next answer: no friends
		Intent again = tabIntent("tag2");
		PKZhanYouActivity reopened;
		synchronized (server) {// holds the server's answer back: what shows first is the cached page
			reopened = Robolectric.buildActivity(PKZhanYouActivity.class, again).setup().get();
			assertEquals(15, grid(reopened).getCount());
		}
		waitFor(() -> grid(reopened).getCount() == 0);
		assertEquals("你没有好友", reopened.tvNotice.getText().toString());
	}

	/** Made again, as after a rotation, the tab keeps its grid, which shows the friends and pulls for more. */
	@Test
	public void recreatedTabShowsItsFriendsAndPullsForMore() throws Exception {
		battle("zyr-1", friends("zyr-f", 16));
		Apis.deviceId = "zyr-1";
		ActivityController<PKZhanYouActivity> tab = Robolectric.buildActivity(PKZhanYouActivity.class, tabIntent("tag2")).setup();
		waitFor(() -> grid(tab.get()).getCount() == 15);
		tab.recreate();
		waitFor(() -> grid(tab.get()).getCount() == 15);
		assertEquals(15, grid(tab.get()).getCount());
		pull(tab.get(), -1);
		waitFor(() -> grid(tab.get()).getCount() == 16);
		assertEquals(16, grid(tab.get()).getCount());
	}

	/** A pull for more that fails ends the pull: the next refresh shows each friend once, and a new pull works. */
	@Test
	public void aFailedPullForMoreEndsThePull() throws Exception {
		battle("zyu-1", friends("zyu-f", 16));
		Apis.deviceId = "zyu-1";
		PKZhanYouActivity tab = Robolectric.buildActivity(PKZhanYouActivity.class, tabIntent("tag2")).setup().get();
		waitFor(() -> grid(tab).getCount() == 15);
		Apis.URL = "http://localhost:1/none";// out of reach
		pull(tab, -1);
		afterBackgroundWork();
		shadowOf(Looper.getMainLooper()).idle();
		Apis.URL = server.url;
		tab.getAutoRefreshData();
		afterBackgroundWork();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, grid(tab).getCount());
		pull(tab, -1);
		waitFor(() -> grid(tab).getCount() == 16);
		assertEquals(16, grid(tab).getCount());
	}

	/** No friend yet: the notice, and a resume reloads; with rows, the resume half an hour later does. */
	@Test
	public void emptyListShowsTheNoticeAndTheHalfHourRefreshBringsNewFriends() throws Exception {
		Apis.deviceId = "zya-1";
		ActivityController<PKZhanYouActivity> tab = Robolectric.buildActivity(PKZhanYouActivity.class, tabIntent("tag2")).setup();
		waitFor(() -> tab.get().tvNotice.getText().toString().equals("你没有好友"));
		assertEquals("你没有好友", tab.get().tvNotice.getText().toString());

		battle("zya-2", "zya-1");
		Apis.deviceId = "zya-1";
		tab.pause().resume();
		waitFor(() -> grid(tab.get()).getCount() == 1);
		assertEquals(View.INVISIBLE, tab.get().tvNotice.getVisibility());

		battle("zya-3", "zya-1");
		Apis.deviceId = "zya-1";
		java.lang.reflect.Field last = BaseActivity.class.getDeclaredField("mLastTimeMillis");// half an hour on
		last.setAccessible(true);
		last.setLong(tab.get(), System.currentTimeMillis() - 31 * 60 * 1000);
		tab.pause().resume();
		waitFor(() -> grid(tab.get()).getCount() == 2);
		assertEquals(2, grid(tab.get()).getCount());
	}
}

package com.norvavel.pkgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.service.vo.NewPKquanInfo;
import com.norvavel.pkgame.sqlite.DBHelper;

import gameserver.GameServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The battle list, tab 1 of the PK home, against the game-server stand-in. Other players are
 * requests under their own communityids.
 */
@RunWith(RobolectricTestRunner.class)
public class PKQuanActivityTest {
	private final GameServer server = GameServer.shared();

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		Apis.Uid = "u1";// as GameMain's login left it
		DBHelper.getInstance(Apis.cpContext).getWritableDatabase().delete("getdou", null, null);// no grant yet today
	}

	/** The player opens a battle; returns its id. */
	static String battle(String player) {
		Apis.deviceId = player;
		return NetWorkTools.getInstance().createAreanPKQuan().getBattleid();
	}

	/** Tab 1 started for the player with the intent its TabSpec holds, as the PK home does. */
	static PKQuanActivity open(String player) {
		Apis.deviceId = player;
		PKMainTabHostActivity home = Robolectric.buildActivity(PKMainTabHostActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("tag1")).getContentAsIntent();
		return Robolectric.buildActivity(PKQuanActivity.class, tab).setup().get();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next screen the activity started with this request code (others, such as the daily award, are skipped). */
	static ShadowActivity.IntentForResult started(Activity screen, int requestCode) throws Exception {
		ShadowActivity.IntentForResult[] found = { null };
		waitFor(() -> {
			for (ShadowActivity.IntentForResult next; found[0] == null
					&& (next = shadowOf(screen).getNextStartedActivityForResult()) != null;) {
				found[0] = next.requestCode == requestCode ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the background work of every task started so far is done; what it posts to the main thread is still to run. */
	static void afterBackgroundWork() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	static ListView list(PKQuanActivity quan) {
		return ((PullToRefreshListView) quan.findViewById(Apis.getResIdNew("id", "listView"))).getRefreshableView();
	}

	static BaseAdapter rows(PKQuanActivity quan) {
		return (BaseAdapter) ((HeaderViewListAdapter) list(quan).getAdapter()).getWrappedAdapter();
	}

	/** Row i as the list draws it. */
	static View row(PKQuanActivity quan, int i) {
		return rows(quan).getView(i, null, list(quan));
	}

	/** A finger pulls the list down, past the header, and lets go. */
	private static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		int[] y = { 20, 40, 40, 1020, 1020 };
		for (int i = 0; i < moves.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, moves[i], 100, y[i], 0));
		}
	}

	static String text(View view, String id) {
		return ((TextView) view.findViewById(Apis.getResIdNew("id", id))).getText().toString().trim();
	}

	/** The rows from the cache show at once; the server's answer then replaces them. */
	@Test
	public void listShowsTheCachedBattlesFirstThenTheServers() throws Exception {
		battle("quan-r1");
		PKQuanActivity quan = open("quan-c");
		waitFor(() -> rows(quan).getCount() == 1);
		assertEquals("玩家1", text(row(quan, 0), "challenger_name"));
		assertEquals(View.VISIBLE, row(quan, 0).findViewById(Apis.getResIdNew("id", "tiaozhanoryingzhan")).getVisibility());

		battle("quan-r2");
		PKQuanActivity again;
		synchronized (server) {// the server answers once this block ends
			again = open("quan-c");
			assertEquals(1, rows(again).getCount());
		}
		waitFor(() -> rows(again).getCount() == 2);
		assertEquals("玩家3", text(row(again, 0), "challenger_name"));
	}

	/** 下战书 with 100 beans: the grant (request 2) and its dialog come first, its close creates the battle. */
	@Test
	public void challengeWithTooFewBeansGrantsBeansThenCreatesTheBattle() throws Exception {
		server.setBeans("quan-g", 0);
		PKQuanActivity quan = open("quan-g");// the day's first visit adds 100
		waitFor(() -> quan.findViewById(Apis.getResIdNew("id", "nozhanbao_tv")).getVisibility() == View.VISIBLE);
		quan.findViewById(Apis.getResIdNew("id", "btn_xiazhanshu")).performClick();
		ShadowActivity.IntentForResult grant = started(quan, 2);
		assertEquals(1, server.requests("addusergoldv07").size());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, grant.intent).setup().get();
		assertEquals("200PK豆", text(dialog.getWindow().getDecorView(), "user_moneny"));
		dialog.findViewById(Apis.getResIdNew("id", "dialog_button_confirm")).performClick();
		shadowOf(quan).receiveResult(grant.intent, shadowOf(dialog).getResultCode(), null);

		// the row is added in the background, the balance and the empty text after it on the main thread
		waitFor(() -> rows(quan).getCount() == 1
				&& quan.findViewById(Apis.getResIdNew("id", "nozhanbao_tv")).getVisibility() == View.GONE);
		assertEquals(1, server.requests("submitbattlev07").size());
		assertEquals("1000", ((NewPKquanInfo) rows(quan).getItem(0)).getBattleid());
		assertEquals("100", Apis.userInfo.getBean());// 100, 200 granted, 200 paid
		assertEquals("玩家1", text(row(quan, 0), "challenger_name"));
		assertEquals(View.GONE, row(quan, 0).findViewById(Apis.getResIdNew("id", "tiaozhanoryingzhan")).getVisibility());
		assertEquals(View.GONE, quan.findViewById(Apis.getResIdNew("id", "nozhanbao_tv")).getVisibility());

		int lists = server.requests("getbattlelistv07").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));// the list refreshes every 20 s
		waitFor(() -> server.requests("getbattlelistv07").size() > lists);
		assertEquals(lists + 1, server.requests("getbattlelistv07").size());
	}

	/** With 200 beans the battle is made at once, and one runs at a time; a day has three grants at most. */
	@Test
	public void challengeRulesForBeansAndRunningBattles() throws Exception {
		PKQuanActivity quan = open("quan-rich");// 1000 beans
		View empty = quan.findViewById(Apis.getResIdNew("id", "nozhanbao_tv"));
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		quan.findViewById(Apis.getResIdNew("id", "challenge_bt")).performClick();
		waitFor(() -> rows(quan).getCount() == 1);
		quan.findViewById(Apis.getResIdNew("id", "challenge_bt")).performClick();
		assertEquals("你下的战书还没结束，找找看？", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests("submitbattlev07").size());

		for (int i = 0; i < 3; i++) {
			DBHelper.getInstance(Apis.cpContext).insertGetDouTime();
		}
		server.setBeans("quan-poor", 0);
		PKQuanActivity poor = open("quan-poor");
		View none = poor.findViewById(Apis.getResIdNew("id", "nozhanbao_tv"));
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		poor.findViewById(Apis.getResIdNew("id", "btn_xiazhanshu")).performClick();
		assertEquals("下战书失败，你的pk豆不足", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests("addusergoldv07").size());
	}

	/** Pulling down reloads; a reload that fails keeps the list, so the 20 s refresh goes on. */
	@Test
	public void pullDownReloadsAndAFailedReloadKeepsTheListForTheRefresh() throws Exception {
		battle("quan-p1");
		PKQuanActivity quan = open("quan-p");
		waitFor(() -> rows(quan).getCount() == 1);
		PullToRefreshListView pull = quan.findViewById(Apis.getResIdNew("id", "listView"));
		battle("quan-p2");
		Apis.deviceId = "quan-p";
		pullDown(pull);
		waitFor(() -> rows(quan).getCount() == 2);
		assertEquals(2, rows(quan).getCount());

		Apis.URL = "http://localhost:1/none";// out of reach: the reload and the next refresh fail
		pullDown(pull);
		waitFor(() -> !pull.isRefreshing());
		assertEquals(2, rows(quan).getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		afterBackgroundWork();
		Apis.URL = server.url;
		battle("quan-p3");
		Apis.deviceId = "quan-p";
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> rows(quan).getCount() == 3);
		assertEquals(3, rows(quan).getCount());
	}

	/** A first load that fails with nothing cached: the 20 s refresh goes on, and fills the list once the server answers. */
	@Test
	public void refreshAfterAFailedFirstLoadWithNothingCachedFillsTheList() throws Exception {
		battle("quan-n1");
		Apis.URL = "http://localhost:1/none";// out of reach: the first load and the first refresh fail
		PKQuanActivity quan = open("quan-n");
		afterBackgroundWork();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		afterBackgroundWork();
		Apis.URL = server.url;
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> rows(quan).getCount() == 1);
		assertEquals(1, rows(quan).getCount());
	}

	/** The 20 s refresh and a new battle change the list on the main thread only, where the adapter reads it. */
	@Test
	public void refreshAndNewBattleChangeTheListOnTheMainThreadOnly() throws Exception {
		battle("quan-m1");
		PKQuanActivity quan = open("quan-m");
		waitFor(() -> rows(quan).getCount() == 1);
		battle("quan-m2");
		Apis.deviceId = "quan-m";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		afterBackgroundWork();
		assertEquals(1, rows(quan).getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(quan).getCount());

		quan.findViewById(Apis.getResIdNew("id", "challenge_bt")).performClick();
		afterBackgroundWork();
		assertEquals(2, rows(quan).getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, rows(quan).getCount());
	}

	private static NewPKquanInfo ended(String createtime) {
		NewPKquanInfo info = new NewPKquanInfo();
		info.setIsover("1");
		info.setRemaintime("0");
		info.setAward("400");
		info.setNickname("玩家9");
		info.setCreatetime(createtime);
		return info;
	}

	private static String age(long since) {
		long s = (System.currentTimeMillis() - since) / 1000;
		return s >= 3600 ? s / 3600 + "小时前" : s >= 60 ? s / 60 + "分钟前" : "刚刚";
	}

	/** An ended battle shows how long ago it ended, read on a 24-hour clock, or else its date. */
	@Test
	public void endedRowsShowTheirAgeOrDate() throws Exception {
		PKQuanActivity quan = open("quan-e");
		Calendar noon = Calendar.getInstance();// the last 12:00:00, up to a day ago
		noon.add(Calendar.HOUR_OF_DAY, -12);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		noon.set(Calendar.SECOND, 0);
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon.getTime());
		BaseAdapter rows = quan.new Adapter(quan, Arrays.asList(ended(when), ended("2999-01-02 08:00:00"), ended("gestern")));
		String before = age(noon.getTimeInMillis());
		String shown = text(rows.getView(0, null, list(quan)), "endtime");
		assertTrue(shown, shown.equals(before) || shown.equals(age(noon.getTimeInMillis())));
		assertEquals("2999-01-02", text(rows.getView(1, null, list(quan)), "endtime"));// a clock behind the server's
		assertEquals("gestern", text(rows.getView(2, null, list(quan)), "endtime"));
	}
}

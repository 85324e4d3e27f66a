/*
 * Drives the after-game result panel with Robolectric against the shared GameServer and checks
 * each offer the panel makes: the daily top-up to 1000 beans, the challenge prompt, accepting
 * other players' battles, and the flash-sale banner. Each test first sets the player's beans and
 * battles on the server. It then calls open(), which runs the game's result fetch, waits for its
 * background task, registers a listener that records close tags, and starts the panel from the
 * intent Apis queued. setUp and tearDown reset the server, the show flag and today's database
 * marks.
 */
package com.norvavel.pkgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.dialog.MyPageDialogAlert;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.seckill.SeckillManage;
import com.norvavel.pkgame.sqlite.DBHelper;

import gameserver.GameServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The panel after a game, opened as the game opens it: Apis.startPlayGame fetches the result, the
 * game sets its OnGameResultListener, and the panel starts with the intent Apis builds. Player "a"
 * is the user; "b" and "c" are other players.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResultActivityTest {
	private final GameServer server = GameServer.shared();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> closed = new ArrayList<Integer>();
	/**
	 * Date prefix of the winbattle keys that forgetToday deletes, today + "&gold" and today +
	 * "flashid=f1".
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private ActivityController<GameResultActivity> controller;
	private GameResultActivity panel;

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = app;
		Apis.URL = server.url;
		Apis.getInstance().setShowGameResult(false);
		forgetToday();
		as("a");
	}

	@After
	public void tearDown() {
		Apis.getInstance().setShowGameResult(false);// as the panel's onStop does
		Apis.getInstance().setGoSeck(false);
		forgetToday();
	}

	/**
	 * Later requests carry Apis.deviceId, so the server acts for this player, and "a" stays the
	 * user unless a test switches.
	 */
	private static void as(String communityid) {
		Apis.deviceId = communityid;
	}

	/**
	 * Polls at most 200 times 25 ms, about 5 s, idling the main looper each round so posted
	 * results run; on timeout it just returns and the next assertion fails.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Today's top-up and banner marks, so that each test starts as the day's first result. */
	private void forgetToday() {
		DBHelper.getInstance(app).getWritableDatabase().delete("winbattle", "battleid=? or battleid=?",
				new String[] { today + "&gold", today + "flashid=f1" });
	}

	private void open() throws Exception {
		Apis.getInstance().startPlayGame();
		// the result task runs on AsyncTask's serial executor: a task queued after it waits for it
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The await result is ignored, so a task slower than 10 s shows up later as a failing
		// assertion rather than here.
		done.await(10, TimeUnit.SECONDS);
		// Registered only after the fetch has finished; onClose tags pile up in closed, e.g. [2]
		// from the challenge dialog's button or [1] when the banner already showed today.
		Apis.getInstance().setOnGameResultListener(new Apis.OnGameResultListener() {
			public void onShow(boolean visibility) {
			}

			public void onClose(int tag) {
				closed.add(tag);
			}
		});
		// The intent Apis started for the panel; setup() then runs create, start and resume.
		Intent intent = shadowOf(app).getNextStartedActivity();
		controller = Robolectric.buildActivity(GameResultActivity.class, intent).setup();
		panel = controller.get();
	}

	private String text(String id) {
		return ((TextView) panel.findViewById(Apis.getResIdNew("id", id))).getText().toString();
	}

	/**
	 * The panel's action button does a different thing per offer, so callers pass what marks that
	 * action as done.
	 */
	private void click(BooleanSupplier done) throws Exception {
		panel.findViewById(Apis.getResIdNew("id", "button")).performClick();
		waitFor(done);
	}

	@Test
	public void firstResultOfTheDayTopsUpTo1000Beans() throws Exception {
		// 300 is below 1000, so the day's first result offers the top-up.
		server.setBeans("a", 300);
		open();
		assertEquals("恭喜您获得了补齐“1000PK豆”的奖励", text("tv_title"));
		assertEquals(View.GONE, panel.findViewById(Apis.getResIdNew("id", "rl_close")).getVisibility());
		assertEquals(1, server.requests("addusergold1000v07").size());
		panel.findViewById(Apis.getResIdNew("id", "button")).performClick();
		assertEquals(PKMainTabHostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// once a day: the next result asks no more
		controller.pause().stop();
		// The first result stored today's gold mark, so this panel skips the top-up and the
		// request count stays at 1.
		open();
		assertEquals(1, server.requests("addusergold1000v07").size());
	}

	@Test
	public void xiaZhanShuCreatesAChallengeWhenTheBeansSuffice() throws Exception {
		open();
		assertEquals("下战书后可与其他玩家pk", text("tv_title"));
		// Set after the panel opened, so the panel still shows the prompt and only the press finds
		// too few beans.
		server.setBeans("a", 100);
		click(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("pk豆不足，在pk社区下战书可免费领豆3次哦", ShadowToast.getTextOfLatestToast());

		server.setBeans("a", 1000);
		click(() -> ShadowDialog.getLatestDialog() instanceof MyPageDialogAlert);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Both presses reached the server, the one with 100 beans that failed and the one with
		// 1000.
		assertEquals(2, server.requests("submitbattlev07").size());
		dialog.findViewById(Apis.getResIdNew("id", "btn_game")).performClick();
		assertEquals("[2]", closed.toString());
		assertTrue(panel.isFinishing());
	}

	/** 应战 accepts every challenge; the user's own battle listed first is neither named, counted nor accepted. */
	@Test
	public void yingZhanAcceptsEveryChallengeButTheOwnBattle() throws Exception {
		// Made while Apis.deviceId is still "a", so the user's own battle heads the list.
		String own = NetWorkTools.getInstance().createAreanPKQuan().getBattleid();
		server.setBeans("a", 1000);// no top-up due
		as("b");
		NetWorkTools.getInstance().createAreanPKQuan();
		as("c");
		NetWorkTools.getInstance().createAreanPKQuan();
		as("a");
		open();
		// Players 2 and 3 are b and c; the count 2 leaves out the user's own battle.
		assertEquals("玩家2,玩家3等2人向您发起了挑战", text("tv_title"));
		click(() -> ShadowDialog.getLatestDialog() instanceof MyPageDialogAlert);
		assertEquals("已应战2个擂台", ((TextView) ShadowDialog.getLatestDialog().findViewById(Apis.getResIdNew("id", "tv_title"))).getText().toString());
		assertEquals(2, server.requests("acceptbattlev07").size());
		// Each accept request is XML naming one battleid; none may name the user's own.
		assertTrue(server.requests("acceptbattlev07").stream().noneMatch(b -> b.contains("<battleid>" + own + "</battleid>")));
	}

	@Test
	public void flashSaleBannerOncePerDayOpensTheSale() throws Exception {
		int before = server.requests("getflashsalev07").size();
		SeckillManage.getInstence().reloadStart();
		// Waits for a new fetch and for its parsed details, since an earlier test may already have
		// requested the sale.
		waitFor(() -> server.requests("getflashsalev07").size() > before && SeckillManage.getInstence().getSeckillDetailInfo() != null);
		NetWorkTools.getInstance().createAreanPKQuan();// only the user's own battle: no challengers
		server.setBeans("a", 1000);// no top-up due
		// UIL holds loadImage's stand-in view weakly: a collection during the load cancels it
		System.gc();
		open();
		assertEquals("正在加载秒杀信息...", text("tv_info"));
		View banner = panel.findViewById(Apis.getResIdNew("id", "iv_bg"));
		// The banner gets its click listener only once its image has loaded.
		waitFor(() -> banner.hasOnClickListeners());
		banner.performClick();
		assertTrue(Apis.getInstance().isGoSeck());
		assertEquals(PKMainTabHostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		controller.pause().stop();
		closed.clear();
		open();
		// The banner mark written by the first panel makes this one close at once with tag 1.
		assertEquals("[1]", closed.toString());
	}
}

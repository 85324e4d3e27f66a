/*
 * Robolectric tests drive SecKillActivity and SecKillMoreActivity against the shared GameServer.
 * Each setUp resets the server and points Apis at its url. A SeckillManage listener counts sale
 * loads in `loads`, so a test can snapshot that count and wait for it to grow. The
 * OnSeckillListening callbacks append prefixed codes to `codes`, which shows what the game
 * receives. Server state set up before a screen opens decides which label and result dialog the
 * screen shows: whether the sale is open, who registered, and whether another player already won.
 */
package com.norvavel.pkgame.activity;

import static com.norvavel.pkgame.activity.GameResultActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.seckill.SeckillDetailInfo;
import com.norvavel.pkgame.seckill.SeckillManage;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
 * The flash sale as the banner opens it, after the app loaded the sale at login. Codes won reach
 * the game's OnSeckillListening.
 */
@RunWith(RobolectricTestRunner.class)
public class SecKillActivityTest {
	/**
	 * One server is shared by all tests, and the reset in setUp gives each test the server's
	 * starting state.
	 */
	private final GameServer server = GameServer.shared();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Won codes are kept in arrival order, and each carries a "free:" or "half:" prefix that tells
	 * the two callbacks apart.
	 */
	private final List<String> codes = new ArrayList<String>();
	/**
	 * Counts onDataChange calls. Tests compare it with a snapshot taken before an action, so they
	 * only need to know that a new load landed, not how many came before.
	 */
	private int loads;

	@Before
	public void setUp() {
		server.reset();
		// Context and url must be set before any request, because every NetWorkTools and
		// SeckillManage call goes through Apis.
		Apis.cpContext = app;
		Apis.URL = server.url;
		// Only data changes matter here. The other callbacks are left empty.
		SeckillManage.getInstence().addSeckillManageListener(new SeckillManage.SeckillManageListener() {
			public void onStop(SeckillDetailInfo info) {
			}

			public void onStart(SeckillDetailInfo info, long second) {
			}

			public void onTimerOut(SeckillDetailInfo info) {
			}

			public void onDataChange(SeckillDetailInfo info) {
				loads++;
			}
		});
		Apis.getInstance().setOnSeckillListening(new Apis.OnSeckillListening() {
			public void showSeckillInfo(boolean show, String text) {
			}

			public void seckillSucceeded(String code) {
				codes.add("half:" + code);
			}

			public void seckillFreeSucceeded(String code) {
				codes.add("free:" + code);
			}
		});
	}

	/** Acts as player cid, who has a nickname and, if registered, a place in the sale. */
	private static void player(String cid, boolean registered) {
		// The deviceId is the identity each later request carries, so every call that follows acts
		// as cid.
		Apis.deviceId = cid;
		// A player with a nickname skips the naming dialog that a nameless player is shown first.
		NetWorkTools.getInstance().getModifyUserName(cid, "0");
		if (registered) {
			// "f1" is the id of the current sale that the server hands out.
			NetWorkTools.getInstance().getSeckillReg("f1");
		}
	}

	/** The sale loaded as at login, then the screen as the banner opens it (it loads again). */
	private SecKillActivity open() throws Exception {
		// Two loads are awaited: first the login-style reload, then the activity's own load when
		// it is created. For example, with loads at 0 the method waits for 1 and then for 2, so
		// the screen reflects the newest data.
		int before = loads;
		SeckillManage.getInstence().reloadStart();
		waitFor(() -> loads > before);
		SecKillActivity screen = Robolectric.buildActivity(SecKillActivity.class, new Intent(app, SecKillActivity.class))
				.setup().get();
		waitFor(() -> loads > before + 1);
		return screen;
	}

	private static TextView view(Activity screen, String id) {
		return (TextView) screen.findViewById(Apis.getResIdNew("id", id));
	}

	private Dialog tapEnterForResult(SecKillActivity screen) throws Exception {
		// This label is a precondition. A registered player sees it only once the sale is open.
		assertEquals("0元秒杀", view(screen, "tv_enter").getText().toString());
		view(screen, "tv_enter").performClick();
		// The dialog is identified by its tv_second_title view, so an earlier dialog such as the
		// naming one is not taken for the result.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(Apis.getResIdNew("id", "tv_second_title")) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void registeringAfterNamingCostsBeansAndQualifies() throws Exception {
		// A new device with no nickname and 1000 beans, so the bean cost of registering can be
		// measured.
		Apis.deviceId = "sk-new";
		Apis.userInfo.setGoldaward("1000");
		SecKillActivity screen = open();
		// no nickname yet: the dialog asks for one first
		Dialog naming = ShadowDialog.getLatestDialog();
		((EditText) naming.findViewById(Apis.getResIdNew("id", "myself_edit_nickname"))).setText("秒杀王");
		naming.findViewById(Apis.getResIdNew("id", "btn_save")).performClick();
		// Naming finishes asynchronously. The manager's flag confirms the server accepted it.
		waitFor(() -> SeckillManage.getInstence().isModifyName());
		// The nickname travels inside the XML body of the updateuserinfov06 request.
		assertTrue(server.requests("updateuserinfov06").get(0).contains("<nickname>秒杀王</nickname>"));

		TextView enter = view(screen, "tv_enter");
		assertEquals("获取秒杀资格", enter.getText().toString());
		enter.performClick();
		// The label changes only after the registration answer arrives.
		waitFor(() -> "秒杀".equals(enter.getText().toString()));
		assertEquals("您已经获取秒杀资格", ShadowToast.getTextOfLatestToast());
		// 1000 - 900 = 100 beans charged for registering.
		assertEquals("900", Apis.userInfo.getGoldaward());
		assertEquals(1, server.requests("flashsaleregv07").size());

		// back when the sale opens: the reloaded sale shows the registration
		server.openSale();
		int before = loads;
		SecKillActivity back = Robolectric.buildActivity(SecKillActivity.class, new Intent(app, SecKillActivity.class)).setup().get();
		waitFor(() -> loads > before);
		assertEquals("0元秒杀", view(back, "tv_enter").getText().toString());
	}

	@Test
	public void winnersCodeReachesTheGame() throws Exception {
		server.openSale();
		player("sk-w", true);
		SecKillActivity screen = open();
		Dialog result = tapEnterForResult(screen);
		assertEquals("恭喜您秒杀成功", ((TextView) result.findViewById(Apis.getResIdNew("id", "tv_title"))).getText().toString());
		// On a win, btn_detail hands the code to seckillFreeSucceeded and closes the screen.
		result.findViewById(Apis.getResIdNew("id", "btn_detail")).performClick();
		assertEquals("[free:FREE1]", codes.toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loserGoesToTheHalfPriceOfferAndBuys() throws Exception {
		server.openSale();
		player("sk-x", true);
		// This call runs while deviceId is still "sk-x".
		NetWorkTools.getInstance().getSeckillResult("f1");// x takes the only free one
		player("sk-y", true);
		SecKillActivity screen = open();
		Dialog result = tapEnterForResult(screen);
		assertEquals("没秒杀到", ((TextView) result.findViewById(Apis.getResIdNew("id", "tv_title"))).getText().toString());
		// On a loss, the same button starts SecKillMoreActivity instead.
		result.findViewById(Apis.getResIdNew("id", "btn_detail")).performClick();

		// Robolectric records a started activity without running it, so the test builds it from
		// the captured intent.
		Intent next = shadowOf(screen).getNextStartedActivity();
		SecKillMoreActivity more = Robolectric.buildActivity(SecKillMoreActivity.class, next).setup().get();
		assertEquals("今日限量10份", view(more, "tv_seckill_time").getText().toString());
		view(more, "tv_enter").performClick();
		// The purchase answer arrives asynchronously.
		waitFor(() -> !codes.isEmpty());
		assertEquals("[half:HALF1]", codes.toString());
		assertTrue(more.isFinishing());
		// Exactly one purchase request reaches the server.
		assertEquals(1, server.requests("flashsalebuyv07").size());
	}

	/** A closed sale screen is let go: later loads of the sale no longer reach it. */
	@Test
	public void aClosedScreenNoLongerFollowsTheSale() throws Exception {
		// The player is registered but the sale is not yet open, so the label reflects that
		// earlier state.
		player("sk-c", true);
		int before = loads;
		// A controller is kept so the screen can be taken through pause, stop and destroy.
		ActivityController<SecKillActivity> closed = Robolectric.buildActivity(SecKillActivity.class,
				new Intent(app, SecKillActivity.class)).setup();
		waitFor(() -> loads > before);
		String shown = view(closed.get(), "tv_enter").getText().toString();
		closed.pause().stop().destroy();
		server.openSale();
		// The reload after openSale would change the label on a screen that was still listening.
		int reloaded = loads;
		SeckillManage.getInstence().reloadStart();
		waitFor(() -> loads > reloaded);
		// An unchanged label shows the destroyed screen was not updated.
		assertEquals(shown, view(closed.get(), "tv_enter").getText().toString());
	}

	/** With no sale loaded the half-price page opens, empty. */
	@Test
	public void halfPricePageOpensWithNoSaleLoaded() throws Exception {
		// Reflection clears the private field to simulate the state before any sale has loaded.
		Field sale = SeckillManage.class.getDeclaredField("mSeckillDetailInfo");
		sale.setAccessible(true);
		sale.set(SeckillManage.getInstence(), null);
		// Built with no intent, the screen gets no extras.
		SecKillMoreActivity more = Robolectric.buildActivity(SecKillMoreActivity.class).setup().get();
		assertFalse(more.isFinishing());
	}
}

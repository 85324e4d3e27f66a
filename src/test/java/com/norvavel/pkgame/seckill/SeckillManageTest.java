/*
 * Tests that SeckillManage loads the sale from the server and reports its countdown through the
 * listener. Each callback appends a label, and onStart also records whether the seconds left fall
 * in (50, 60]. load() starts a reload and polls until the server has logged a new getflashsalev07
 * request and some callback has fired. It idles the main looper on each pass because the callbacks
 * are delivered there.
 */
package com.norvavel.pkgame.seckill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvavel.pkgame.Apis;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The flash sale is loaded from the server and counted down on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SeckillManageTest {
	private final GameServer server = GameServer.shared();
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		Apis.deviceId = "a";
		SeckillManage.getInstence().addSeckillManageListener(new SeckillManage.SeckillManageListener() {
			public void onStop(SeckillDetailInfo info) {
				calls.add("stop");
			}
			public void onStart(SeckillDetailInfo info, long second) {
				// Before openSale the server's sale starts a little under a minute away, so
				// "starttrue" means the count began within (50, 60] seconds.
				calls.add("start" + (second > 50 && second <= 60));
			}
			public void onTimerOut(SeckillDetailInfo info) {
				calls.add("timerOut");
			}
			public void onDataChange(SeckillDetailInfo info) {
				calls.add("data");
			}
		});
	}

	/** Waits for the load, then runs what it posted to the UI thread. */
	private void load() throws Exception {
		int before = server.requests("getflashsalev07").size();
		SeckillManage.getInstence().reloadStart();
		// Waits for up to 100 passes of 50 ms for both a new request and at least one callback, so
		// the calls list is never checked before the load lands.
		for (int i = 0; i < 100 && (server.requests("getflashsalev07").size() == before || calls.isEmpty()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void countsDownToTheSaleAndOpensIt() throws Exception {
		load();
		// A data change comes first, then the countdown start.
		assertEquals("[data, starttrue]", calls.toString());
		assertFalse(SeckillManage.getInstence().isSeckillTimeOut());
		assertEquals("f1", SeckillManage.getInstence().getSeckillDetailInfo().getCurrentSeckillInfo()
				.getFlashsaleMoreId());

		calls.clear();
		// Once the sale is open, reloading reports that the countdown has run out while the sale
		// itself has not ended.
		server.openSale();
		load();
		assertEquals("[data, timerOut]", calls.toString());
		assertTrue(SeckillManage.getInstence().isSeckillTimeOut());
		assertFalse(SeckillManage.getInstence().isSeckillEnd());
	}
}

/*
 * Checks what Statistic uploads as a statisticv07 request, both through the Apis wrapper and
 * called directly. setUp points Apis.URL at a reset shared server and fixes the device id, which
 * the body must carry as communityid. upload polls the recorded bodies every 50 ms, up to 200
 * times or about 10 s, and returns the first one holding the text.
 */
package com.norvavel.statistic;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;

import com.norvavel.pkgame.Apis;

import gameserver.GameServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void setUp() {
		server = GameServer.shared();
		server.reset();
		Apis.URL = server.url;
		Apis.deviceId = "device-1";
	}

	/** Waits for a statisticv07 upload that contains the given text. */
	private String upload(String text) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			List<String> bodies = server.requests("statisticv07");
			for (String body : bodies) {
				if (body.contains(text)) {
					return body;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no statisticv07 upload with " + text);
	}

	@Test
	public void pagesAndEventsReachTheServerOnQuit() throws Exception {
		Apis apis = Apis.getInstance();
		Context screen = new ContextWrapper(app);
		// Each page is tied to the Context passed in; a ContextWrapper gives a distinct screen
		// object.
		apis.statisticStartPage(screen, screen, "smzj", "PKQuanActivity", "id=1&x=2", "战报页面", "u1");
		apis.statisticEvent(screen, "smzj", "xiaZhaShuClick", "", "下战书", "u1");
		apis.statisticEndPage(screen);
		apis.statisticQuit(screen);

		String body = upload("<pageid>PKQuanActivity</pageid>");
		assertTrue(body.contains("<a>statisticv07</a><cmd>statisticv07</cmd>"));
		assertTrue(body.contains("<appname>" + Apis.STATISTIC_APP_NAME + "</appname>"));
		assertTrue(body.contains("<appversion>" + Apis.STATISTIC_APP_VERSION + "</appversion>"));
		assertTrue(body.contains("<communityid>device-1</communityid>"));
		// The params text is XML-escaped in the body, so id=1&x=2 appears as id=1&amp;x=2.
		assertTrue(body.contains("<params>id=1&amp;x=2</params>"));
		assertTrue(body.contains("<eventid>xiaZhaShuClick</eventid>"));
	}

	@Test
	public void endPageTimesOnlyThePagesOfThatScreen() throws Exception {
		Statistic statistic = Statistic.getInstance(app);
		Context first = new ContextWrapper(app);
		// Two separate wrappers let endPage tell the screens apart, so ending one leaves the other
		// open.
		Context second = new ContextWrapper(app);
		statistic.startPage(first, "smzj", "first", null, null, null);
		statistic.startPage(second, "smzj", "second", null, null, null);
		// The exact durations asserted below follow from both pages starting together: first ends
		// at 3000 ms, second stays open 2000 ms more and ends at 5000 ms.
		SystemClock.sleep(3000);
		statistic.endPage(first);
		SystemClock.sleep(2000);
		statistic.endPage(second);
		statistic.quit();

		String body = upload("<pageid>second</pageid>");
		// Each pattern skips the params, title and uid tags without crossing a slash, requires a
		// start value and then the page's duration in ms.
		assertTrue(body.matches(".*<pageid>first</pageid>[^/]*/params>[^/]*/title>[^/]*/uid><start>[^<]+</start><duration>3000</duration>.*"));
		assertTrue(body.matches(".*<pageid>second</pageid>[^/]*/params>[^/]*/title>[^/]*/uid><start>[^<]+</start><duration>5000</duration>.*"));
	}
}

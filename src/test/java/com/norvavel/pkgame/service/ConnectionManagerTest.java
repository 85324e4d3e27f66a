/*
 * Tests that a MobileEduService request travels through ConnectionManager to a
 * ConsumerDataListener. The recording Listener stores each callback as its name plus the style or
 * key, and keeps the info or error it received. Its latch is released by onFinished or onError, so
 * a test can wait on the background request. The style passed last to each service call comes back
 * in the show and close progress callbacks.
 */
package com.norvavel.pkgame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.UserInfo;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A MobileEduService request runs through ConnectionManager to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
	private final GameServer server = GameServer.shared();

	/** Records what the listener is told. */
	static class Listener implements ConsumerDataListener {
		final List<String> calls = new ArrayList<String>();
		/**
		 * A count of 1 is released by whichever of finished or error arrives first.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		BaseInfo info;
		Exception error;

		public void showConnectionProgress(int style) {
			calls.add("show" + style);
		}
		public void closeConnectionProgress(int style) {
			calls.add("close" + style);
		}
		public void onFinished(String key, BaseInfo info) {
			calls.add("finished" + key);
			this.info = info;
			done.countDown();
		}
		public void onError(String key, Exception error) {
			calls.add("error" + key);
			this.error = error;
			done.countDown();
		}
		public void notifyDownAction(String name, int completeSize, int size) {
		}
		public void notifyDownFinished(String name, String zipname) {
		}
		public void notifyDownState(String name, String message, int resultCode) {
		}
	}

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		Apis.deviceId = "a";
	}

	@Test
	public void answerReachesTheListenerAsTheScreensDataClass() throws Exception {
		Listener listener = new Listener();
		// The style is 1, and 903018 is the key this query answers under.
		MobileEduService.getInstance().queryMeAction(listener, "", "", 1, 10);
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		// Progress is shown and closed before the result is delivered.
		assertEquals("[show1, close1, finished903018]", listener.calls.toString());
		UserInfo user = (UserInfo) listener.info;
		// The answer is delivered as UserInfo carrying the HTTP code, the request key and the bean
		// balance.
		assertEquals(200, user.getResponseCode());
		assertEquals("903018", user.getRequestKey());
		assertEquals("1000", user.getBean());
	}

	@Test
	public void noServerGivesAnError() throws Exception {
		// Nothing listens on port 1, so the request fails.
		Apis.URL = "http://localhost:1/none";
		Listener listener = new Listener();
		MobileEduService.getInstance().getDouPKQuan(listener, "", "", "", "20", "0", "0", 2);
		// Allows a longer wait than the success case.
		assertTrue(listener.done.await(30, TimeUnit.SECONDS));
		// Even on failure, progress is closed before onError is called.
		assertEquals("[show2, close2, error903022]", listener.calls.toString());
		assertNotNull(listener.error);
	}

	@Test
	public void requestWithoutListenerIsStillSent() throws Exception {
		// With a null listener the request is still sent. The test polls the server log for up to
		// 5 seconds to confirm it.
		MobileEduService.getInstance().clientcmdrecord(null, "c11");
		for (int i = 0; i < 100 && server.requests("clientcmdrecorderv06").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(server.requests("clientcmdrecorderv06").get(0).contains("<cmdcode>c11</cmdcode>"));
	}
}

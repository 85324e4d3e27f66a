/*
 * Checks DialogActivity in two uses. One is the bean-grant dialog that BaseActivity opens for
 * result when the server holds no beans for the user. The other is the arena-winner dialog,
 * started with a win amount. The grant test polls until the screen starts an activity for result
 * and builds that dialog from the captured intent. It then replays the OK result to the calling
 * screen, which must reach the listener's close().
 */
package com.norvavel.pkgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	private final GameServer server = GameServer.shared();

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		Apis.deviceId = "dialog-1";
	}

	/** A bean grant opens the "getdou" dialog; its button closes it, and the result reaches close(). */
	@Test
	public void beanGrantDialogShowsTheAwardAndReturnsToTheCaller() throws Exception {
		// With zero beans on the server, registering the listener leads to a grant, which the
		// dialog below shows as 200PK豆.
		server.setBeans("dialog-1", 0);
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		final boolean[] closed = {false};
		screen.setOnConsumptionListener(0, new BaseActivity.OnAddDouListener() {
			public void error(int errorCode) {
			}

			public void finish(int finishCode) {
			}

			public boolean isShowLoading() {
				return false;
			}

			// Returns true because the test expects the grant to be shown as a dialog.
			public boolean isShowDialog() {
				return true;
			}

			public void close() {
				closed[0] = true;
			}
		});
		ShadowActivity.IntentForResult request = null;
		// Polls at most 200 times at 25 ms, about five seconds. Each pass idles the main looper so
		// work posted by the background grant can run.
		for (int i = 0; i < 200 && request == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			request = shadowOf(screen).getNextStartedActivityForResult();
		}
		assertEquals(DialogActivity.class.getName(), request.intent.getComponent().getClassName());

		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		TextView award = dialog.findViewById(Apis.getResIdNew("id", "user_moneny"));
		assertEquals("200PK豆", award.getText().toString());
		dialog.findViewById(Apis.getResIdNew("id", "dialog_button_confirm")).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// Robolectric does not pass results between activities by itself, so the OK result is fed
		// back to the screen by hand.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(closed[0]);
	}

	/** The arena winner sees the beans won as digits; back closes it with a result too. */
	@Test
	public void arenaWinnerDialogShowsTheWinAsDigits() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
		intent.putExtra("from", "ActivityArena");
		intent.putExtra("winCoin", "600");
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		ViewGroup digits = dialog.findViewById(Apis.getResIdNew("id", "num_winnum_ll"));
		// 600 has three digits, so the first child holds three digit views.
		assertEquals(3, ((ViewGroup) digits.getChildAt(0)).getChildCount());
		dialog.onBackPressed();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}
}

/*
 * Tests the score screen as the game reaches it: Apis.upLoadScoreWithUI only starts
 * UpLoadScoreAcitvity, so the helper captures that intent, builds the activity and waits for the
 * upload-completed dialog. Assertions check the submitscorev07 request body, the dialog text and
 * the share intent. A second test seeds the source and battle id in SharedPreferences to show they
 * are sent with the score and that the battle id is cleared afterwards.
 */
package com.norvavel.pkgame.activity;

import static com.norvavel.pkgame.activity.GameResultActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.dialog.MyDialogUploadCompleted;
import com.norvavel.pkgame.wxapi.WXEntryActivity;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpLoadScoreAcitvityTest {
	private final GameServer server = GameServer.shared();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept in a field so the share test can read the activity the screen itself starts.
	 */
	private UpLoadScoreAcitvity screen;

	@Before
	public void setUp() {
		server.reset();
		Apis.cpContext = app;
		Apis.URL = server.url;
		// Each upload is made as this device.
		Apis.deviceId = "up-1";
	}

	/** As the game calls it: Apis.upLoadScoreWithUI starts the screen, which uploads. */
	private MyDialogUploadCompleted upload(int score) throws Exception {
		Apis.getInstance().upLoadScoreWithUI(app, score);
		// The intent is read from the application's shadow because the application was the context
		// passed to upLoadScoreWithUI.
		Intent intent = shadowOf(app).getNextStartedActivity();
		screen = Robolectric.buildActivity(UpLoadScoreAcitvity.class, intent).setup().get();
		// The dialog appears only after the asynchronous upload answers.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogUploadCompleted);
		return (MyDialogUploadCompleted) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(Apis.getResIdNew("id", id))).getText().toString();
	}

	/** upload → the completed dialog → its share control. */
	@Test
	public void uploadShowsTheResultAndSharesTheScore() throws Exception {
		MyDialogUploadCompleted dialog = upload(1234);
		assertTrue(dialog.isShowing());
		// A new player's first score is both their best and rank 1.
		assertEquals("新纪录！历史最高：1234分  排名：第1名", text(dialog, "tv_item_info"));
		assertTrue(server.requests("submitscorev07").get(0).contains("<score>1234</score>"));

		dialog.findViewById(Apis.getResIdNew("id", "fenxiang")).performClick();
		// The share control starts WXEntryActivity with the score as a string extra.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1234", share.getStringExtra("score"));
	}

	/** The battle the arena's "继续游戏" stored takes the next score, once. */
	@Test
	public void scoreAfterAcceptingGoesIntoThatBattleOnce() throws Exception {
		app.getSharedPreferences("pkgame_playgame", Context.MODE_PRIVATE).edit().putString("from", "c43").commit();
		app.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).edit().putString("battleid", "1000").commit();
		MyDialogUploadCompleted dialog = upload(300);
		// The stored values are placed around the score in the request body, in the order from,
		// score, battleid.
		assertTrue(server.requests("submitscorev07").get(0).contains("<from>c43</from><score>300</score><battleid>1000</battleid>"));
		assertEquals("应战成绩已提交，去看看排名吧", text(dialog, "tv_bottom_info"));
		// An empty battleid means a later upload no longer goes into that battle.
		assertEquals("", app.getSharedPreferences("pkgame6.1_yingzhan", Context.MODE_PRIVATE).getString("battleid", ""));
	}
}

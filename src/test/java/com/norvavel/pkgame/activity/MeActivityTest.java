package com.norvavel.pkgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	/** Tab 4 as the tab host starts it: the player's own info from getuserinfov07. */
	@Test
	public void showsThePlayersOwnInfo() throws Exception {
		GameServer server = GameServer.shared();
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		Apis.deviceId = "me-1";
		server.setBeans("me-1", 350);
		Intent intent = PKZhanYouActivityTest.tabIntent("tag4");
		MeActivity me = Robolectric.buildActivity(MeActivity.class, intent).setup().get();

		TextView name = me.findViewById(Apis.getResIdNew("id", "myselsf_tv_name"));
		for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("玩家1", name.getText().toString());
		ViewGroup beans = me.findViewById(Apis.getResIdNew("id", "ll_show_dou_num"));
		assertEquals(3, ((ViewGroup) beans.getChildAt(0)).getChildCount());
		TextView rank = me.findViewById(Apis.getResIdNew("id", "myself_totalscore1"));
		assertEquals("排名：暂无", rank.getText().toString());
		assertEquals("350", Apis.userInfo.getBean());
		assertTrue(server.requests("getuserinfov07").get(0).contains("<from>13</from>"));
	}

	/** The alerts shown so far, oldest first (the loading dialog is not one). */
	private static List<Dialog> alerts() {
		List<Dialog> alerts = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				alerts.add(dialog);
			}
		}
		return alerts;
	}

	/** An alert still open when its screen goes, as on a rotation, closes with it and leaves the next screen's alert showing. */
	@Test
	public void anAlertOpenAtDestroyClosesAndLeavesTheNextAlertShowing() throws Exception {
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = "http://localhost:1/none";// out of reach: the tab's request fails with an alert
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class, PKZhanYouActivityTest.tabIntent("tag4")).setup();
		PKZhanYouActivityTest.waitFor(() -> alerts().size() == 1);
		me.recreate();
		PKZhanYouActivityTest.waitFor(() -> alerts().size() == 2);
		assertEquals(2, alerts().size());
		assertFalse(alerts().get(0).isShowing());
		assertTrue(alerts().get(1).isShowing());
	}
}

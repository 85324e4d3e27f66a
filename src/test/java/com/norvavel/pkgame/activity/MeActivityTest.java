package com.norvavel.pkgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}

/*
 * Runs the statistics demo against the shared GameServer: it clicks the event button, then the
 * next-page button, which must start NextActivity. Pausing the demo and quitting Statistic hand
 * the recorded event and pages to an upload that finishes off the test thread, so the test polls
 * the server's statisticv07 requests for about five seconds.
 */
package com.norvavel.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ant.liao.R;
import com.norvavel.pkgame.Apis;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyProjectActivityTest {

	/** The statistics demo: its event and pages reach the server; "next page" opens NextActivity. */
	@Test
	public void demoSendsItsEventAndPagesAndOpensTheNextPage() throws Exception {
		GameServer server = GameServer.shared();
		server.reset();
		// Apis.URL is pointed at the server before the activity starts, so its uploads go there.
		Apis.URL = server.url;
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<MyProjectActivity> demo = Robolectric.buildActivity(MyProjectActivity.class,
				new Intent(app, MyProjectActivity.class)).setup();
		demo.get().findViewById(R.id.btn_create_event).performClick();
		demo.get().findViewById(R.id.btn_next_page).performClick();
		assertEquals(NextActivity.class.getName(),
				shadowOf(demo.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing closes the demo's page before quit sends what Statistic recorded.
		demo.pause();
		Statistic.getInstance(app).quit();

		// 200 polls 25 ms apart give about 5 s; one body must hold the event and both pages, so
		// they have to go out in a single upload.
		for (int i = 0; i < 200; i++) {
			for (String body : server.requests("statisticv07")) {
				if (body.contains("<eventid>helleoEvent1</eventid>") && body.contains("<pageid>helloPageName1</pageid>")
						&& body.contains("<pageid>helloPageName2</pageid>")) {
					return;
				}
			}
			Thread.sleep(25);
		}
		fail("no statisticv07 upload of the demo's event and pages");
	}
}

/*
 * Checks that NextActivity records its own page: Statistic is initialised on the application, the
 * activity runs through setup and pause, and quit sends the record.
 */
package com.norvavel.statistic;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.norvavel.pkgame.Apis;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NextActivityTest {

	/** The demo's second page records its visit; quitting sends it to the server. */
	@Test
	public void recordsItsOwnPageVisit() throws Exception {
		GameServer server = GameServer.shared();
		server.reset();
		Apis.URL = server.url;
		Context app = RuntimeEnvironment.getApplication();
		Statistic.getInstance(app).init(app);
		Robolectric.buildActivity(NextActivity.class, new Intent(app, NextActivity.class)).setup().pause();
		Statistic.getInstance(app).quit();
		// Polls up to 200 times, 25 ms apart (about 5 s), for any statisticv07 body naming
		// helloPageName3.
		for (int i = 0; i < 200; i++) {
			for (String body : server.requests("statisticv07")) {
				if (body.contains("<pageid>helloPageName3</pageid>")) {
					return;
				}
			}
			Thread.sleep(25);
		}
		fail("no statisticv07 upload of the page");
	}
}

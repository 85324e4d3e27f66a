/*
 * Checks that FlashActivity, launched with start_up 2 and action battle, starts
 * PKMainTabHostActivity and finishes itself at once.
 */
package com.norvavel.pkgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

	/** Opened with the extras of a WeChat message, it opens the PK community and closes. */
	@Test
	public void opensThePkCommunity() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashActivity.class);
		intent.putExtra("start_up", 2);
		intent.putExtra("action", "battle");
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, intent).setup().get();
		// getNextStartedActivity gives the earliest started intent not yet read, so the PK home
		// must be the first activity FlashActivity opens.
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertEquals(PKMainTabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(flash.isFinishing());
	}
}

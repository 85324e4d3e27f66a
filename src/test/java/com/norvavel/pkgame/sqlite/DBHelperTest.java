/*
 * Checks the stored records the app's daily limits and battle news counts depend on: a once-a-day
 * key in the win-battle list, grant rows read back as date strings, and a news total kept per
 * battle id. Each test gets the one DBHelper from getInstance on the application, so counts are
 * measured against what is already stored rather than assumed empty.
 */
package com.norvavel.pkgame.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvavel.pkgame.service.vo.NewPKquanInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private final DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void onceADayKeyIsKeptAndEachGrantIsDatedToday() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Joining today's yyyy-MM-dd date with a suffix makes the key valid for one day only; the
		// assertFalse first proves it was not stored yet.
		String goldKey = today + "&gold";
		assertFalse(db.queryWinBattleID().contains(goldKey));
		db.insertWinBattleID(goldKey);
		assertTrue(db.queryWinBattleID().contains(goldKey));

		// BaseActivity.isOverThreeTimes counts the rows equal to today's date.
		int before = Collections.frequency(db.queryGetTimes(), today);
		// Counting before and after, not asserting three, keeps the test right when rows dated
		// today already exist; three inserts must add exactly three.
		db.insertGetDouTime();
		db.insertGetDouTime();
		db.insertGetDouTime();
		assertEquals(before + 3, Collections.frequency(db.queryGetTimes(), today));
	}

	@Test
	public void newsTotalIsStoredOncePerBattleAndReplaced() {
		NewPKquanInfo info = new NewPKquanInfo();
		info.setBattleid("b-news");
		info.setNewstotal("5");
		// queryBattleid answers true while the battle is not yet stored, and queryNewsTotal gives
		// an empty string for a missing battle.
		assertTrue(db.queryBattleid("b-news"));
		assertEquals("", db.queryNewsTotal("b-news"));

		db.insertNewsPkZhanyou(info);
		assertFalse(db.queryBattleid("b-news"));
		assertEquals("5", db.queryNewsTotal("b-news"));

		// ActivityArena.onPause replaces a stored battle by delete and insert.
		info.setNewstotal("8");
		db.deletePkZhanyou(new String[] { "b-news" });
		db.insertNewsPkZhanyou(info);
		assertEquals("8", db.queryNewsTotal("b-news"));
	}
}

/*
 * Tests CacheManager's database cache of server answers. Rows are CachePO objects filed under the
 * MD5 of a key. The helper builds a row whose read and update times are the same. One test
 * round-trips content and checks a miss. The other inserts an old row and a current row through
 * CacheDao and expects cleanCache to drop only the old one, polling because the cleanup finishes
 * later.
 */
package com.norvavel.pkgame.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final CacheManager manager = CacheManager.getInstance(context);

	private CachePO cache(String key, String content, String time) {
		CachePO po = new CachePO();
		// The row is stored under the MD5 of the key, which is what a lookup by the plain key such
		// as "topboard" finds.
		po.setUriMd5(manager.getMD5Str(key));
		po.setContent(content);
		po.setReadTime(time);
		po.setUpdateTime(time);
		return po;
	}

	@Test
	public void responseRoundTripAndMissIsEmpty() {
		String xml = "<xml><st>0</st><list/></xml>";
		manager.setCacheInDB(cache("topboard", xml, manager.getCurrentTime()));
		assertEquals(xml, manager.getCacheInDB("topboard").getContent());

		// Screens read getContent() straight away: a miss is an empty CachePO.
		assertNull(manager.getCacheInDB("never-cached").getContent());
	}

	@Test
	public void cleanCacheDropsRowsOlderThanAWeek() throws Exception {
		CacheDao dao = new CacheDao(context);
		// A time far in the past is well beyond the week-old cutoff.
		dao.addCacheInfo(context, cache("old", "<xml><st>0</st></xml>", "2000/01/01 00:00:00"));
		dao.addCacheInfo(context, cache("new", "<xml><st>0</st></xml>", manager.getCurrentTime()));

		manager.cleanCache();
		// Polls for up to 100 × 50 ms, about 5 seconds, until the old row disappears.
		for (int i = 0; i < 100 && manager.isCacheInfoExistInDB("old"); i++) {
			Thread.sleep(50);
		}
		assertFalse(manager.isCacheInfoExistInDB("old"));
		assertTrue(manager.isCacheInfoExistInDB("new"));
	}
}

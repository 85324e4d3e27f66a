/*
 * Tests the PK home's rank tab against the shared GameServer. Scores posted for three devices
 * through PKZhanYouActivityTest.score are read back as board rows. row() joins each row's rank,
 * name and score texts into one pipe-separated string for comparison. The second test builds a
 * TopPlayerAdapter straight from parsed XML to check that a reused row view clears fields the new
 * item lacks.
 */
package com.norvavel.pkgame.activity;

import static com.norvavel.pkgame.activity.PKZhanYouActivityTest.score;
import static com.norvavel.pkgame.activity.PKZhanYouActivityTest.tabIntent;
import static com.norvavel.pkgame.activity.PKZhanYouActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.adapter.TopPlayerAdapter;
import com.norvavel.pkgame.network.NetWorkToolsXmlParsers;
import com.norvavel.pkgame.service.info.HttpGetPush;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PK home's rank tab: the score board, and the level board behind tv_check_level. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTopBoardTest {
	private final GameServer server = GameServer.shared();

	/** The row's texts: rank, name, score (or level). */
	private static String row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh view on each call, so rows read
		// here never share views.
		View row = list.getAdapter().getView(position, null, list);
		String text = "";
		for (String id : new String[] { "rank_textView", "name_textView", "score_textView" }) {
			text += ((TextView) row.findViewById(Apis.getResIdNew("id", id))).getText() + "|";
		}
		return text;
	}

	@Test
	public void scoreBoardRanksByBestScoreWithTheOwnRowAsMeAndTheLevelBoardShowsLevels() throws Exception {
		// These static Apis settings point the SDK at the local GameServer with a fixed uid, and
		// they must be set before the activity is built.
		server.reset();
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.URL = server.url;
		Apis.Uid = "u1";
		score("tb-1", "0.1.1", 500);// the user: 玩家1
		score("tb-2", "0.1.2", 800);// level 0.1.2: hard
		score("tb-3", "0.1.1", 300);
		// Making tb-1 the viewer after posting is why its row reads 我 rather than a player name.
		Apis.deviceId = "tb-1";
		ActivityTopBoard board = Robolectric.buildActivity(ActivityTopBoard.class, tabIntent("tag3")).setup().get();
		ListView scores = board.findViewById(Apis.getResIdNew("id", "listView_game"));
		waitFor(() -> scores.getAdapter() != null);
		assertEquals(3, scores.getAdapter().getCount());
		// Rows are ordered by best score, highest first: 800, 500, 300, ranked 1 to 3.
		assertEquals("1|玩家2|800|", row(scores, 0));
		assertEquals("2|我|500|", row(scores, 1));
		assertEquals("3|玩家3|300|", row(scores, 2));
		View me = scores.getAdapter().getView(1, null, scores);
		me.findViewById(Apis.getResIdNew("id", "icon_imageView")).performClick();// the own icon opens the Me tab
		assertEquals(3, PKMainTabHostActivity.getInstance().getTabHost().getCurrentTab());
		assertEquals("总排行榜", ((TextView) board.findViewById(Apis.getResIdNew("id", "tv_topbroad_month"))).getText().toString());

		// The level button swaps the lists: the level list shows and the score list goes hidden.
		board.findViewById(Apis.getResIdNew("id", "tv_check_level")).performClick();
		ListView levels = board.findViewById(Apis.getResIdNew("id", "listView_level_game"));
		waitFor(() -> levels.getAdapter() != null);
		assertEquals(View.VISIBLE, levels.getVisibility());
		assertEquals(View.GONE, scores.getVisibility());
		assertEquals(3, levels.getAdapter().getCount());
		assertEquals("1|玩家2|关卡 lv.10 困难|", row(levels, 0));
		// The user's level 0.1.1 reads 一般, while 0.1.2 above reads 困难, both at lv.10.
		assertEquals("2|我|关卡 lv.10 一般|", row(levels, 1));
	}

	/** A score row reused for a player who gave no age shows no age of its last player's. */
	@Test
	public void reusedRowShowsNoAgeOfItsLastPlayer() throws Exception {
		// Here the activity only serves as the adapter's context and as the owner of a parent
		// list; the server is not used.
		ActivityTopBoard board = Robolectric.buildActivity(ActivityTopBoard.class, tabIntent("tag3")).setup().get();
		TopPlayerAdapter adapter = new TopPlayerAdapter(board, NetWorkToolsXmlParsers.getTopBoard(new HttpGetPush().getInputStream(
				"<xml><st>0</st><topboardlist><item><nickname>玩家5</nickname><age>18</age><rank>1</rank></item>"
						+ "<item><nickname>玩家6</nickname><rank>2</rank></item></topboardlist></xml>")).getTopBoardlist(), ActivityTopBoard.TYPE_RANK);
		ListView list = board.findViewById(Apis.getResIdNew("id", "listView_game"));
		View row = adapter.getView(0, null, list);
		TextView age = row.findViewById(Apis.getResIdNew("id", "tv_age"));
		assertEquals("18", age.getText().toString());
		// Passing the first row back as convertView makes the adapter reuse it. 玩家6 has no age
		// element, so the age view must come back empty.
		adapter.getView(1, row, list);
		assertEquals("", age.getText().toString());
	}
}

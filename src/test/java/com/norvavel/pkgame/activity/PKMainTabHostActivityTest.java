/*
 * Opens the PK home with the extras Apis.goPkHall passes and walks its bottom navigation, checking
 * the title, the visible underline marker and the activity the current tab starts. The first tab
 * is the battle list and receives the score extra; the back button finishes the home.
 */
package com.norvavel.pkgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PKMainTabHostActivityTest {

	/** The PK home as Apis.goPkHall opens it: the bottom navigation switches the title and the tab's screen. */
	@Test
	public void navigationSwitchesTitleAndContent() {
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PKMainTabHostActivity.class);
		intent.putExtra("from", "c01");
		intent.putExtra("score", "350");
		PKMainTabHostActivity home = Robolectric.buildActivity(PKMainTabHostActivity.class, intent).setup().get();
		TabHost tabs = home.getTabHost();
		TextView title = home.findViewById(Apis.getResIdNew("id", "tv_title"));
		assertEquals("PK对战", title.getText().toString());
		Intent first = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(PKQuanActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("350", first.getStringExtra("score"));

		// Each row holds the button id, the expected title, the marker view id and the tab's
		// activity; the last row returns to the battle tab.
		String[][] nav = { { "rb_friends_g", "PK战友", "rl_friends_down", PKZhanYouActivity.class.getName() },
				{ "rb_rank", "PK排行", "rl_rank_down", ActivityTopBoard.class.getName() },
				{ "rb_me_g", "我的信息", "rl_me_down", MeActivity.class.getName() },
				{ "rb_pkquan", "PK对战", "rl_pkquan_down", PKQuanActivity.class.getName() } };
		for (String[] tab : nav) {
			home.findViewById(Apis.getResIdNew("id", tab[0])).performClick();
			assertEquals(tab[1], title.getText().toString());
			assertEquals(View.VISIBLE, home.findViewById(Apis.getResIdNew("id", tab[2])).getVisibility());
			Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(tab[3], content.getComponent().getClassName());
		}
		// The last tap chose the battle tab, so the marker under "me" is hidden again.
		assertEquals(View.GONE, home.findViewById(Apis.getResIdNew("id", "rl_me_down")).getVisibility());

		home.findViewById(Apis.getResIdNew("id", "rb_back")).performClick();
		assertTrue(home.isFinishing());
	}
}

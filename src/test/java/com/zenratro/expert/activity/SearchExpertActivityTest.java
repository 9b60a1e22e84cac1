/*
 * Tests the expert search screen. One test searches by a tag and checks the single row's name. It
 * then checks that tapping the row starts ProfessorActivity with the expert's user id. The other
 * test checks that the end-of-list toast from one search does not come back after a new search of
 * the same text. Each test first calls StandIn.reset(), so state from another test does not leak
 * in.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nothing in the tree starts this screen (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SearchExpertActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void findsAnExpertByTagAndOpensTheProfile() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchExpertActivity.class);
		SearchExpertActivity a = Robolectric.buildActivity(SearchExpertActivity.class, intent).setup().get();
		EditText search = (EditText) a.findViewById(R.id.mEditTextSearch);
		search.setText("睡眠");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final ListView list = (ListView) a.findViewById(R.id.mListViewActionSearch);
		// The tag search is expected to match one expert, so the list settles at a count of 1.
		StandIn.waitUntil(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王静", ((TextView) row.findViewById(R.id.mTVName)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent pro = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfessorActivity.class.getName(), pro.getComponent().getClassName());
		// The row at position 0 must pass its expert's user id to the profile screen as the string
		// extra "userid".
		assertEquals("10002", pro.getStringExtra("userid"));
	}

	@Test
	public void aNewSearchLoadsMoreAfterTheLastSearchReachedItsEnd() throws Exception {
		SearchExpertActivity a = Robolectric.buildActivity(SearchExpertActivity.class).setup().get();
		EditText search = (EditText) a.findViewById(R.id.mEditTextSearch);
		AbPullToRefreshView more = (AbPullToRefreshView) a.findViewById(R.id.mPullRefreshView);
		final ListView list = (ListView) a.findViewById(R.id.mListViewActionSearch);
		search.setText("睡眠");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		StandIn.waitUntil(() -> list.getCount() == 1);
		// Two footer loads in a row, with settle(1000) between them so the first load can
		// complete. The second load must show the toast "已经加载完毕" ("already fully loaded").
		a.onFooterLoad(more);
		StandIn.settle(1000);
		a.onFooterLoad(more);
		assertEquals("已经加载完毕", ShadowToast.getTextOfLatestToast());
		// Clearing the recorded toasts means any toast seen later can only come from the footer
		// load after the new search.
		ShadowToast.reset();
		// Enter again reruns the same text. If the end-of-list state of the old search survived,
		// the footer load below would toast again, so assertNull proves that a new search resets
		// it.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		StandIn.settle(1000);
		a.onFooterLoad(more);
		assertNull(ShadowToast.getLatestToast());
	}
}

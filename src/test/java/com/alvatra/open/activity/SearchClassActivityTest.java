/*
 * Drives the class-setup partner search end to end under Robolectric, with the StandIn backend
 * reset and a seed user signed in before each test. The first test goes from the home screen's
 * bookings to the set-up screen and then to the search screen. It hands the search result back to
 * the set-up screen by hand and checks that a second delivery of the same result leaves one
 * partner. The second test checks that a searched keyword lands in the history list, and that the
 * list's last entry clears it.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchClassActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Reset comes before login, so the sign-in and the searches below see the seeded store
		// rather than what an earlier test left behind.
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		// Stores the signed-in user and sets the app's token, as LoginActivity does, so the
		// screens started below run as this user.
		StandIn.login(app, "13800000002", "123456");
	}

	@Test
	public void aPartnerFoundBySearchIsAddedToTheClassOnce() throws Exception {
		// The first booking row's start button leads to the set-up screen.
		ExYueKeActivity bookings = ExYueKeActivityTest.bookings(Screens.home(app), 4);
		Screens.row(ExYueKeActivityTest.rows(bookings), 0).findViewById(R.id.tv_start).performClick();
		// Robolectric records started activities instead of launching them, so each next screen is
		// built by hand from the recorded intent.
		ExpertSetUpClassActiviy setUp = Screens.start(ExpertSetUpClassActiviy.class, shadowOf(bookings).getNextStartedActivity());
		setUp.findViewById(R.id.iv_add_user).performClick();
		// Kept so the search's result can later be delivered to the set-up screen as the answer to
		// this same request.
		Intent toSearch = shadowOf(setUp).getNextStartedActivity();
		SearchClassActivity search = Screens.start(SearchClassActivity.class, toSearch);
		EditText box = (EditText) search.findViewById(R.id.mEditTextSearch);
		box.setText("豆豆");
		// Enter on the box starts the search; the result list fills only after the backend
		// answers, hence the wait below.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_search_list);
		Screens.waitForRows(found, 1);
		assertEquals("豆豆爸爸", text(Screens.row(found, 0), R.id.tv_name));
		Screens.row(found, 0).findViewById(R.id.tv_add_user).performClick();
		assertTrue(search.isFinishing());
		// 8888 is the result code that receiveResult hands to the set-up screen below, so the two
		// numbers must match.
		assertEquals(8888, shadowOf(search).getResultCode());

		// Robolectric does not route a finished activity's result back by itself, so it is
		// delivered explicitly; the first delivery shows rv_partner and hides mTvDSF.
		shadowOf(setUp).receiveResult(toSearch, 8888, shadowOf(search).getResultIntent());
		assertEquals(View.VISIBLE, setUp.findViewById(R.id.rv_partner).getVisibility());
		assertEquals(View.GONE, setUp.findViewById(R.id.mTvDSF).getVisibility());
		// The same result delivered a second time must be refused with a toast and leave the
		// partner list at one entry.
		shadowOf(setUp).receiveResult(toSearch, 8888, shadowOf(search).getResultIntent());
		assertEquals("已经添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((RecyclerView) setUp.findViewById(R.id.rv_partner)).getAdapter().getItemCount());
	}

	@Test
	public void searchedWordsAreKeptAsHistoryUntilCleared() throws Exception {
		// Started directly with type 1 instead of through the set-up screen, since only the
		// history behaviour is under test.
		SearchClassActivity search = Screens.start(SearchClassActivity.class, new Intent(app, SearchClassActivity.class).putExtra("type", 1));
		EditText box = (EditText) search.findViewById(R.id.mEditTextSearch);
		box.setText("小雨");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Screens.waitForRows((RecyclerView) search.findViewById(R.id.rv_search_list), 1);
		// Clicking the box reopens the history panel.
		box.performClick();
		android.widget.ListView history = (android.widget.ListView) search.findViewById(R.id.mListViewgHistroy);
		assertEquals(View.VISIBLE, search.findViewById(R.id.mHistory).getVisibility());
		assertEquals("小雨", history.getAdapter().getItem(0));
		// The clear entry sits after the stored keywords, so it is found at the adapter's last
		// position.
		assertEquals("清除历史记录", history.getAdapter().getItem(history.getAdapter().getCount() - 1));
		history.performItemClick(null, history.getAdapter().getCount() - 1, 0);
		assertEquals(View.GONE, search.findViewById(R.id.mHistory).getVisibility());
		// After clearing, a second click on the box shows no history because none is left.
		box.performClick();
		assertEquals(View.GONE, search.findViewById(R.id.mHistory).getVisibility());
	}
}

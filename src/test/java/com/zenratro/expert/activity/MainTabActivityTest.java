/*
 * Signs in and builds the main tabs before each test, then checks the three tab labels, the
 * classes list, the events tab and the mine tab's user details. shows and lists are
 * package-visible helpers that other tests here use to find text in list rows. lists builds each
 * row from the adapter, so rows that are not laid out on screen are searched too.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	private MainTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		// The user is signed in before the tabs are built, so the mine tab can show that stored
		// user.
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	private void select(int tab) {
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// FragmentTabHost commits its fragment change asynchronously, so the looper is idled
		// before the selected tab's views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given text; a partial match
	 * does not count.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// A view that is not a ViewGroup fails the loop condition at once, so leaves stop the
		// recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a row of the list, as its adapter draws it, shows the text. */
	static boolean lists(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter, as before a list's data arrives, gives false instead of throwing, which
		// lets waitUntil poll safely.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (shows(adapter.getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsThreeTabsAndTheClassesTabListsTheVoiceClasses() throws Exception {
		TabWidget widget = ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget();
		// Three tabs in this order: classes, events, mine.
		assertEquals(3, widget.getTabCount());
		String[] names = { "学堂", "活动", "我的" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) widget.getChildTabViewAt(i).findViewById(R.id.textview)).getText().toString());
		}
		ListView voices = tabs.findViewById(R.id.mLVVoice);
		// Both course names must appear, so the wait confirms the list's data arrived and was not
		// just partly shown.
		StandIn.waitUntil(() -> lists(voices, "宝宝睡眠那些事") && lists(voices, "亲子共读从零开始"));
	}

	@Test
	public void theEventsTabListsTheEvents() throws Exception {
		select(1);
		ListView events = tabs.findViewById(R.id.mListViewAction);
		StandIn.waitUntil(() -> lists(events, "森林自然探索营"));
	}

	@Test
	public void theMineTabShowsTheStoredUser() throws Exception {
		select(2);
		assertEquals("我的", ((TextView) tabs.findViewById(R.id.mTVtitle)).getText().toString());
		assertEquals("小雨妈妈", ((TextView) tabs.findViewById(R.id.mTextViewName)).getText().toString());
		assertEquals("支付详情", ((TextView) tabs.findViewById(R.id.mTextViewpay)).getText().toString());
		// The pay row is expected to be visible for this signed-in account.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.mRelativeLayoutPay).getVisibility());
	}
}

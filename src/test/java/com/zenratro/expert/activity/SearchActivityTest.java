/*
 * Robolectric tests of SearchActivity, built in setUp with fixed lng and lat. Typing shows
 * suggestions, and Enter or a hot word runs a search that hides the history panel. onFooterLoad
 * then adds the next page: 10 results, then 13 in all. The list, row and tap helpers read and
 * click rows of any of the screen's AdapterViews by id. Other tests check that the next page keeps
 * the searched word after the field changes. They also check that searched words and a clear row
 * fill the history, and that stale suggestions are dropped.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

/** Searching events, opened from the events tab's search bar with "lng" and "lat". */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SearchActivity search;
	private EditText field;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class).putExtra("lng", "116.2317").putExtra("lat", "39.5427")).setup().get();
		field = (EditText) search.findViewById(R.id.mEditTextSearch);
	}

	private AdapterView<?> list(int id) {
		return (AdapterView<?>) search.findViewById(id);
	}

	private String row(int id, int position, int textId) {
		AdapterView<?> list = list(id);
		// Builds a fresh row view from the adapter, so the text reflects the current data even for
		// rows not laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	private void tap(int id, int position) {
		AdapterView<?> list = list(id);
		// The position is passed as the row id too, so a click listener reading either value gets
		// the same index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void suggestsSearchesPagesAndOpensAnEvent() throws Exception {
		field.setText("亲子");
		// Typing alone, with no Enter, fills the suggestion list with five entries and shows the
		// history panel.
		StandIn.waitUntil(() -> list(R.id.mListViewgHistroy).getCount() == 5);
		assertEquals(View.VISIBLE, search.findViewById(R.id.mHistory).getVisibility());
		field.setText("区");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		StandIn.waitUntil(() -> list(R.id.mListViewActionSearch).getCount() == 10);
		assertEquals(View.GONE, search.findViewById(R.id.mHistory).getVisibility());
		search.onFooterLoad((AbPullToRefreshView) search.findViewById(R.id.mPullRefreshView));
		// The footer load adds a second page of 3 to the first 10, so the list holds 13 in all.
		StandIn.waitUntil(() -> list(R.id.mListViewActionSearch).getCount() == 13);
		assertEquals("周末亲子绘本会", row(R.id.mListViewActionSearch, 0, R.id.mTextViewActionName));
		tap(R.id.mListViewActionSearch, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4001", detail.getStringExtra("event_id"));
	}

	@Test
	public void theNextPageIsOfTheSearchedWordAfterTheFieldChanges() throws Exception {
		field.setText("区");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		StandIn.waitUntil(() -> list(R.id.mListViewActionSearch).getCount() == 10);
		field.setText("陶艺");
		// The field now holds another word, yet the next page still brings the count from 10 to
		// 13. The page request keeps the word that was searched.
		search.onFooterLoad((AbPullToRefreshView) search.findViewById(R.id.mPullRefreshView));
		StandIn.waitUntil(() -> list(R.id.mListViewActionSearch).getCount() == 13);
	}

	@Test
	public void aHotWordSearchesAndIsKeptInTheHistoryUntilCleared() throws Exception {
		assertEquals("艺术", row(R.id.mGridViewHot, 5, R.id.tv_hot_search));
		tap(R.id.mGridViewHot, 5);
		StandIn.waitUntil(() -> list(R.id.mListViewActionSearch).getCount() == 1);
		assertEquals("亲子陶艺工坊", row(R.id.mListViewActionSearch, 0, R.id.mTextViewActionName));
		field.performClick();
		// After one search the history holds two rows: the searched word at 0 and, last, the clear
		// row. Tapping row 1 clears the history and hides the panel.
		assertEquals(2, list(R.id.mListViewgHistroy).getCount());
		assertEquals("艺术", row(R.id.mListViewgHistroy, 0, R.id.tv_history));
		assertEquals("清除历史记录", row(R.id.mListViewgHistroy, 1, R.id.tv_history));
		tap(R.id.mListViewgHistroy, 1);
		assertEquals(View.GONE, search.findViewById(R.id.mHistory).getVisibility());
		field.performClick();
		assertEquals(0, list(R.id.mListViewgHistroy).getCount());
	}

	@Test
	public void suggestionsThatNoLongerMatchAreCleared() throws Exception {
		field.setText("陶艺");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		StandIn.waitUntil(() -> list(R.id.mListViewActionSearch).getCount() == 1);
		field.setText("音乐");
		StandIn.waitUntil(() -> list(R.id.mListViewgHistroy).getCount() == 1
				&& "家庭音乐节".equals(row(R.id.mListViewgHistroy, 0, R.id.tv_history)));
		field.setText("音乐会");
		// A longer text with no match empties the suggestions. Clicking the field then shows the
		// stored history, whose first row is the earlier search.
		StandIn.waitUntil(() -> list(R.id.mListViewgHistroy).getCount() == 0);
		field.performClick();
		assertEquals("陶艺", row(R.id.mListViewgHistroy, 0, R.id.tv_history));
	}
}

/*
 * Drives AddCircleActivity under Robolectric and checks three things: following a circle changes
 * its row's focus icon, the follow is still there when the screen is reopened, and tapping a row
 * opens CardListActivity for that circle. open builds the screen and waits for its two rows.
 * focusOf builds a fresh row view through the adapter each time, so every check reads the
 * adapter's current data.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddCircleActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** As CircleFragment starts it: is_recommented. */
	private static AddCircleActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCircleActivity.class).putExtra("is_recommented", "1");
		final AddCircleActivity a = Robolectric.buildActivity(AddCircleActivity.class, intent).setup().get();
		// Waits for exactly two rows, because the row indexes 0 and 1 used below depend on that
		// count.
		StandIn.waitUntil(() -> ((ListView) a.findViewById(R.id.mListViewSns)).getCount() == 2);
		return a;
	}

	private static ImageView focusOf(AddCircleActivity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.mListViewSns);
		return (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.mImageViewFocus);
	}

	@Test
	public void followsACircleAndOpensOne() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		final AddCircleActivity a = open();
		// The logged-in account starts out with the first row showing yiguangzhu and the second
		// showing guangzhu, judged by the resource each drawable was created from.
		assertEquals(R.drawable.yiguangzhu, shadowOf(focusOf(a, 0).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.guangzhu, shadowOf(focusOf(a, 1).getDrawable()).getCreatedFromResId());
		focusOf(a, 1).performClick();
		// The click's effect arrives asynchronously, so the test keeps rebuilding the row until
		// its icon switches.
		StandIn.waitUntil(() -> shadowOf(focusOf(a, 1).getDrawable()).getCreatedFromResId() == R.drawable.yiguangzhu);
		// A newly opened screen shows the follow as well, so it outlives the first activity
		// instance.
		assertEquals(R.drawable.yiguangzhu, shadowOf(focusOf(open(), 1).getDrawable()).getCreatedFromResId());
		ListView list = (ListView) a.findViewById(R.id.mListViewSns);
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		Intent cards = shadowOf(a).getNextStartedActivity();
		assertEquals(CardListActivity.class.getName(), cards.getComponent().getClassName());
		// The tapped row's VoiceIndex travels as the serializable extra circle.
		assertEquals("5002", ((VoiceIndex) cards.getSerializableExtra("circle")).circle_id);
	}
}

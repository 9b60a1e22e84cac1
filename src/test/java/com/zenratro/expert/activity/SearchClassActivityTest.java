/*
 * Drives the class search screen under Robolectric: it types a teacher's name, submits it with an
 * Enter key event, waits until the result list shows three rows, then taps one row and checks the
 * Slide handed to the activity that the tap starts.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.Slide;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchClassActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void findsTheClassesOfATeacher() throws Exception {
		SearchClassActivity a = Robolectric.buildActivity(SearchClassActivity.class).setup().get();
		EditText search = (EditText) a.findViewById(R.id.mEditTextSearch);
		search.setText("陈老师");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final ListView list = (ListView) a.findViewById(R.id.mListViewActionSearch);
		StandIn.waitUntil(() -> list.getCount() == 3);
		// Taps the third row (position 2, with id 2). The Slide passed under the "vedio" extra
		// must carry jumpto "3001".
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("3001", ((Slide) shadowOf(a).getNextStartedActivity().getSerializableExtra("vedio")).jumpto);
	}
}

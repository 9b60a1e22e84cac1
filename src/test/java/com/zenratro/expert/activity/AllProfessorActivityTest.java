/*
 * Starts AllProfessorActivity with a category id and name, waits for its single expert row, and
 * checks the title and the row's name. It then checks both ways out of the screen: tapping the row
 * opens ProfessorActivity for that expert, and tapping the circle link opens CardListActivity.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
public class AllProfessorActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** As ProfessorAdapter's "all" link starts it: category_id, category_name. */
	@Test
	public void listsTheExpertsOfACategory() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllProfessorActivity.class).putExtra("category_id", "5001")
				.putExtra("category_name", "早教");
		AllProfessorActivity a = Robolectric.buildActivity(AllProfessorActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.mListViewAllPro);
		// The list fills asynchronously, so waiting for one row keeps getView(0) from running
		// against an empty adapter.
		StandIn.waitUntil(() -> list.getCount() == 1);
		assertEquals("早教", ((TextView) a.findViewById(R.id.mTVtitle)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("陈老师", ((TextView) row.findViewById(R.id.mTVName)).getText().toString());
		// performItemClick runs the list's item listener, which must start ProfessorActivity with
		// the row's user id.
		list.performItemClick(row, 0, 0);
		Intent pro = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfessorActivity.class.getName(), pro.getComponent().getClassName());
		assertEquals("10003", pro.getStringExtra("userid"));
		// The category id given on the way in comes back out as mCircle_id, as the last assertion
		// shows.
		a.findViewById(R.id.mRlToCircle).performClick();
		Intent circle = shadowOf(a).getNextStartedActivity();
		assertEquals(CardListActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("5001", circle.getStringExtra("mCircle_id"));
	}
}

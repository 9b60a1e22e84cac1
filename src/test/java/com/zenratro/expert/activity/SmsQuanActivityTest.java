/*
 * Opens the circle-posts screen as a signed-in user and waits for its single post. It checks the
 * row's title and its mImageViewContentWeidu marker, then taps the row. The tap must start
 * CardDetailActivity with the post id and mFromtype 168.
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

/** Nothing in the tree starts this screen (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SmsQuanActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void listsPostsInMyCirclesAndOpensOne() throws Exception {
		// The sign-in happens inside the test, after the reset in setUp, so the list loads for
		// that account.
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsQuanActivity.class);
		final SmsQuanActivity a = Robolectric.buildActivity(SmsQuanActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.mListViewSMS);
		StandIn.waitUntil(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("夜醒三次正常吗", ((TextView) row.findViewById(R.id.mTextViewTitle)).getText().toString());
		// For this post, the mImageViewContentWeidu view must be VISIBLE.
		assertEquals(View.VISIBLE, row.findViewById(R.id.mImageViewContentWeidu).getVisibility());
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6002", detail.getStringExtra("post_id"));
		// The default of 0 in getIntExtra makes a missing extra fail the check instead of
		// throwing.
		assertEquals(168, detail.getIntExtra("mFromtype", 0));
	}
}

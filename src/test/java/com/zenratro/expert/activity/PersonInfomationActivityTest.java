/*
 * Robolectric test of one user's profile screen as opened from a FocusFensi row, with userid and
 * username extras, while user 13800000004 is logged in. It waits for the location to load and
 * checks the follow button, location text and a one-item grid. It then follows the user and waits
 * for the button text to change. Last, it taps the fans count and builds FocusFensi from the
 * Intent that tap started. The resulting list must hold exactly the one expected fan.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonInfomationActivityTest {

	@Test
	public void showsAUserFollowsThemAndListsTheirFans() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		// as a row of FocusFensi opens it
		PersonInfomationActivity screen = Robolectric.buildActivity(PersonInfomationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonInfomationActivity.class).putExtra("userid", "10001")
						.putExtra("username", "小雨妈妈")).setup().get();
		TextView focus = screen.findViewById(R.id.mBtnFocus), location = screen.findViewById(R.id.mTextViewLocation);
		// The location is filled in after the profile answer arrives, so an empty text means the
		// screen has not loaded yet.
		StandIn.waitUntil(() -> location.getText().length() > 0);
		assertEquals("关注", focus.getText().toString());
		assertEquals("北京市 北京", location.getText().toString());
		assertEquals(1, ((GridView) screen.findViewById(R.id.mMyGridView)).getAdapter().getCount());
		focus.performClick();
		StandIn.waitUntil(() -> "已关注".equals(focus.getText().toString()));
		screen.findViewById(R.id.mTextViewFensi).performClick();
		// The fans screen is found by the userid extra of the viewed user, not of the logged-in
		// one.
		Intent fans = shadowOf(screen).getNextStartedActivity();
		assertEquals("10001", fans.getStringExtra("userid"));
		FocusFensi list = Robolectric.buildActivity(FocusFensi.class, fans).setup().get();
		assertEquals("粉丝", ((TextView) list.findViewById(R.id.mTVtitle)).getText().toString());
		ListView fansList = list.findViewById(R.id.mListViewNearTree);
		// MainTabActivityTest.lists is given the list and an expected name. The count is checked
		// only once that wait ends.
		StandIn.waitUntil(() -> MainTabActivityTest.lists(fansList, "豆豆爸爸"));
		assertTrue(fansList.getAdapter().getCount() == 1);
	}
}

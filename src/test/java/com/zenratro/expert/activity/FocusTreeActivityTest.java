/*
 * Signs in as a second account, opens the followed-users list with type "0", waits for a row and
 * taps the first. PersonInfomationActivity must then start with that row's user id.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusTreeActivityTest {

	@Test
	public void listsTheUsersIFollowAndOpensOne() throws Exception {
		StandIn.reset();
		// A different account from most tests here, whose follow list holds the user expected
		// below.
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		FocusTreeActivity screen = Robolectric.buildActivity(FocusTreeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FocusTreeActivity.class).putExtra("type", "0")).setup().get();
		ListView list = screen.findViewById(R.id.mListViewNearTree);
		StandIn.waitUntil(() -> MainTabActivityTest.lists(list, "王静"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent person = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonInfomationActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("10002", person.getStringExtra("userid"));
	}
}

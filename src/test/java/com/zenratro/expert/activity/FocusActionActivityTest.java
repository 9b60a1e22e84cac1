/*
 * Signs in, opens the followed-events list with type "300" and waits until an event's name appears
 * in a row. It then taps the first row and checks that the event detail screen is started with
 * that event's id and a comeType of 168.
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
public class FocusActionActivityTest {

	@Test
	public void listsTheFollowedEventsAndOpensOne() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		FocusActionActivity screen = Robolectric.buildActivity(FocusActionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FocusActionActivity.class).putExtra("type", "300")).setup().get();
		ListView list = screen.findViewById(R.id.mListViewSMS);
		StandIn.waitUntil(() -> MainTabActivityTest.lists(list, "森林自然探索营"));
		// getView builds the row fresh from the adapter, and position and id 0 select the first
		// event.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4002", detail.getStringExtra("event_id"));
		assertEquals(168, detail.getIntExtra("comeType", 0));
	}
}

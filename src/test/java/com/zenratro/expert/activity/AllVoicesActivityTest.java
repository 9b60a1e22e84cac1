/*
 * Checks that AllVoicesActivity, started with type 2, shows the title 点播 and lists five classes,
 * and that opening the first one starts ClientActivity with that class's id and a voice type.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllVoicesActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void listsTheRecordedClassesAndOpensOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllVoicesActivity.class).putExtra("type", "2");
		AllVoicesActivity a = Robolectric.buildActivity(AllVoicesActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.mListViewAllPro);
		// Waiting for exactly five rows also confirms the whole list arrived before row 0 is
		// clicked.
		StandIn.waitUntil(() -> list.getCount() == 5);
		assertEquals("点播", ClientActivityTest.text(a, R.id.mTVtitle));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent meeting = shadowOf(a).getNextStartedActivity();
		assertEquals(ClientActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("2002", meeting.getStringExtra("mClassId"));
		// Type 2 on the way in becomes mVoiceType 1 on the way out, the same value
		// ClientActivityTest passes when it plays a meeting recording.
		assertEquals(1, meeting.getIntExtra("mVoiceType", 0));
	}
}

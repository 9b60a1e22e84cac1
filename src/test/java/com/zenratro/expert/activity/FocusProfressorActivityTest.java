/*
 * Signs in, opens the followed list with type "400" and waits for an expert's row. It checks that
 * a user listed under another type is absent, then taps the first row and expects
 * ProfessorActivity to start with that user's id.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class FocusProfressorActivityTest {

	@Test
	public void listsTheFollowedExpertsOnlyAndOpensOne() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		// as FragmentPage5 replays request 400 after a login
		FocusProfressorActivity screen = Robolectric.buildActivity(FocusProfressorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FocusProfressorActivity.class).putExtra("type", "400")).setup().get();
		// The title is set during setup, so it can be read before any rows arrive.
		assertEquals("关注的专家", ((TextView) screen.findViewById(R.id.mTVtitle)).getText().toString());
		ListView list = screen.findViewById(R.id.mListViewSMS);
		StandIn.waitUntil(() -> MainTabActivityTest.lists(list, "王静"));
		// This negative check comes only after the wait above, so it runs against a loaded list
		// and not an empty one.
		assertFalse(MainTabActivityTest.lists(list, "陈老师")); // a 达人, listed under 800
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent professor = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProfessorActivity.class.getName(), professor.getComponent().getClassName());
		assertEquals("10002", professor.getStringExtra("userid"));
	}
}

/*
 * Opens the expert's class list from the bookings screen's all-classes button. It checks three
 * classes by title: who booked one, and which show the live marker or the video marker. The helper
 * row looks rows up by title rather than by position, so the assertions do not depend on the order
 * the store returns. Clicking a row starts ClientActivity with that class's id.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAllVoiceActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		StandIn.login(app, "13800000002", "123456");
	}

	/** The row of the class with the title. */
	private static View row(RecyclerView rows, String title) {
		// Screens.row scrolls each position into view, so off-screen rows are found too. A title
		// that is absent fails the test.
		for (int i = 0; i < Screens.size(rows); i++) {
			if (title.equals(text(Screens.row(rows, i), R.id.mTVTitle))) {
				return Screens.row(rows, i);
			}
		}
		throw new AssertionError("no class " + title);
	}

	@Test
	public void listsTheExpertsClassesWithWhoBookedThemAndTheirState() throws Exception {
		ExYueKeActivity bookings = ExYueKeActivityTest.bookings(Screens.home(app), 4);
		bookings.findViewById(R.id.tv_all_class).performClick();
		MyAllVoiceActivity classes = Screens.start(MyAllVoiceActivity.class, shadowOf(bookings).getNextStartedActivity());
		final RecyclerView rows = (RecyclerView) classes.findViewById(R.id.rv_income);
		// Waits for any rows rather than a fixed count, since only the three titles below are
		// checked.
		StandIn.waitUntil(() -> Screens.size(rows) > 0);
		View booked = row(rows, "二胎家庭的情绪管理");
		assertEquals("约课人：小雨妈妈", text(booked, R.id.mTVClient));
		assertEquals("主讲人：王静", text(booked, R.id.mTVAuthor));
		View live = row(rows, "祖辈带娃的得与失");
		// A live class shows the live marker and hides the video icon. The ended class below shows
		// the reverse.
		assertEquals(View.VISIBLE, live.findViewById(R.id.ll_gif_live).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.mImageViewVideo).getVisibility());
		View ended = row(rows, "分离焦虑怎么办");
		assertEquals(View.GONE, ended.findViewById(R.id.ll_gif_live).getVisibility());
		assertEquals(View.VISIBLE, ended.findViewById(R.id.mImageViewVideo).getVisibility());

		row(rows, "二胎家庭的情绪管理").performClick();
		Intent open = shadowOf(classes).getNextStartedActivity();
		assertEquals(ClientActivity.class.getName(), open.getComponent().getClassName());
		// The class id travels as a String extra named mClassId.
		assertEquals("1002", open.getStringExtra("mClassId"));
	}
}

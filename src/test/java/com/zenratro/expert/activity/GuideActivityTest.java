/*
 * Swipes the intro pager to its last page, taps the start button and checks where the app goes
 * next. With nothing stored it opens login marked as the first launch, and with a signed-in user
 * it opens the main tabs; in both cases the guide finishes.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	/** Swipes to the last intro page, taps its start button and answers the screen it opens. */
	private Intent tapStart() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.mViewPagerGuide);
		// Item 3 is the fourth page, and idling the looper lets the pager create and attach that
		// page's views before they are searched.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// ViewPager children are not in page order, so the loop clicks whichever attached page has
		// its start button visible instead of using an index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.mBtnStart);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		// The guide is expected to finish itself as it starts the next screen.
		assertTrue(guide.isFinishing());
		return shadowOf(guide).getNextStartedActivity();
	}

	@Test
	public void startOpensLoginForANewUser() {
		Intent next = tapStart();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirstIn", false));
	}

	@Test
	public void startOpensTheTabsForAStoredUser() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		assertEquals(MainTabActivity.class.getName(), tapStart().getComponent().getClassName());
	}
}

/*
 * Tests ClientVoiceActivity, the rating screen, both as ClientActivity opens it for a result and
 * on its own. A rating with stars and text is sent, and the classroom takes the returned result
 * code 16888 to add it to its ratings list and hide its rate button. Without a login, sending
 * opens LoginActivity; without stars, it is refused with a toast.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientVoiceActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void ratesAClassFromTheClassroom() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ClientActivity a = ClientActivityTest.open("1003");
		final ListView ratings = (ListView) a.findViewById(R.id.lv_evaluates);
		// Class 1003 starts with one rating listed.
		StandIn.waitUntil(() -> ratings.getCount() == 1);
		a.findViewById(R.id.tv_evaluate).performClick();
		// The classroom starts the rating screen for a result, and that intent both builds the
		// screen and carries the result back.
		Intent rate = shadowOf(a).getNextStartedActivityForResult().intent;
		ClientVoiceActivity c = Robolectric.buildActivity(ClientVoiceActivity.class, rate).setup().get();
		((RatingBar) c.findViewById(R.id.mRatingBar)).setRating(4);
		((EditText) c.findViewById(R.id.mEditTextInput)).setText("讲得清楚");
		c.findViewById(R.id.mLinearLayoutShare).performClick();
		// The rating is sent asynchronously, so the test waits until the screen sets 16888.
		StandIn.waitUntil(() -> shadowOf(c).getResultCode() == 16888);

		// The result reaches the classroom by hand through receiveResult; the new rating then
		// appears at row 0.
		shadowOf(a).receiveResult(rate, 16888, shadowOf(c).getResultIntent());
		assertEquals(2, ratings.getCount());
		assertEquals("讲得清楚", ClientActivityTest.rowText(ratings, 0, R.id.mTextViewContent));
		// After rating, the rate button is hidden from this account.
		assertEquals(View.GONE, a.findViewById(R.id.tv_evaluate).getVisibility());
		assertTrue(StandIn.post("http://api.example/voice/1003/evaluate/index", "page=1").contains("讲得清楚"));
	}

	@Test
	public void aRatingNeedsAStarAndALogin() throws Exception {
		Intent rate = new Intent(RuntimeEnvironment.getApplication(), ClientVoiceActivity.class).putExtra("mClassId", "1003");
		ClientVoiceActivity guest = Robolectric.buildActivity(ClientVoiceActivity.class, rate).setup().get();
		guest.findViewById(R.id.mLinearLayoutShare).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		// The same intent is reused on a fresh screen after logging in.
		ClientVoiceActivity c = Robolectric.buildActivity(ClientVoiceActivity.class, rate).setup().get();
		c.findViewById(R.id.mLinearLayoutShare).performClick();
		assertEquals("你还没有打星", ShadowToast.getTextOfLatestToast());
		// After 300 ms, a result code still at 0 shows the starless rating was never sent.
		StandIn.settle(300);
		assertEquals(0, shadowOf(c).getResultCode());
	}
}

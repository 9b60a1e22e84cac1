/*
 * Robolectric tests of ProfressorAnswerDetailActivity, opened with a consult_id extra. setUp
 * registers a static SmsChage listener that records changeNomal and changeVoice calls in calls, so
 * each test can check which callback the screen fired. The asker and a logged-out user see an
 * answered consult with the answer button hidden and one changeNomal(0). An expert on an open
 * consult taps answer, which starts SmsReturnActivity for result 168. The test writes the reply
 * there and hands the result back. The answer is then shown, the button hidden, and changeVoice(0)
 * recorded.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Nothing in the tree starts this screen: its consult list (the caller) would register a SmsChage and pass consult_id. */
@RunWith(RobolectricTestRunner.class)
public class ProfressorAnswerDetailActivityTest {

	/**
	 * A new list per test instance, so each test sees only the calls made during its own run.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		// Set before any screen is built, since the screen reports through this static listener.
		// clear and add record nothing and are not checked.
		ProfressorAnswerDetailActivity.setmSmsChage(new SmsChage() {
			public void changeNomal(int p) {
				calls.add("nomal" + p);
			}

			public void changeVoice(int p) {
				calls.add("voice" + p);
			}

			public void clear(int p) {
			}

			public void add(SmsDetailEntity sms, int p) {
			}
		});
	}

	private static ProfressorAnswerDetailActivity open(String consultId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfressorAnswerDetailActivity.class).putExtra("consult_id", consultId);
		final ProfressorAnswerDetailActivity a = Robolectric.buildActivity(ProfressorAnswerDetailActivity.class, intent).setup().get();
		// The consult title fills in once the consult has loaded, which makes it the signal that
		// the screen is ready.
		StandIn.waitUntil(() -> ((TextView) a.findViewById(R.id.mTextViewIssueTitle)).getText().length() > 0);
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theAskerSeesTheAnswer() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		ProfressorAnswerDetailActivity a = open("9001");
		assertEquals("小雨妈妈 提问", text(a, R.id.mTextViewIsseName));
		assertEquals("王静 回复", text(a, R.id.mTextViewAnswerName));
		assertEquals("先固定睡前流程，再陪她说说白天的事。", text(a, R.id.mTextViewAnswer));
		assertEquals(View.GONE, a.findViewById(R.id.mLinearLayoutShare).getVisibility());
		// Exactly one callback was seen: changeNomal with position 0.
		assertEquals("[nomal0]", calls.toString());
	}

	@Test
	public void opensForALoggedOutUserWithoutTheAnswerButton() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfressorAnswerDetailActivity.class).putExtra("consult_id", "9001");
		ProfressorAnswerDetailActivity a = Robolectric.buildActivity(ProfressorAnswerDetailActivity.class, intent).setup().get();
		// open() is not used here. A fixed 300 ms settle lets the load run without waiting on the
		// title.
		StandIn.settle(300);
		assertEquals(View.GONE, a.findViewById(R.id.mLinearLayoutShare).getVisibility());
		assertEquals("[nomal0]", calls.toString());
	}

	@Test
	public void theExpertAnswersAnOpenQuestion() throws Exception {
		// Logged in as 13800000002, the account that ProfessorActivityTest shows as expert 10002.
		// Consult 9002 has no answer yet.
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000002", "123456");
		final ProfressorAnswerDetailActivity a = open("9002");
		assertEquals("匿名用户 提问", text(a, R.id.mTextViewIsseName));
		assertEquals(View.GONE, a.findViewById(R.id.mLinearLayoutAnswer).getVisibility());
		a.findViewById(R.id.mLinearLayoutShare).performClick();
		ShadowActivity.IntentForResult reply = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(168, reply.requestCode);
		final SmsReturnActivity r = Robolectric.buildActivity(SmsReturnActivity.class, reply.intent).setup().get();
		assertEquals("专家解答", text(r, R.id.mTVtitle));
		((EditText) r.findViewById(R.id.mEditTextInput)).setText("先陪他熟悉幼儿园，早上留出告别的时间。");
		r.findViewById(R.id.mLinearLayoutShare).performClick();
		StandIn.waitUntil(() -> r.isFinishing());
		assertEquals(168, shadowOf(r).getResultCode());
		// The 168 that SmsReturnActivity set is passed back to the detail screen by hand. The
		// screen then reloads and shows the answer.
		shadowOf(a).receiveResult(reply.intent, 168, null);
		StandIn.waitUntil(() -> a.findViewById(R.id.mLinearLayoutAnswer).getVisibility() == View.VISIBLE);
		assertEquals("先陪他熟悉幼儿园，早上留出告别的时间。", text(a, R.id.mTextViewAnswer));
		assertEquals(View.GONE, a.findViewById(R.id.mLinearLayoutShare).getVisibility());
		// contains is used instead of equals, because other calls may also be recorded on this
		// path.
		assertTrue(calls.contains("voice0"));
	}
}

/*
 * Tests the text-submit screen in two modes chosen by its extras. With no extras it sends feedback
 * and finishes with the "反馈成功" ("feedback sent") toast. With mComeType 168 and a consult_id it
 * answers a consultation, and when that answer is refused the screen stays open with the typed
 * text. Both modes send through the mLinearLayoutShare button.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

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
public class SmsReturnActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
	}

	/** SettingActivity's feedback row starts it without extras. */
	@Test
	public void sendsFeedback() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsReturnActivity.class);
		final SmsReturnActivity a = Robolectric.buildActivity(SmsReturnActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.mEditTextInput)).setText("希望增加夜间模式");
		a.findViewById(R.id.mLinearLayoutShare).performClick();
		// Waits until the screen is finishing; only then is the feedback toast expected to be the
		// latest one.
		StandIn.waitUntil(() -> a.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	/** An answer to another expert's consultation is refused, and the screen stays with the text. */
	@Test
	public void anAnswerTheStandInRefusesKeepsTheScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsReturnActivity.class).putExtra("mComeType", 168)
				.putExtra("consult_id", "9002");
		SmsReturnActivity a = Robolectric.buildActivity(SmsReturnActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.mEditTextInput)).setText("我来回答");
		a.findViewById(R.id.mLinearLayoutShare).performClick();
		// A refusal gives nothing to wait for, so the test settles for 1000 ms and then checks
		// that the screen did not finish and that the input was kept.
		StandIn.settle(1000);
		assertFalse(a.isFinishing());
		assertEquals("我来回答", ((EditText) a.findViewById(R.id.mEditTextInput)).getText().toString());
	}
}

/*
 * Robolectric test tying ProfressorAnswerActivity back to ProfessorActivity. It opens expert 10002
 * through ProfessorActivityTest.open, switches to the answers list and taps the first answer. It
 * then builds the answer screen from the Intent that tap started. Liking on the answer screen
 * raises the like count from 1 to 2, shown in the expert's list. The same count is checked in the
 * consult list from StandIn, and a second tap brings the count back to 1.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfressorAnswerActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
	}

	@Test
	public void likingAnAnswerCountsInTheExpertsList() throws Exception {
		// Logged in as 13800000001 in setUp, who is not expert 10002, so liking is open to this
		// user.
		ProfessorActivity pro = ProfessorActivityTest.open("10002", "王静");
		pro.findViewById(R.id.mRelativeLayoutS).performClick();
		final ListView answers = (ListView) pro.findViewById(R.id.mListViewProAction);
		answers.getAdapter().getView(0, null, answers).findViewById(R.id.mLinearLayoutAnswer).performClick();
		Intent intent = shadowOf(pro).getNextStartedActivity();
		ProfressorAnswerActivity a = Robolectric.buildActivity(ProfressorAnswerActivity.class, intent).setup().get();
		assertEquals("宝宝晚上总哭闹怎么办", ((TextView) a.findViewById(R.id.mTextViewQuestionTitle)).getText().toString());
		assertEquals("王静", ((TextView) a.findViewById(R.id.mTextViewName)).getText().toString());
		a.findViewById(R.id.mTextViewAnswerZan).performClick();
		// The row is rebuilt through getView on each poll. The wait ends only when the expert's
		// own list shows the new count of 2.
		StandIn.waitUntil(() -> "2".equals(
				((TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.mTextViewZixunZanNum)).getText().toString()));
		assertTrue(StandIn.post("http://api.example/expert/10002/consultlist", "").contains("\"like_num\":\"2\""));
		a.findViewById(R.id.mTextViewAnswerZan).performClick();
		StandIn.waitUntil(() -> "1".equals(
				((TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.mTextViewZixunZanNum)).getText().toString()));
	}
}

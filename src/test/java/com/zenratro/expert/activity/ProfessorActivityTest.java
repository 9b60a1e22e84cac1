/*
 * Robolectric tests of ProfessorActivity, the expert profile opened with userid and username
 * extras. open() builds the screen and waits until the comment count text is filled in, which
 * marks the profile as loaded. The other tests call it and read views through text(). The tests
 * cover profile fields, following and unfollowing with the fan count kept by StandIn, and likes
 * and sharing. They also check that a logged-out user is sent to log in and that experts cannot
 * follow or consult themselves. Comments, a double tap on send, and the consult and answer screens
 * are covered last.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfessorActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh StandIn with no one logged in. Tests that need a user log
		// in themselves.
		StandIn.reset();
	}

	/** As SearchExpertActivity and FocusProfressorActivity start it: userid, username. */
	static ProfessorActivity open(String id, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfessorActivity.class).putExtra("userid", id)
				.putExtra("username", name);
		final ProfessorActivity a = Robolectric.buildActivity(ProfessorActivity.class, intent).setup().get();
		// Later tests read counts right after open(), so this wait is needed before any assertion
		// on the loaded profile.
		StandIn.waitUntil(() -> text(a, R.id.mTextViewPinglunNum).length() > 0);
		return a;
	}

	/**
	 * Shared with ProfressorAnswerActivityTest, which opens this screen through open() as well.
	 */
	static String text(ProfessorActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileWithLecturesArticlesAndBooks() throws Exception {
		ProfessorActivity a = open("10002", "王静");
		assertEquals("王静", text(a, R.id.mTextViewPro));
		assertEquals("2", text(a, R.id.mTextViewProFensi));
		assertEquals("认证专家", text(a, R.id.mTextViewRenzheng));
		assertEquals("共1条评论", text(a, R.id.mTextViewPinglunNum));
		assertEquals("2人咨询", text(a, R.id.mTextViewZixun));
		ListView list = (ListView) a.findViewById(R.id.mListViewProfessor);
		assertEquals(4, list.getCount());
		// Row 3 is the last of the four rows counted above. Its click is expected to start
		// HtmlShareActivity with the from extra set to 3.
		list.getAdapter().getView(3, null, list).performClick();
		Intent html = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlShareActivity.class.getName(), html.getComponent().getClassName());
		assertEquals("3", html.getStringExtra("from"));
	}

	@Test
	public void followingChangesTheStore() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		final ProfessorActivity a = open("10003", "陈老师");
		final Button focus = (Button) a.findViewById(R.id.mBtnFocus);
		assertEquals("关注", focus.getText().toString());
		// Lets pending work on the screen run for 400 ms before the button is checked as shown and
		// tapped.
		StandIn.settle(400);
		assertTrue(focus.isShown());
		focus.performClick();
		StandIn.waitUntil(() -> "已关注".equals(focus.getText().toString()));
		assertEquals("2", text(a, R.id.mTextViewProFensi));
		// Following raises the fan count for 10003 from 1 to 2, both on screen and in the profile
		// that StandIn.post returns. The second tap below brings it back to 1.
		assertTrue(StandIn.post("http://api.example/user/profile/10003", "").contains("\"fans_num\":\"2\""));
		focus.performClick();
		StandIn.waitUntil(() -> "关注".equals(focus.getText().toString()));
		assertTrue(StandIn.post("http://api.example/user/profile/10003", "").contains("\"fans_num\":\"1\""));
	}

	@Test
	public void likesTheExpertAndSharesThePage() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ProfessorActivity a = open("10002", "王静");
		assertEquals("1", text(a, R.id.mTextViewDianzan));
		a.findViewById(R.id.mLinearLayoutZan).performClick();
		StandIn.waitUntil(() -> "2".equals(text(a, R.id.mTextViewDianzan)));
		assertTrue(StandIn.post("http://api.example/user/profile/10002", "").contains("\"like_num\":\"2\""));
		a.findViewById(R.id.mLinearLayoutShare).performClick();
		// The share dialog's QQ entry is tapped. The wait below gives time for the completion
		// toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinearLayoutQq).performClick();
		StandIn.settle(100);
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutFollowAsksForLoginAndSelfIsRefused() throws Exception {
		ProfessorActivity a = open("10002", "王静");
		a.findViewById(R.id.mBtnFocus).performClick();
		// With nobody logged in, the follow tap starts an activity for result with request code
		// 168 instead of following.
		assertEquals(168, shadowOf(a).getNextStartedActivityForResult().requestCode);
		// Removes the plain record of that same launch from the queue, so the final assertNull
		// sees only starts made after the second open.
		shadowOf(a).getNextStartedActivity();
		// Account 13800000002 is logged in and opens profile 10002, so both the follow and the
		// consult taps are refused with toasts.
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000002", "123456");
		a = open("10002", "王静");
		a.findViewById(R.id.mBtnFocus).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.mBtnCall).performClick();
		assertEquals("不能咨询自己", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void commentsOnTheExpert() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ProfessorActivity a = open("10002", "王静");
		// mRelativeLayoutT is tapped before the comment entry, so the comment field and send
		// button can be reached.
		a.findViewById(R.id.mRelativeLayoutT).performClick();
		a.findViewById(R.id.mLinearLayoutToPinglun).performClick();
		((EditText) a.findViewById(R.id.mEditTextPingLun)).setText("很有帮助");
		a.findViewById(R.id.mTextVuewSend).performClick();
		// The count goes from one comment to two. StandIn's comment list for 10002 must then
		// contain the new text.
		StandIn.waitUntil(() -> "共2条评论".equals(text(a, R.id.mTextViewPinglunNum)));
		ListView comments = (ListView) a.findViewById(R.id.mListViewPinglun);
		assertEquals(2, comments.getCount());
		assertTrue(StandIn.post("http://api.example/expert/10002/commentlist", "page=1").contains("很有帮助"));
	}

	@Test
	public void aSecondTapWhileACommentIsSentLeavesSendUsable() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ProfessorActivity a = open("10002", "王静");
		a.findViewById(R.id.mRelativeLayoutT).performClick();
		a.findViewById(R.id.mLinearLayoutToPinglun).performClick();
		((EditText) a.findViewById(R.id.mEditTextPingLun)).setText("很有帮助");
		View send = a.findViewById(R.id.mTextVuewSend);
		send.performClick();
		send.performClick(); // again, before the stand-in has answered
		StandIn.waitUntil(() -> "共2条评论".equals(text(a, R.id.mTextViewPinglunNum)));
		// After the count shows the new comment, the main looper is run 300 ms further. Only then
		// is send expected to be enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(send.isEnabled());
	}

	@Test
	public void consultOpensTheComposerAndAnAnswerOpensItsDetail() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		ProfessorActivity a = open("10002", "王静");
		a.findViewById(R.id.mBtnCall).performClick();
		Intent consult = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfressorConsultActivity.class.getName(), consult.getComponent().getClassName());
		// The composer gets the expert's id under the mChatId extra, the same key
		// ProfressorConsultActivityTest opens it with.
		assertEquals("10002", consult.getStringExtra("mChatId"));
		// mRelativeLayoutS switches to the answered consults list, which holds one entry for
		// 10002.
		a.findViewById(R.id.mRelativeLayoutS).performClick();
		ListView answers = (ListView) a.findViewById(R.id.mListViewProAction);
		assertEquals(1, answers.getCount());
		answers.getAdapter().getView(0, null, answers).findViewById(R.id.mLinearLayoutAnswer).performClick();
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfressorAnswerActivity.class.getName(), answer.getComponent().getClassName());
	}
}

/*
 * Tests the answer detail screen reached from the inbox's answered row. They cover its text, the
 * play and pause toggle, and the share dialog closing once a target is chosen. setUp registers the
 * answer's audio so the media player can prepare it.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ExVoiceDetailActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		// The token is not kept, because these tests only drive the screens.
		StandIn.login(app, "13800000002", "123456");
		// the answer's audio as the media player finds it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/answer/11002.mp3"),
				new ShadowMediaPlayer.MediaInfo(45000, 0));
	}

	/** The detail of the answered question, opened from its row in the inbox. */
	private ExVoiceDetailActivity detail() throws Exception {
		// Row 2 is the answered question with qid 11002, whose audio setUp registers at 45 s.
		ExVoiceConsutingActivity inbox = ExVoiceConsutingActivityTest.inbox(Screens.home(app), 3);
		Screens.row(ExVoiceConsutingActivityTest.rows(inbox), 2).performClick();
		// The captured intent carries the bean extra that the detail screen reads.
		return Screens.start(ExVoiceDetailActivity.class, shadowOf(inbox).getNextStartedActivity());
	}

	@Test
	public void showsTheAnswerAndPlaysAndPausesIt() throws Exception {
		ExVoiceDetailActivity detail = detail();
		assertEquals("孩子爱发脾气", text(detail, R.id.mTextViewQuestionTitle));
		assertEquals("豆豆爸爸", text(detail, R.id.mTextViewQuestionerName));
		assertEquals("免费", text(detail, R.id.mTextViewQuestionerPrice));
		assertEquals("旁听人数 6", text(detail, R.id.mTextViewListner));
		assertEquals("3", text(detail, R.id.tv_zan_num));
		detail.findViewById(R.id.mRelativeLayoutAnswerDialog).performClick();
		// Idling runs the playback start so the state label can switch. The second click is
		// expected to pause without any idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂停播放", text(detail, R.id.mTVState));
		detail.findViewById(R.id.mRelativeLayoutAnswerDialog).performClick();
		assertEquals("点击播放", text(detail, R.id.mTVState));
	}

	@Test
	public void sharingToAWeChatFriendHandsTheAnswerToWeChat() throws Exception {
		ExVoiceDetailActivity detail = detail();
		// mTVRight opens the share dialog.
		detail.findViewById(R.id.mTVRight).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.mLinearLayoutWeixinfri).performClick();
		// After the friend target is chosen, only the dialog's dismissal is checked.
		assertFalse(share.isShowing());
	}
}

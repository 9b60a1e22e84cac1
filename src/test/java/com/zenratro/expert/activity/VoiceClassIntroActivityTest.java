/*
 * Robolectric tests of the class introduction screen. open builds VoiceClassIntroActivity with the
 * voice, owner and mVoiceType extras and returns once the title has text. The tests cover a paid
 * course seen by a guest, and where the enter button leads for a listener and for the class's
 * teacher. They also cover the share dialog, and a lapsed token that leaves the directory link
 * doing nothing.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceClassIntroActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** As XueTanAdapter starts it ("voice" the class or meeting id, "owner", "mVoiceType" 1 for meetings), once loaded. */
	static VoiceClassIntroActivity open(String id, int type) throws Exception {
		// owner is the same for every call, so only the id and the type vary between tests.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceClassIntroActivity.class).putExtra("voice", id)
				.putExtra("owner", "10002").putExtra("mVoiceType", type);
		final VoiceClassIntroActivity a = Robolectric.buildActivity(VoiceClassIntroActivity.class, intent).setup().get();
		// A non-empty title marks that the class detail arrived; the text helper is
		// ClientActivityTest's.
		StandIn.waitUntil(() -> ClientActivityTest.text(a, R.id.tv_class_title).length() > 0);
		return a;
	}

	@Test
	public void aPaidCourseShowsItsPriceAndAsksAGuestToLogIn() throws Exception {
		// No login is made in this test, so the screen must show the price, hide the enter button
		// and send a buy tap to LoginActivity.
		final VoiceClassIntroActivity a = open("1004", 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_buy).getVisibility());
		assertEquals("分离焦虑怎么办", ClientActivityTest.text(a, R.id.tv_class_title));
		assertEquals("主讲人：王静", ClientActivityTest.text(a, R.id.tv_class_author));
		assertEquals("价格:¥19.9", ClientActivityTest.text(a, R.id.tv_price));
		assertEquals(View.GONE, a.findViewById(R.id.tv_go_class).getVisibility());
		a.findViewById(R.id.tv_buy_class).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLiveClassTakesListenersToTheClassroomAndItsTeacherToTheConsole() throws Exception {
		final VoiceClassIntroActivity a = open("1001", 0);
		// Without a login, entering the live class must start ClientActivity with the id under
		// mClassId.
		assertEquals("进入课堂", ClientActivityTest.text(a, R.id.tv_go_class));
		a.findViewById(R.id.tv_go_class).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(ClientActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1001", in.getStringExtra("mClassId"));

		// Once logged in as the class's teacher, the same button must open
		// VoiceRecordExpertActivity instead, with the id under vid, the same extra that
		// VoiceRecordExpertActivityTest.enter passes.
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000002", "123456");
		final VoiceClassIntroActivity own = open("1001", 0);
		own.findViewById(R.id.tv_go_class).performClick();
		in = shadowOf(own).getNextStartedActivity();
		assertEquals(VoiceRecordExpertActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1001", in.getStringExtra("vid"));
	}

	@Test
	public void sharesAClassToWeChat() throws Exception {
		final VoiceClassIntroActivity a = open("1003", 0);
		a.findViewById(R.id.iv_share).performClick();
		// Only the dialog's lifecycle is checked: it must be showing, and it must close once a
		// share target is tapped.
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.mLinearLayoutWeixin).performClick();
		assertFalse(share.isShowing());
	}

	@Test
	public void aLapsedLoginGetsNoClassAndTheDirectoryLinkWaits() throws Exception {
		UserInfo user = StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		// The saved user gets a token the server will refuse, so the class detail never loads.
		user.sesstoken = "lapsed";
		new DsShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("Userinfo", user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceClassIntroActivity.class).putExtra("voice", "1004")
				.putExtra("owner", "10002").putExtra("mVoiceType", 0);
		final VoiceClassIntroActivity a = Robolectric.buildActivity(VoiceClassIntroActivity.class, intent).setup().get();
		// open would wait forever for a title here, so the test waits instead for include_nodate
		// to be GONE before tapping the directory link.
		StandIn.waitUntil(() -> a.findViewById(R.id.include_nodate).getVisibility() == View.GONE);
		a.findViewById(R.id.tv_class_dir).performClick();
		// With no class loaded, the directory tap must start no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}

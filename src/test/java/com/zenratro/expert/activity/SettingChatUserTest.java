/*
 * Tests the chat-partner settings screen with a signed-in user. open builds the screen from an
 * SmsFromEntity passed as "mSmsFrom", plus "postion" 0. Between the two tests, only the is_expert
 * flag decides which screen the person row starts. The tests cover reporting the partner,
 * blacklisting them through a confirm dialog, and opening a plain user's page versus an expert's
 * ProfessorActivity.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.SmsFromEntity;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nothing in the tree starts this screen: a chat would pass its partner (mSmsFrom) and postion. */
@RunWith(RobolectricTestRunner.class)
public class SettingChatUserTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		// Each test here runs signed in. StandIn is reset first, so the login starts from fresh
		// state.
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
	}

	private static SettingChatUser open(String id, String name, String isExpert) {
		SmsFromEntity from = new SmsFromEntity();
		from.user_id = id;
		from.name = name;
		// is_pro stays "0" for every caller; only id, name and is_expert vary.
		from.is_pro = "0";
		from.is_expert = isExpert;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingChatUser.class).putExtra("mSmsFrom", from).putExtra("postion", 0);
		return Robolectric.buildActivity(SettingChatUser.class, intent).setup().get();
	}

	@Test
	public void reportsAndBlacklistsThePartner() throws Exception {
		SettingChatUser a = open("10004", "豆豆爸爸", "0");
		assertEquals("豆豆爸爸", ((TextView) a.findViewById(R.id.mTextViewChatName)).getText().toString());
		a.findViewById(R.id.mLinearLayoutJubao).performClick();
		// Picks the mButtonGuanggao option in the report dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonGuanggao).performClick();
		// The report result arrives later, so the test polls for the "举报成功" ("report succeeded")
		// toast instead of asserting at once.
		StandIn.waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.mLinearLayoutHeimingdan).performClick();
		// The blacklist action asks for confirmation first; mButtonOk in that dialog sends it.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonOk).performClick();
		StandIn.waitUntil(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void opensThePartnersPage() throws Exception {
		SettingChatUser a = open("10004", "豆豆爸爸", "0");
		a.findViewById(R.id.mLinearLayoutPerson).performClick();
		// A partner with is_expert "0" opens PersonInfomationActivity.
		assertEquals(PersonInfomationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With is_expert "1", the same row starts ProfessorActivity instead and passes the
		// partner's user_id as "userid".
		a = open("10002", "王静", "1");
		a.findViewById(R.id.mLinearLayoutPerson).performClick();
		Intent pro = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfessorActivity.class.getName(), pro.getComponent().getClassName());
		assertEquals("10002", pro.getStringExtra("userid"));
	}
}

/*
 * Walks the QQ third-party login from start to end. The login screen's QQ button starts
 * ThridLoginActivity for a result. That screen takes a phone number, a verification code and a
 * baby's gender, registers, and finishes with result code 50005. The test then feeds 50005 back to
 * the login screen, which must start MainTabActivity. The code comes from StandIn.post, and the
 * session saved under "Userinfo" is checked.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThridLoginActivityTest {

	@Test
	public void aQqLoginIsCompletedWithAPhoneNumberAndABaby() throws Exception {
		StandIn.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isFirstIn", true)).setup().get();
		login.findViewById(R.id.mIVQQ).performClick();
		// The QQ click's follow-up runs on the main looper; idling it lets the activity-for-result
		// start be recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult third = shadowOf(login).getNextStartedActivityForResult();
		ThridLoginActivity screen = Robolectric.buildActivity(ThridLoginActivity.class, third.intent).setup().get();
		((EditText) screen.findViewById(R.id.mEditPhone)).setText("13900000008");
		screen.findViewById(R.id.mBtnGetCode).performClick();
		// The get-code button being disabled is the signal the test waits on before it fetches the
		// code.
		StandIn.waitUntil(() -> !screen.findViewById(R.id.mBtnGetCode).isEnabled());
		// The code is read from data.verify_code in the JSON answer for the same mobile number
		// typed above.
		String code = JSONObject.parseObject(StandIn.post("http://api.example/stub/verifycode?mobile=13900000008", ""))
				.getJSONObject("data").getString("verify_code");
		((EditText) screen.findViewById(R.id.mEditCode)).setText(code);
		screen.findViewById(R.id.mEditBaby).performClick();
		// Picks the ll_gril option in the baby dialog, and the next line confirms it with
		// mBtnSureBaby.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_gril).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSureBaby).performClick();
		screen.findViewById(R.id.mBtnSureOrRegister).performClick();
		StandIn.waitUntil(() -> screen.isFinishing());
		assertEquals(50005, shadowOf(screen).getResultCode());
		UserInfo user = new DsShareUtils(screen).getEntryForShare("Userinfo", UserInfo.class);
		// A stored sesstoken of 32 characters is how the test tells that the registration saved a
		// session.
		assertEquals(32, user.sesstoken.length());
		// Only the result code matters to the login screen here, so no result intent is passed.
		shadowOf(login).receiveResult(third.intent, 50005, null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}

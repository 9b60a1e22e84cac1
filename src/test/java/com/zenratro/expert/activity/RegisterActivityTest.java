/*
 * Robolectric tests of RegisterActivity in both modes that the isRegister extra selects:
 * registration and password reset. withCode fills in the phone number and asks for a code. It
 * waits for the resend countdown to disable the button, then reads the code StandIn issued for
 * that number and types it with the password. Results are checked through the UserInfo stored
 * under Userinfo, the next screen or result code, and a login through StandIn.post.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private UserInfo stored() {
		// Returns whatever UserInfo is saved under Userinfo, which these tests treat as null until
		// registration or reset succeeds.
		return new DsShareUtils(RuntimeEnvironment.getApplication()).getEntryForShare("Userinfo", UserInfo.class);
	}

	/** Opens the screen as LoginActivity does, asks for a code for the number and types it in with the password. */
	private RegisterActivity withCode(boolean isRegister, String mobile, String password) throws Exception {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("isRegister", isRegister)).setup().get();
		((EditText) screen.findViewById(R.id.mEditPhone)).setText(mobile);
		screen.findViewById(R.id.mBtnGetCode).performClick();
		StandIn.waitUntil(() -> !screen.findViewById(R.id.mBtnGetCode).isEnabled()); // the resend countdown runs
		// The code is taken from the data.verify_code field of the StandIn answer for this number,
		// so the test types exactly what was issued.
		String code = JSONObject.parseObject(StandIn.post("http://api.example/stub/verifycode?mobile=" + mobile, ""))
				.getJSONObject("data").getString("verify_code");
		((EditText) screen.findViewById(R.id.mEditCode)).setText(code);
		((EditText) screen.findViewById(R.id.mEditPass)).setText(password);
		return screen;
	}

	private static JSONObject loginAnswer(String mobile, String password) throws Exception {
		return JSONObject.parseObject(StandIn.post("https://api.example/user/login", "mobile=" + mobile + "&password=" + password));
	}

	@Test
	public void registersWithTheTextedCodeAndABabyThenAsksForTheProfile() throws Exception {
		RegisterActivity screen = withCode(true, "13900000009", "abc123");
		screen.findViewById(R.id.mEditBaby).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_boy).performClick();
		// A boy is picked in the baby dialog and confirmed. The login answer below must then show
		// gender 1 for the first baby.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSureBaby).performClick();
		screen.findViewById(R.id.mBtnSureOrRegister).performClick();
		StandIn.waitUntil(() -> stored() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
		JSONObject user = loginAnswer("13900000009", "abc123").getJSONObject("data").getJSONObject("user");
		assertEquals(stored().user_id, user.getString("user_id"));
		assertEquals("1", user.getJSONArray("babies").getJSONObject(0).getString("gender"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
		RegisterActivity screen = withCode(false, "13800000004", "newpass1");
		screen.findViewById(R.id.mBtnSureOrRegister).performClick();
		StandIn.waitUntil(() -> screen.isFinishing());
		// A successful reset finishes with result code 50005 and stores user 10004. The new
		// password must then log in.
		assertEquals(50005, shadowOf(screen).getResultCode());
		assertEquals("10004", stored().user_id);
		assertEquals("success", loginAnswer("13800000004", "newpass1").getString("res"));
	}

	@Test
	public void aWrongCodeIsToldAndStoresNothing() throws Exception {
		RegisterActivity screen = withCode(false, "13800000004", "newpass1");
		EditText code = screen.findViewById(R.id.mEditCode);
		// Whatever code was issued, the field ends up with a different one: 1111 if the real code
		// is 0000, otherwise 0000.
		code.setText("0000".equals(code.getText().toString()) ? "1111" : "0000");
		screen.findViewById(R.id.mBtnSureOrRegister).performClick();
		StandIn.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(stored() == null && !screen.isFinishing());
	}
}

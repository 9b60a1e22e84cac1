/*
 * Types a phone number and password into LoginActivity and checks what is stored under "Userinfo"
 * and which screen follows. From a first launch, a parent account opens MainTabActivity and an
 * expert account opens ExpertMainActivity. Started with "isFromMy", the screen returns result
 * 50005 to its caller and starts nothing. A wrong password stores no user and starts no screen.
 * Every test starts from StandIn.reset.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alvatra.open.activity.ExpertMainActivity;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private UserInfo stored() {
		// Reads the saved user through DsShareUtils; it is null until a login succeeds, which
		// login and the wrong-password test both rely on.
		return new DsShareUtils(RuntimeEnvironment.getApplication()).getEntryForShare("Userinfo", UserInfo.class);
	}

	private LoginActivity typeAndLogin(Intent intent, String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.mEditPhone)).setText(mobile);
		((EditText) login.findViewById(R.id.mEditPass)).setText(password);
		login.findViewById(R.id.mBtnLogin).performClick();
		return login;
	}

	/** Logs in on a LoginActivity started with the intent and waits until "Userinfo" is stored. */
	private LoginActivity login(Intent intent, String mobile) throws Exception {
		LoginActivity login = typeAndLogin(intent, mobile, "123456");
		// The login reply arrives after the click, so success is judged by the stored user
		// appearing.
		StandIn.waitUntil(() -> stored() != null);
		return login;
	}

	private Intent firstLaunch() {
		return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isFirstIn", true);
	}

	@Test
	public void loginFromTheFirstLaunchStoresTheUserAndOpensTheTabs() throws Exception {
		LoginActivity login = login(firstLaunch(), "13800000001");
		assertEquals("10001", stored().user_id);
		// The session token is checked by length only: 32 characters.
		assertEquals(32, stored().sesstoken.length());
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void anExpertLoggingInFromTheFirstLaunchGetsTheWorkspace() throws Exception {
		LoginActivity login = login(firstLaunch(), "13800000002");
		assertEquals(ExpertMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startedForAResultItReturnsToItsCaller() throws Exception {
		// "isFromMy" replaces the first-launch flag, which changes where a successful login goes.
		LoginActivity login = login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isFromMy", true),
				"13800000001");
		// Returning 50005 and starting no activity is how the caller learns about the login.
		assertEquals(50005, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongPasswordStoresNothing() throws Exception {
		LoginActivity login = typeAndLogin(firstLaunch(), "13800000001", "999999");
		// A failed login stores nothing to wait on, so the wait ends once the login button is
		// enabled again.
		StandIn.waitUntil(() -> login.findViewById(R.id.mBtnLogin).isEnabled());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		// The user must still be null after the failure, and no next screen may start.
		assertNull(stored());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}

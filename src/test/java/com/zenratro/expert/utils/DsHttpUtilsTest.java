/*
 * Checks DsHttpUtils.send when the saved user's sesstoken is not accepted by the server. The code
 * must clear the saved Userinfo, finish the calling screen and start LoginActivity from it, and it
 * must not call the callback's continueFunction.
 */
package com.zenratro.expert.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DsHttpUtilsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private static RequestParams rename(String name) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		return params;
	}

	@Test
	public void aRejectedTokenLogsOutAndOpensTheLogin() throws Exception {
		UserInfo stale = new UserInfo();
		stale.user_id = "10001";
		stale.sesstoken = "no-such-token";
		new DsShareUtils(app).setShareForEntry("Userinfo", stale);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// This is an array so that the anonymous callback can set it; it stays false only if
		// continueFunction is never called.
		final boolean[] continued = { false };
		new DsHttpUtils(screen).send(HttpRequest.HttpMethod.POST, "http://api.example/user/update", rename("雨妈"),
				new DSRequestCallBack<String>(screen) {
					@Override
					public void continueFunction(ResponseInfo<String> responseInfo) {
						continued[0] = true;
					}
				});
		// The answer arrives after send returns, so the test waits for the screen to finish before
		// it checks what the refused token led to.
		StandIn.waitUntil(() -> screen.isFinishing());
		assertNull(new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(continued[0]);
		// A fresh login through StandIn.post must still return a user, one whose text contains
		// 小雨妈妈.
		assertTrue(StandIn.post("https://api.example/user/login", "mobile=13800000001&password=123456").contains("小雨妈妈"));
	}
}

/*
 * Robolectric tests of the page on MainTabActivity's tab at index 2. mine builds the host,
 * switches to that tab and idles the main looper before any view is looked up. The tests cover the
 * logged-out redirect to login and on to the page first asked for. They also cover the stored
 * version entry and the update prompt on a later start, the fan count, and logging out from
 * SettingActivity. State passes between steps through the Userinfo and download entries of
 * DsShareUtils.
 */
package com.zenratro.expert.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.FocusPostActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.SettingActivity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentPage5Test {

	/**
	 * One application context serves both the logins and the reads of the stored entries.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** The host with its "我的" tab selected. */
	private MainTabActivity mine() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Idling runs the work queued by the tab switch, so the page's views exist when the caller
		// looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	private static String name(MainTabActivity tabs) {
		return ((TextView) tabs.findViewById(R.id.mTextViewName)).getText().toString();
	}

	@Test
	public void aLoggedOutTapAsksForTheLoginThenOpensThePageAsked() throws Exception {
		MainTabActivity tabs = mine();
		assertEquals("未登录", name(tabs));
		// Tapped while logged out, the topics row must start LoginActivity for a result with
		// isFromMy set, not the page itself.
		tabs.findViewById(R.id.mRelativeLayoutHuati).performClick();
		ShadowActivity.IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra("isFromMy", false));
		// After logging in, returning result 50005 with no data must open FocusPostActivity, the
		// page first asked for, and refresh the shown name.
		StandIn.login(app, "13800000001", "123456");
		shadowOf(tabs).receiveResult(login.intent, 50005, null);
		assertEquals(FocusPostActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小雨妈妈", name(tabs));
	}

	@Test
	public void theMineTabKeepsTheVersionAndBadgesAndANewerVersionIsOfferedAtTheNextStart() throws Exception {
		StandIn.login(app, "13800000001", "123456");
		DsShareUtils share = new DsShareUtils(app);
		mine();
		// Opening the tab must store a VersionDownLoad under download, with message_badge 1.
		StandIn.waitUntil(() -> share.getEntryForShare("download", VersionDownLoad.class) != null);
		assertEquals(1, share.getEntryForShare("download", VersionDownLoad.class).message_badge);
		// Posts version 1.1.0 at level 2 to the server's version endpoint before the tab is opened
		// again.
		StandIn.post("http://api.example/stub/version", "version=1.1.0&level=2");
		mine();
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the stored version is the installed one
		// Reopening the tab only updates the stored version; the prompt must come from the fresh
		// MainTabActivity built next.
		StandIn.waitUntil(() -> "1.1.0".equals(share.getEntryForShare("download", VersionDownLoad.class).version));
		Robolectric.buildActivity(MainTabActivity.class).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The update label must sit on the negative button and the decline label on the positive
		// one.
		assertEquals("立即更新", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("暂不更新", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void aSignedInUserSeesTheFanCount() throws Exception {
		StandIn.login(app, "13800000001", "123456");
		// The view under R.id.imageview is read as a TextView; its count arrives later, so any
		// text is awaited before the exact label with zero is compared.
		final TextView fans = (TextView) mine().findViewById(R.id.imageview);
		StandIn.waitUntil(() -> fans.getText().length() > 0);
		assertEquals("我的粉丝    0", fans.getText().toString());
	}

	/** The answer of the stand-in to a request carrying the token. */
	private static String postAs(String token, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// An empty POST with the token in the sesstoken header; the \A delimiter makes Scanner
		// return the whole body as one token, an error status throws from getInputStream, and an
		// empty body throws from next().
		c.setRequestMethod("POST");
		c.setRequestProperty("sesstoken", token);
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void loggingOutInTheSettingsRestartsAtTheLogin() throws Exception {
		// The token is kept so the test can later confirm the server refuses it.
		final String token = StandIn.login(app, "13800000001", "123456").sesstoken;
		MainTabActivity tabs = mine();
		tabs.findViewById(R.id.mRelativeLayoutShezhi).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(tabs).getNextStartedActivityForResult();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings.intent).setup().get();
		assertEquals("退出", ((TextView) setting.findViewById(R.id.mTextViewExit)).getText().toString());
		// Exit and its confirm must end SettingActivity with result 100 and remove the stored
		// Userinfo.
		setting.findViewById(R.id.mTextViewExit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		assertEquals(100, shadowOf(setting).getResultCode());
		assertNull(new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class));
		// The server may drop the session later, so a request with the old token is retried until
		// the answer contains not_login.
		StandIn.waitUntil(() -> postAs(token, "https://api.example/user/update").contains("not_login"));
		// Returning result 100 to the host must start LoginActivity and finish MainTabActivity.
		shadowOf(tabs).receiveResult(settings.intent, 100, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
	}
}

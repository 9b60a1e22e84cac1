/*
 * Robolectric tests for the history list screen. Each test resets StandIn, logs in an account,
 * builds VideoClassHistroyActivity with no extras and checks the list it fills and the title it
 * picks for that account. The listener case first opens a class in ClientActivity so the history
 * has something in it. The expert case checks the other title. The lapsed case overwrites the
 * stored session token to reach the reload prompt and the login toast.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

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
public class VideoClassHistroyActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** As FragmentPage5's row starts it: no extras. */
	private ListView open(final int count, String title) throws Exception {
		VideoClassHistroyActivity a = Robolectric.buildActivity(VideoClassHistroyActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_histroy);
		// The list fills after setup returns, so the row count is polled before the title is read;
		// the expected count also shows the rows came from the loaded answer.
		StandIn.waitUntil(() -> list.getCount() == count);
		assertEquals(title, ClientActivityTest.text(a, R.id.mTVtitle));
		return list;
	}

	@Test
	public void aListenerSeesTheClassesHeHeard() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ClientActivity heard = ClientActivityTest.open("1003");
		// The screen is opened only after the class reaches its replay state and a further 300 ms
		// have passed, so the visit has time to be recorded first.
		StandIn.waitUntil(() -> "回放".equals(ClientActivityTest.text(heard, R.id.tv_state)));
		StandIn.settle(300);
		ListView list = open(2, "收听记录");
		assertEquals("亲子共读从零开始", ClientActivityTest.rowText(list, 0, R.id.tv_title));
		// Clicks the row at position 1; its class id must leave as the mClassId extra of the next
		// started activity.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("1004", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("mClassId"));
	}

	@Test
	public void anExpertSeesHisPastClasses() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000002", "123456");
		ListView list = open(1, "往期课程");
		assertEquals("分离焦虑怎么办", ClientActivityTest.rowText(list, 0, R.id.tv_title));
	}

	@Test
	public void aLapsedLoginIsTold() throws Exception {
		UserInfo user = StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		// The stored Userinfo entry is rewritten with an unusable token, so the activity starts
		// with a login the server refuses.
		user.sesstoken = "lapsed";
		new DsShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("Userinfo", user);
		VideoClassHistroyActivity a = Robolectric.buildActivity(VideoClassHistroyActivity.class).setup().get();
		StandIn.waitUntil(() -> "点击重新加载".equals(ClientActivityTest.text(a, R.id.mTextViewWord)));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests the expert's question inbox, opened from the home screen's second cell. They check how
 * waiting and answered rows show, that refusing updates both the store and the home badge, and
 * that only answered rows open a detail. rows and inbox are package-level so
 * ExVoiceDetailActivityTest can reach the inbox the same way.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alvatra.open.bean.VoiceConsult;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExVoiceConsutingActivityTest {

	private Application app;
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		token = StandIn.login(app, "13800000002", "123456").sesstoken;
	}

	static RecyclerView rows(ExVoiceConsutingActivity inbox) {
		return (RecyclerView) inbox.findViewById(R.id.rv_list);
	}

	/** The inbox as the home's second cell opens it, once loaded. */
	static ExVoiceConsutingActivity inbox(ExpertMainActivity home, int n) throws Exception {
		// Cell index 1 is the second cell; n is how many rows to wait for.
		ExVoiceConsutingActivity inbox = Screens.start(ExVoiceConsutingActivity.class, Screens.openCell(home, 1));
		Screens.waitForRows(rows(inbox), n);
		return inbox;
	}

	@Test
	public void listsWaitingAndAnsweredQuestions() throws Exception {
		ExVoiceConsutingActivity inbox = inbox(Screens.home(app), 3);
		View waiting = Screens.row(rows(inbox), 0);
		assertEquals("小雨妈妈", text(waiting, R.id.tv_name));
		assertEquals("宝宝晚上总醒", text(waiting, R.id.tv_title));
		assertEquals("20.00", text(waiting, R.id.tv_price));
		// Waiting rows show the rl_bottom1 bar; answered rows show rl_bottom2.
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.rl_bottom1).getVisibility());
		assertEquals(View.GONE, waiting.findViewById(R.id.rl_bottom2).getVisibility());
		View answered = Screens.row(rows(inbox), 2);
		assertEquals("免费", text(answered, R.id.tv_price));
		assertEquals(View.VISIBLE, answered.findViewById(R.id.rl_bottom2).getVisibility());
		assertEquals("旁听人数 6", text(answered, R.id.tv_ops));
	}

	@Test
	public void refusingAQuestionReachesTheStoreAndTheHomeBadge() throws Exception {
		final ExpertMainActivity home = Screens.home(app);
		final ExVoiceConsutingActivity inbox = inbox(home, 3);
		Screens.row(rows(inbox), 0).findViewById(R.id.tv_refuse).performClick();
		// Refusing asks for confirmation first; btn_sure confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Waits for both conditions together: the inbox down to two rows, and cell 1's badge
		// reading 1.
		StandIn.waitUntil(() -> Screens.size(rows(inbox)) == 2 && "1".equals(ExpertMainActivityTest.badge(home, 1)));
		assertEquals("不肯自己吃饭", text(Screens.row(rows(inbox), 0), R.id.tv_title));
		// Read with the login token, the store's q_num is expected to be 1 after the refusal.
		assertEquals(1, JSONObject.parseObject(StandIn.post("https://api.example/user/qv/num", "", token)).getJSONObject("data").getIntValue("q_num"));
	}

	@Test
	public void anAnsweredQuestionOpensItsDetail() throws Exception {
		ExVoiceConsutingActivity inbox = inbox(Screens.home(app), 3);
		Screens.row(rows(inbox), 2).performClick();
		Intent detail = shadowOf(inbox).getNextStartedActivity();
		assertEquals(ExVoiceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(11002, ((VoiceConsult.DataBean.QlBean) detail.getSerializableExtra("bean")).qid);
		Screens.row(rows(inbox), 0).performClick();
		// getNextStartedActivity removes the intent it returns, so null here means the waiting
		// row's click started nothing.
		assertNull(shadowOf(inbox).getNextStartedActivity());
	}
}

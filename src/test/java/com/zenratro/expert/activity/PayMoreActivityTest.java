/*
 * Robolectric tests for gifting leaves from a live classroom through PayMoreActivity, with WeChat
 * payment either reported as paid or not. setUp logs in, opens classroom 1003 and waits for its
 * state text to show. It then taps the gift icon and keeps the Intent that the tap started. pay()
 * builds PayMoreActivity from that Intent, picks two leaves of the first kind and answers the
 * WeChat request. Each test then checks the result code, the toast, the classroom's answer list
 * and the evaluate list that StandIn.post returns.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayMoreActivityTest {

	private ClientActivity classroom;

	/**
	 * Captured once in setUp and used twice: pay() builds PayMoreActivity from it, and the paid
	 * test hands it back to the classroom through receiveResult.
	 */
	private Intent payMore;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ClientActivity a = ClientActivityTest.open("1003");
		classroom = a;
		StandIn.waitUntil(() -> "回放".equals(ClientActivityTest.text(a, R.id.tv_state)));
		a.findViewById(R.id.iv_gifts).performClick();
		// peek leaves the record queued, so the getNextStartedActivity call below still finds it
		// and removes it.
		StandIn.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		payMore = shadowOf(a).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		// unpaidLeavesAreNotGiven never sets the flag, so it is cleared after every test and a
		// true set by the paid test cannot leak into later ones.
		WXPayStandIn.setPaid(false);
	}

	/** Two leaves of the first kind, paid through WeChat. */
	private PayMoreActivity pay() throws Exception {
		PayMoreActivity p = Robolectric.buildActivity(PayMoreActivity.class, payMore).setup().get();
		GridView leaves = (GridView) p.findViewById(R.id.mGridViewYezi);
		// The grid is expected to offer six kinds. Item 0 is clicked below, and mImageViewUp is
		// expected to raise the amount so the total reads 2.0.
		assertEquals(6, leaves.getCount());
		leaves.performItemClick(leaves.getAdapter().getView(0, null, leaves), 0, 0);
		p.findViewById(R.id.mImageViewUp).performClick();
		// the leaves' cells have their own mTextViewPrice: the total is the one beside the pay button
		View bar = (View) p.findViewById(R.id.mTextViewPay).getParent();
		assertEquals("¥ 2.0", ((TextView) bar.findViewById(R.id.mTextViewPrice)).getText().toString());
		p.findViewById(R.id.mTextViewPay).performClick();
		PayActivityTest.answerOfWeChat(p);
		return p;
	}

	@Test
	public void givesPaidLeavesToTheTeacher() throws Exception {
		WXPayStandIn.setPaid(true);
		PayMoreActivity p = pay();
		assertEquals(888, shadowOf(p).getResultCode());
		// Delivers result code 888 to the classroom by hand, as the finished PayMoreActivity
		// would. The success toast and the new answer row should follow.
		shadowOf(classroom).receiveResult(payMore, 888, null);
		StandIn.waitUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView answers = (ListView) classroom.findViewById(R.id.lv_answers);
		assertEquals("送给老师 桉树叶", ClientActivityTest.rowText(answers, 0, R.id.mTextViewContent));
		assertEquals(" 2个", ClientActivityTest.rowText(answers, 0, R.id.mTextViewRight));
		assertTrue(StandIn.post("http://api.example/voice/1003/evaluate/index", "page=1").contains("桉树叶"));
	}

	@Test
	public void unpaidLeavesAreNotGiven() throws Exception {
		PayMoreActivity p = pay();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
		// Only rules out 888, so any other result code, including none set, passes.
		assertFalse(shadowOf(p).getResultCode() == 888);
		assertFalse(StandIn.post("http://api.example/voice/1003/evaluate/index", "page=1").contains("桉树叶"));
	}
}

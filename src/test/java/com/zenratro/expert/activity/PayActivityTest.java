/*
 * Buys course 1004 through VoiceClassIntroActivity, PayActivity and WXPayEntryActivity, with
 * WXPayStandIn deciding whether the payment succeeds. When paid, the test checks the success toast
 * and result code 888, then hands that result back to the intro. The intro must then show its
 * catalogue instead of the buy bar, and the payment list must include the course. When unpaid, the
 * pay screen stays open and the course detail still reports it as not bought. buy and
 * answerOfWeChat are static so that other tests can make purchases the same way.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;
import com.zenratro.killer.whale.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/**
	 * Session token of the account signed in during setUp, sent with the direct requests that
	 * check what the account holds.
	 */
	private String token;

	/**
	 * Intent that started PayActivity, kept so the same request can be matched when the result is
	 * handed back to the intro.
	 */
	private Intent payIntent;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		token = StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321").sesstoken;
	}

	@After
	public void tearDown() {
		// Each test starts unpaid unless it sets the flag itself, as the unpaid test relies on.
		WXPayStandIn.setPaid(false);
	}

	/** The course's intro, its buy button, and the PayActivity it starts. */
	private PayActivity openPay(VoiceClassIntroActivity intro) throws Exception {
		// The buy bar must be visible before buying; after a purchase it is expected to be gone.
		assertEquals(View.VISIBLE, intro.findViewById(R.id.ll_buy).getVisibility());
		intro.findViewById(R.id.tv_buy_class).performClick();
		payIntent = shadowOf(intro).getNextStartedActivity();
		return Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
	}

	/** WeChat's answer comes to the app's wxapi entry, which broadcasts it. */
	static void answerOfWeChat(android.app.Activity payer) throws Exception {
		// The pay screen starts WXPayEntryActivity asynchronously, so the test polls until an
		// intent is queued before taking it.
		StandIn.waitUntil(() -> shadowOf(payer).peekNextStartedActivity() != null);
		Intent answer = shadowOf(payer).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// setup runs the entry activity's creation, which is where the answer is passed back to
		// the pay screen.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		StandIn.settle(100);
	}

	/** The signed-in user buys the class from its intro; the calling test sets the pay stand-in paid. */
	public static void buy(String vid) throws Exception {
		VoiceClassIntroActivity intro = VoiceClassIntroActivityTest.open(vid, 0);
		intro.findViewById(R.id.tv_buy_class).performClick();
		// This pay screen is built from the intro's started intent, just as openPay builds one in
		// the tests.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		pay.findViewById(R.id.mTextViewPay).performClick();
		answerOfWeChat(pay);
	}

	@Test
	public void buysACourse() throws Exception {
		VoiceClassIntroActivity intro = VoiceClassIntroActivityTest.open("1004", 0);
		PayActivity pay = openPay(intro);
		assertEquals("合计：¥9.9", ClientActivityTest.text(pay, R.id.mTextViewPrice));
		// Paid is set only after the price is checked, right before the pay click, so the price
		// shown does not depend on it.
		WXPayStandIn.setPaid(true);
		pay.findViewById(R.id.mTextViewPay).performClick();
		answerOfWeChat(pay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(888, shadowOf(pay).getResultCode());
		assertTrue(pay.isFinishing());

		// Result 888 tells the intro the purchase went through, and it then reloads into the
		// bought state awaited next.
		shadowOf(intro).receiveResult(payIntent, 888, null);
		StandIn.waitUntil(() -> "课程目录".equals(ClientActivityTest.text(intro, R.id.tv_go_class)));
		assertEquals(View.GONE, intro.findViewById(R.id.ll_buy).getVisibility());
		// The account's first payment page must list the course, so the purchase is recorded
		// beyond the screens.
		assertTrue(StandIn.post("https://api.example/wxpay/payments", "page=1", token).contains("分离焦虑怎么办"));
	}

	@Test
	public void anUnpaidOrderBuysNothing() throws Exception {
		PayActivity pay = openPay(VoiceClassIntroActivityTest.open("1004", 0));
		pay.findViewById(R.id.mTextViewPay).performClick();
		answerOfWeChat(pay);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		// The course detail still reports has_buy_replay as "0", so an unpaid answer records no
		// purchase.
		assertTrue(StandIn.post("https://api.example/voice/1004/detail", "", token).contains("\"has_buy_replay\":\"0\""));
	}
}

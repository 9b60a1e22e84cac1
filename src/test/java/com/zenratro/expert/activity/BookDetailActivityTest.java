/*
 * Exercises BookDetailActivity, given a book with two discount packages, through display, package
 * choice, quantity and payment. Before each test, setUp logs in and builds the DetailBean by hand.
 * enterAddress fills in the address editor and feeds its result back, because the pay button
 * refuses to go on without an address. pay clicks the pay button and replays the intent it starts
 * into WXPayEntryActivity. WXPayStandIn's paid flag decides the outcome, and tearDown clears it so
 * later tests see the unpaid default.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.ExpertBook;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.killer.whale.R;
import com.zenratro.killer.whale.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Nothing in the tree starts this screen: a goods list (AllProAdapter type 6) would pass the book as DetailBean. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	/**
	 * Rebuilt in setUp for every test, so no test sees another test's quantity or package choice.
	 */
	private BookDetailActivity book;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		ExpertBook.DataBean.DetailBean.DiscountBean two = new ExpertBook.DataBean.DetailBean.DiscountBean();
		two.name = "两本装";
		two.detail = "两本七折";
		two.price = 5320;
		two.pid = 1;
		ExpertBook.DataBean.DetailBean.DiscountBean three = new ExpertBook.DataBean.DetailBean.DiscountBean();
		three.detail = "三本六折";
		three.price = 6840;
		// This package has no name, only a detail; the tv_select checks show that the screen
		// displays the detail text.
		three.pid = 2;
		ExpertBook.DataBean.DetailBean bean = new ExpertBook.DataBean.DetailBean();
		bean.bid = 8001;
		bean.name = "读懂孩子的情绪";
		bean.uname = "王静";
		bean.price = 3800;
		bean.postage = 600;
		bean.image = new ArrayList<String>(Arrays.asList("http://cdn.example/img/b8001.png"));
		bean.discount = new ArrayList<ExpertBook.DataBean.DetailBean.DiscountBean>(Arrays.asList(two, three));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("DetailBean", bean);
		// setup() runs create, start and resume, so the views already hold the bean's values when
		// a test begins.
		book = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		WXPayStandIn.setPaid(false);
	}

	private String text(int id) {
		return ((TextView) book.findViewById(id)).getText().toString();
	}

	/** The address editor the address row opens: saves and answers 998. */
	private void enterAddress() {
		book.findViewById(R.id.tv_address).performClick();
		// The address row starts its editor for a result. The recorded intent is used both to
		// build the editor and to route the result back.
		ShadowActivity.IntentForResult edit = shadowOf(book).getNextStartedActivityForResult();
		EditAddressOrSelectActivity e = Robolectric.buildActivity(EditAddressOrSelectActivity.class, edit.intent).setup().get();
		assertEquals("收获信息", ((TextView) e.findViewById(R.id.mTVtitle)).getText().toString());
		((EditText) e.findViewById(R.id.mEditName)).setText("李雨");
		((EditText) e.findViewById(R.id.mEditPhone)).setText("13800000001");
		((EditText) e.findViewById(R.id.mEditAddress)).setText("北京市朝阳区幸福路1号");
		e.findViewById(R.id.mTVSave).performClick();
		assertTrue(e.isFinishing());
		// The editor's result code and intent are passed to the book screen by hand, through
		// receiveResult.
		shadowOf(book).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("北京市朝阳区幸福路1号", text(R.id.tv_address));
	}

	/** Pays: the order goes to the stand-in, WeChat's answer comes back through the app's WXPayEntryActivity. */
	private void pay() throws Exception {
		// Clearing earlier starts means the wait below sees only the activity started by this pay
		// click.
		shadowOf(book).clearNextStartedActivities();
		book.findViewById(R.id.mTextViewPayVoice).performClick();
		// The pay click has to place the order first, so the test waits for the start instead of
		// reading it at once.
		StandIn.waitUntil(() -> shadowOf(book).peekNextStartedActivity() != null);
		Intent wechat = shadowOf(book).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
		// Building WXPayEntryActivity from that intent lets the app's own entry screen handle the
		// answer.
		Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
		StandIn.settle(100);
	}

	@Test
	public void showsTheBookAndPricesAPackage() throws Exception {
		assertEquals("读懂孩子的情绪", text(R.id.tv_desc));
		assertEquals("两本七折", text(R.id.tv_select));
		// The default is one copy of the first package. The prices look like cents: (5320 + 600) /
		// 100 = 59.2.
		assertEquals("¥ 59.2", text(R.id.mTextViewPrice));
		book.findViewById(R.id.mImageViewUp).performClick();
		assertEquals("2", text(R.id.mTextViewNum));
		// Two copies: (2 × 5320 + 600) / 100 = 112.4, so postage is counted once, not per copy.
		assertEquals("¥ 112.4", text(R.id.mTextViewPrice));
		book.findViewById(R.id.mTextViewPayVoice).performClick();
		// With no address yet, the pay click stops at a toast.
		assertEquals("收获地址不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picksAPackage() throws Exception {
		book.findViewById(R.id.tv_select).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
		EditAddressOrSelectActivity e = Robolectric.buildActivity(EditAddressOrSelectActivity.class, pick.intent).setup().get();
		ListView rows = (ListView) e.findViewById(R.id.mLVSelect);
		assertEquals("三本六折", ClientActivityTest.rowText(rows, 1, android.R.id.text1));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		shadowOf(book).receiveResult(pick.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("三本六折", text(R.id.tv_select));
		// One copy of the second package: (6840 + 600) / 100 = 74.4.
		assertEquals("¥ 74.4", text(R.id.mTextViewPrice));
	}

	@Test
	public void buyingStaysUnpaidWithTheStandInsDefaultAnswer() throws Exception {
		enterAddress();
		book.findViewById(R.id.mImageViewUp).performClick();
		pay();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// The application keeps the price of the attempted two-copy order even though payment did
		// not complete.
		assertEquals(112.4f, ZenraTroApplication.getInstance().getmPayPrice(), 0.001);
		assertFalse(book.isFinishing());
		// Zero equals Activity.RESULT_CANCELED, the value left when the screen sets no result.
		assertEquals(0, shadowOf(book).getResultCode());
	}

	@Test
	public void buyingSucceedsWhenTheStandInIsSetPaid() throws Exception {
		enterAddress();
		WXPayStandIn.setPaid(true);
		pay();
		assertEquals("支付成功 ¥59.2", ShadowToast.getTextOfLatestToast());
		assertTrue(book.isFinishing());
		// After success the screen finishes and hands its caller result code 888; the toast shows
		// the single-copy total.
		assertEquals(888, shadowOf(book).getResultCode());
	}
}

/*
 * Checks the wallet screen, opened from home grid cell 3, after the purchase made in setUp. It
 * covers the expert's total, the withdrawn sum and the single revenue row. setUp signs in as the
 * parent, buys through PayActivityTest.buy with WXPayStandIn set to paid, then signs back in as
 * the expert. tearDown sets paying back to false.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.PayActivityTest;
import com.zenratro.killer.whale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyIncomeActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		// a parent buys the expert's class 1004 as a recording (9.90, the expert's share 7.92)
		StandIn.login(app, "13800000001", "123456");
		// Payment is marked as paid, so the purchase in the next line completes.
		WXPayStandIn.setPaid(true);
		PayActivityTest.buy("1004");
		StandIn.login(app, "13800000002", "123456");
	}

	@After
	public void tearDown() {
		WXPayStandIn.setPaid(false);
	}

	@Test
	public void showsTheTotalTheWithdrawnAndTheRevenueOfEachClass() throws Exception {
		MyIncomeActivity wallet = Screens.start(MyIncomeActivity.class, Screens.openCell(Screens.home(app), 3));
		RecyclerView rows = (RecyclerView) wallet.findViewById(R.id.rv_income);
		Screens.waitForRows(rows, 1);
		// The total equals the one sale's share, 7.92. The 10.00 withdrawn comes from the store's
		// own data, not from this sale.
		assertEquals("7.92", text(wallet, R.id.tv_price));
		assertEquals("已提现：10.00", text(wallet, R.id.tv_withdraw));
		View row = Screens.row(rows, 0);
		assertEquals("分离焦虑怎么办", text(row, R.id.tv_title));
		assertEquals("7.92", text(row, R.id.tv_price));
		assertEquals("旁听 ￥7.92", text(row, R.id.tv_price2));
	}
}

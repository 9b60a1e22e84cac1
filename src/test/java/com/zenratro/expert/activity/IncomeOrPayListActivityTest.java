/*
 * Before each test a parent buys class 1004 through the real pay flow, with WXPayStandIn set to
 * paid. One test opens the parent's pay list and checks the spent total and a negative row price.
 * The other switches to the teacher's account, opens the income list and checks the earned total
 * and a positive row price. Worked numbers: 9.90 paid gives 7.92 earned, which is 80 percent of
 * 9.90.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class IncomeOrPayListActivityTest {

	/** The parent buys class 1004 (9.90 as a recording), so the teacher earns 7.92. */
	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		// Paid must be set before buy, since buy leaves that choice to its caller.
		WXPayStandIn.setPaid(true);
		PayActivityTest.buy("1004");
	}

	@After
	public void tearDown() {
		// Returns the paid flag to false, the value PayActivityTest's unpaid case expects when it
		// does not set it.
		WXPayStandIn.setPaid(false);
	}

	/** Opens the list as FragmentPage5's pay row does for the user and waits for its rows. */
	private IncomeOrPayListActivity open(String mobile, int type) throws Exception {
		// Signs in again, so the list belongs to this account and not the one from setUp; type 1
		// opens the parent's payments and type 2 the teacher's income.
		StandIn.login(RuntimeEnvironment.getApplication(), mobile, "123456");
		IncomeOrPayListActivity screen = Robolectric.buildActivity(IncomeOrPayListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IncomeOrPayListActivity.class).putExtra("type", type)).setup().get();
		ListView list = screen.findViewById(R.id.mListViewAllPro);
		// The single purchase from setUp gives each list exactly one row, and waiting for that
		// count shows the load is done.
		StandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
		return screen;
	}

	/**
	 * Builds row views fresh from the adapter and reads one TextView in them by id.
	 */
	private static String text(IncomeOrPayListActivity screen, int row, int id) {
		ListView list = screen.findViewById(R.id.mListViewAllPro);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void aParentSeesWhatTheyPaid() throws Exception {
		IncomeOrPayListActivity screen = open("13800000001", 1);
		assertEquals("支付详情", ((TextView) screen.findViewById(R.id.mTVtitle)).getText().toString());
		// The total drops the trailing zero (9.9), while the row below keeps two decimals (9.90)
		// with a minus sign.
		assertEquals("总花费：\u00a59.9", ((TextView) screen.findViewById(R.id.mRlToCircle)).getText().toString());
		assertEquals("分离焦虑怎么办", text(screen, 0, R.id.tv_income_title));
		assertEquals("-\u00a59.90", text(screen, 0, R.id.tv_income_price));
	}

	@Test
	public void anExpertSeesTheirIncome() throws Exception {
		IncomeOrPayListActivity screen = open("13800000002", 2);
		// 7.92 is 9.90 times 0.8, and the income row shows it with a plus sign.
		assertEquals("总收入：\u00a57.92", ((TextView) screen.findViewById(R.id.mRlToCircle)).getText().toString());
		assertEquals("+\u00a57.92", text(screen, 0, R.id.tv_income_price));
	}
}

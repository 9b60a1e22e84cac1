/*
 * Checks ExpertMainActivity, the expert's home. It covers the profile, prices and badge counts
 * shown after loading, the update dialog raised from a stored VersionDownLoad, price editing
 * reached through settings, and sign-out when the session is gone. Each test first logs the expert
 * in through StandIn. The price test follows result code 2455 from the price editor, back through
 * settings, to the home.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpertMainActivityTest {

	private Application app;
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		token = StandIn.login(app, "13800000002", "123456").sesstoken;
	}

	/**
	 * Reads the message badge of one home grid cell, by its position among the grid's children.
	 */
	static String badge(ExpertMainActivity home, int cell) {
		return text(((GridView) home.findViewById(R.id.gv_function)).getChildAt(cell), R.id.tv_msg_num);
	}

	@Test
	public void showsTheExpertsProfilePricesAndWaitingCounts() throws Exception {
		ExpertMainActivity home = Screens.home(app);
		assertEquals("王静", text(home, R.id.tv_author_name));
		assertEquals("粉丝 2", text(home, R.id.tv_fensi_num));
		assertEquals("语音咨询：20.00/次", text(home, R.id.tv_zixun_price));
		assertEquals("约课：200.00/小时", text(home, R.id.tv_yueke_price));
		assertEquals("电台订阅：99.00/年", text(home, R.id.tv_radio_price));
		// Cells 1 and 2 each carry a badge of 2 waiting items.
		assertEquals("2", badge(home, 1));
		assertEquals("2", badge(home, 2));
	}

	@Test
	public void offersAnUpdateOnlyForAnotherVersion() throws Exception {
		// A stored download record with the installed version name must raise no dialog. Only
		// another version, here 9.9.9, does.
		VersionDownLoad stored = new VersionDownLoad();
		stored.level = "2";
		stored.version = StringUtils.getVersionName(app);
		// Each Screens.home call starts a new home, so the second start reads the changed record.
		new DsShareUtils(app).setShareForEntry("download", stored);
		Screens.home(app);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		stored.version = "9.9.9";
		new DsShareUtils(app).setShareForEntry("download", stored);
		Screens.home(app);
		assertEquals("暂不更新", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void settingPricesReachesTheStoreAndTheHomeShowsThem() throws Exception {
		ExpertMainActivity home = Screens.home(app);
		// Home grid cell 4 opens the settings screen.
		Intent toSettings = Screens.openCell(home, 4);
		ExpertSetActivity settings = Screens.start(ExpertSetActivity.class, toSettings);
		settings.findViewById(R.id.tv_setprice).performClick();
		Intent toPrice = shadowOf(settings).getNextStartedActivity();
		final ExpertSetPriceActivity price = Screens.start(ExpertSetPriceActivity.class, toPrice);
		// The editor opens with the stored consulting price formatted to two decimals.
		assertEquals("20.00", text(price, R.id.et_zixun_price));
		((EditText) price.findViewById(R.id.et_zixun_price)).setText("19.99");
		((EditText) price.findViewById(R.id.et_yueke_price)).setText("150.5");
		price.findViewById(R.id.mTVSave).performClick();
		StandIn.waitUntil(() -> price.isFinishing());
		assertEquals(2455, shadowOf(price).getResultCode());

		JSONObject stored = JSONObject.parseObject(StandIn.post("https://api.example/user/info", "", token)).getJSONObject("data");
		// Prices are stored in hundredths. 19.99 becomes 1999, and 150.5 becomes 15050, which the
		// home shows as 150.50.
		assertEquals(1999, stored.getIntValue("price_q"));
		assertEquals(15050, stored.getIntValue("price_v"));

		// Once settings has 2455, going back passes the same code on. Delivering it to the home
		// then makes the home show the new prices.
		shadowOf(settings).receiveResult(toPrice, 2455, null);
		settings.findViewById(R.id.mIVBack).performClick();
		assertEquals(2455, shadowOf(settings).getResultCode());
		shadowOf(home).receiveResult(toSettings, 2455, null);
		assertEquals("语音咨询：19.99/次", text(home, R.id.tv_zixun_price));
		assertEquals("约课：150.50/小时", text(home, R.id.tv_yueke_price));
	}

	@Test
	public void aNotLoginAnswerSignsOutAndOpensLogin() throws Exception {
		// This second reset, after setUp's login, drops the session, so the home's profile request
		// gets a not-logged-in answer.
		StandIn.reset();
		final ExpertMainActivity home = Screens.start(ExpertMainActivity.class, new Intent(app, ExpertMainActivity.class));
		StandIn.waitUntil(() -> home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Signing out also removes the user entry kept under Userinfo.
		assertNull(new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class));
	}
}

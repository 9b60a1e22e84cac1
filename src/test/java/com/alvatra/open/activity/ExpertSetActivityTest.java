/*
 * Exercises the settings screen opened from home grid cell 4 and the editors it leads to. These
 * are the radio editor, the profile editor with its sex picker, avatar pick-and-crop and city
 * picker, and log-out. Each editor is started from the intent settings launched, driven by clicks
 * and typed text, and awaited until it finishes. The test then reads the result back from
 * StandIn's store or from the DsShareUtils entries on the device. A rejected price leaves the
 * screen open and the stored price unchanged.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alvatra.open.bean.ExpertMain;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.SelectProvinceActivity;
import com.zenratro.expert.activity.SelectProvinceActivityTest;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the radio and profile editors it opens. */
@RunWith(RobolectricTestRunner.class)
public class ExpertSetActivityTest {

	private Application app;
	private String token;
	/**
	 * Started fresh in setUp after login, so every test begins on the settings screen.
	 */
	private ExpertSetActivity settings;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		token = StandIn.login(app, "13800000002", "123456").sesstoken;
		// Screens.home waits for the profile to load before the grid cell is tapped.
		settings = Screens.start(ExpertSetActivity.class, Screens.openCell(Screens.home(app), 4));
	}

	@Test
	public void editingTheRadioReachesTheStore() throws Exception {
		settings.findViewById(R.id.tv_setRadio).performClick();
		final ExpertSetRadioActivity radio = Screens.start(ExpertSetRadioActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("设置电台", text(radio, R.id.mTVtitle));
		assertEquals("王静的育儿电台", text(radio, R.id.mEditTitle));
		// The editor is filled from stored values: price_r 9900 shows as 99.00.
		assertEquals("99.00", text(radio, R.id.et_radio_price));
		((EditText) radio.findViewById(R.id.mEditTitle)).setText("王静聊育儿");
		((EditText) radio.findViewById(R.id.et_radio_price)).setText("120.30");
		radio.findViewById(R.id.mTVSave).performClick();
		StandIn.waitUntil(() -> radio.isFinishing());
		assertEquals(2455, shadowOf(radio).getResultCode());
		JSONObject stored = JSONObject.parseObject(StandIn.post("https://api.example/user/info", "", token)).getJSONObject("data");
		assertEquals("王静聊育儿", stored.getString("radio_name"));
		// 120.30 is stored as 12030, since prices are kept in hundredths.
		assertEquals(12030, stored.getIntValue("price_r"));
	}

	@Test
	public void aRadioPriceOfOnlyAPointIsRefusedAndNothingIsStored() throws Exception {
		settings.findViewById(R.id.tv_setRadio).performClick();
		ExpertSetRadioActivity radio = Screens.start(ExpertSetRadioActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) radio.findViewById(R.id.et_radio_price)).setText(".");
		// A lone point is refused with a toast and the screen stays open. The stored price_r stays
		// 9900, the 99.00 the editor opened with.
		radio.findViewById(R.id.mTVSave).performClick();
		assertEquals("价格格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(radio.isFinishing());
		assertEquals(9900, JSONObject.parseObject(StandIn.post("https://api.example/user/info", "", token)).getJSONObject("data").getIntValue("price_r"));
	}

	@Test
	public void editingTheProfileUploadsTheAvatarAndReachesTheStore() throws Exception {
		settings.findViewById(R.id.tv_updateUserInfo).performClick();
		final ExpertUserInfoActivity profile = Screens.start(ExpertUserInfoActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("女", text(profile, R.id.tv_sex));
		((EditText) profile.findViewById(R.id.et_name)).setText("王静老师");
		profile.findViewById(R.id.ll_sex).performClick();
		// The sex dialog's mBtnPhoto button picks the value that is later stored as gender 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		assertEquals("男", text(profile, R.id.tv_sex));
		// a picture from the gallery, cropped
		profile.findViewById(R.id.tv_update_img).performClick();
		// In the avatar dialog, mBtnPhoto opens the gallery. The picked uri comes back with -1
		// (RESULT_OK), and the screen then starts a crop whose result carries an 8x8 bitmap under
		// data.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(pick, -1, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(crop, -1, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		profile.findViewById(R.id.tv_save).performClick();
		// Saving includes the avatar upload and completes asynchronously, hence the wait.
		StandIn.waitUntil(() -> profile.isFinishing());
		assertEquals(2455, shadowOf(profile).getResultCode());

		DsShareUtils share = new DsShareUtils(app);
		// The saved name must reach both device entries, Userinfo and mExpertMain, as well as the
		// store.
		UserInfo user = share.getEntryForShare("Userinfo", UserInfo.class);
		assertEquals("王静老师", user.name);
		assertEquals("1", user.gender);
		// The avatar url points at the upload host, showing that the cropped bitmap was sent.
		assertTrue(user.avatar.startsWith("http://cdn.example/upload/"));
		assertEquals("王静老师", share.getEntryForShare("mExpertMain", ExpertMain.ExpertMainBean.class).name);
		assertEquals("王静老师", JSONObject.parseObject(StandIn.post("https://api.example/user/info", "", token)).getJSONObject("data").getString("name"));
	}

	@Test
	public void aCityOfTheAppsListIsKept() throws Exception {
		settings.findViewById(R.id.tv_updateUserInfo).performClick();
		final ExpertUserInfoActivity profile = Screens.start(ExpertUserInfoActivity.class, shadowOf(settings).getNextStartedActivity());
		profile.findViewById(R.id.ll_address).performClick();
		// The province picker is started for a result. Its intent is kept to deliver the pick back
		// with code 10001.
		ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		SelectProvinceActivity provinces = Screens.start(SelectProvinceActivity.class, asked.intent);
		// Picks the province and then the city with SelectProvinceActivityTest's helpers, which
		// leave the choice in the picker's result intent.
		SelectProvinceActivityTest.pickCity(provinces, SelectProvinceActivityTest.pick(provinces, "河北省"), "保定市");
		shadowOf(profile).receiveResult(asked.intent, 10001, shadowOf(provinces).getResultIntent());
		profile.findViewById(R.id.tv_save).performClick();
		StandIn.waitUntil(() -> profile.isFinishing());
		// Logging in again returns the user as stored, not the device copy. Its city_id and
		// location must match the pick.
		JSONObject user = JSONObject.parseObject(StandIn.post("https://api.example/user/login", "mobile=13800000002&password=123456"))
				.getJSONObject("data").getJSONObject("user");
		assertEquals("130600", user.getString("city_id"));
		assertEquals("河北省 保定市", user.getString("location"));
	}

	@Test
	public void loggingOutEndsTheSessionAndOpensLogin() throws Exception {
		settings.findViewById(R.id.tv_exit).performClick();
		// Confirming exit finishes settings straight away and starts login.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class));
		// The old token is polled until the store answers not_login, because the session ends
		// after the screen has already moved on.
		StandIn.waitUntil(() -> "not_login".equals(JSONObject.parseObject(StandIn.post("https://api.example/user/info", "", token)).getString("res")));
	}
}

/*
 * Fills in UserActivity for a signed-in account, saves, and then reads the account back through
 * StandIn.post to see what the save kept. The first test sets a name, a gender from the sex dialog
 * and two babies, one entered from the baby field and one from the grid cell at position 1. The
 * second test enters a single baby and nothing else. Each test resets StandIn, signs in, and waits
 * for the screen to finish before it reads anything back.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	@Test
	public void savesTheNameGenderAndBabiesOfTheNewAccount() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.mEditName)).setText("豆豆妈妈");
		screen.findViewById(R.id.mEditSex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick(); // 女
		screen.findViewById(R.id.mEditBaby).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_boy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSureBaby).performClick();
		GridView grid = screen.findViewById(R.id.mMyGridView); // the second baby from the grid's empty cell
		// Position 1 is the grid cell after the first baby; tapping it opens the baby dialog again
		// for a second entry.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_gril).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSureBaby).performClick();
		screen.findViewById(R.id.mBtnSave).performClick();
		StandIn.waitUntil(() -> screen.isFinishing());
		// 50005 is the same result code that ThridLoginActivity finishes with after registration.
		assertEquals(50005, shadowOf(screen).getResultCode());
		// The stored name is checked both in the local "Userinfo" entry and, below, in the account
		// read back.
		UserInfo stored = new DsShareUtils(screen).getEntryForShare("Userinfo", UserInfo.class);
		assertEquals("豆豆妈妈", stored.name);
		// The answer to a repeat login with the same credentials carries the saved user under
		// data.user.
		JSONObject user = JSONObject.parseObject(StandIn.post("https://api.example/user/login", "mobile=13800000004&password=654321"))
				.getJSONObject("data").getJSONObject("user");
		assertEquals("豆豆妈妈", user.getString("name"));
		// Gender "2" follows the mBtnCarmera pick. The babies keep their entry order: "1" from the
		// field's ll_boy first, then "2" from the grid's ll_gril.
		assertEquals("2", user.getString("gender"));
		assertEquals(2, user.getJSONArray("babies").size());
		assertEquals("1", user.getJSONArray("babies").getJSONObject(0).getString("gender"));
		assertEquals("2", user.getJSONArray("babies").getJSONObject(1).getString("gender"));
	}

	@Test
	public void savesABabyEnteredAlone() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
		screen.findViewById(R.id.mEditBaby).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_boy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSureBaby).performClick();
		screen.findViewById(R.id.mBtnSave).performClick();
		// No name or gender is set in this test; the save must still finish with the "个人信息保存成功"
		// ("profile saved") toast.
		StandIn.waitUntil(() -> screen.isFinishing() && "个人信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = JSONObject.parseObject(StandIn.post("https://api.example/user/login", "mobile=13800000004&password=654321"))
				.getJSONObject("data").getJSONObject("user");
		// Only the one baby entered through the field is stored, with gender "1".
		assertEquals(1, user.getJSONArray("babies").size());
		assertEquals("1", user.getJSONArray("babies").getJSONObject(0).getString("gender"));
	}
}

/*
 * Signs in and opens the profile screen as the mine tab's header does. It checks the stored name
 * and the baby grid, then renames the user and saves. It checks the result code, the name saved
 * under "Userinfo", and, by signing in again through StandIn.post, that the account data kept the
 * new name and left the first baby's birthday unchanged.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

	@Test
	public void showsTheProfileWithItsBabyAndSavesANewName() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		// as FragmentPage5's header tap starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInformationActivity.class).putExtra("type", "100")
				.putExtra("isThrid", false);
		// Type "100" also comes back as the result code once the profile is saved.
		MyInformationActivity screen = Robolectric.buildActivity(MyInformationActivity.class, intent).setup().get();
		EditText name = screen.findViewById(R.id.mEditName);
		assertEquals("小雨妈妈", name.getText().toString());
		GridView babies = screen.findViewById(R.id.mMyGridView);
		StandIn.waitUntil(() -> babies.getAdapter().getCount() == 2); // the baby and the "add" cell
		name.setText("雨妈");
		screen.findViewById(R.id.mBtnSave).performClick();
		// Saving sends a request first, so the test waits for the screen to finish instead of
		// asserting right after the click.
		StandIn.waitUntil(() -> screen.isFinishing());
		assertEquals(100, shadowOf(screen).getResultCode());
		assertEquals("雨妈", new DsShareUtils(screen).getEntryForShare("Userinfo", UserInfo.class).name);
		// A fresh login reply is read as JSON at data.user, showing what the account holds beyond
		// what the app saved locally.
		JSONObject user = JSONObject.parseObject(StandIn.post("https://api.example/user/login", "mobile=13800000001&password=123456"))
				.getJSONObject("data").getJSONObject("user");
		assertEquals("雨妈", user.getString("name"));
		// The first baby's birthday is unchanged, so saving a new name leaves the baby's details
		// as they were.
		assertEquals("2021-03-02", user.getJSONArray("babies").getJSONObject(0).getString("birthday"));
	}
}

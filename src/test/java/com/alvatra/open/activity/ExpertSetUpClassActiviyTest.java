/*
 * Drives ExpertSetUpClassActiviy, which a booking row's start button opens from the bookings list.
 * One test fills in the title, date and time, sets up the class, and checks the refreshed booking
 * row and the store's v_num count. The other picks a gallery cover and checks that the preview
 * screen shows the same title, time and cover size. The helper fill returns the start time exactly
 * as the screen shows it, so the assertions do not depend on the dialogs' default date.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExpertSetUpClassActiviyTest {

	private Application app;
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		token = StandIn.login(app, "13800000002", "123456").sesstoken;
	}

	/** Fills in the title and picks the date and time in their dialogs. */
	private static String fill(ExpertSetUpClassActiviy setUp) {
		((EditText) setUp.findViewById(R.id.mEditTitle)).setText("宝宝睡眠课");
		setUp.findViewById(R.id.mTvDate).performClick();
		// Each dialog is confirmed with its default choice, which the screen writes into mTvDate
		// and mTVTime.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnSureBaby).performClick();
		setUp.findViewById(R.id.mTVTime).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnTimeSure).performClick();
		// Joined with one space, the same way the row and the preview show it after their
		// start-time prefix.
		return text(setUp, R.id.mTvDate) + " " + text(setUp, R.id.mTVTime);
	}

	@Test
	public void agreeingToABookingSetsItUpAsAClass() throws Exception {
		ExYueKeActivity bookings = ExYueKeActivityTest.bookings(Screens.home(app), 4);
		final RecyclerView rows = ExYueKeActivityTest.rows(bookings);
		Screens.row(rows, 0).findViewById(R.id.tv_start).performClick();
		Intent toSetUp = shadowOf(bookings).getNextStartedActivity();
		final ExpertSetUpClassActiviy setUp = Screens.start(ExpertSetUpClassActiviy.class, toSetUp);
		String stime = fill(setUp);
		// Tapping tv_all_class here sets up the class. The bookings list gets 998 back once the
		// screen finishes.
		setUp.findViewById(R.id.tv_all_class).performClick();
		StandIn.waitUntil(() -> setUp.isFinishing());
		assertEquals(998, shadowOf(setUp).getResultCode());

		shadowOf(bookings).receiveResult(toSetUp, 998, null);
		// After reloading, the booking row shows its third bottom bar along with the class title,
		// start time and state.
		StandIn.waitUntil(() -> Screens.row(rows, 0).findViewById(R.id.ll_bottom3).getVisibility() == View.VISIBLE);
		assertEquals("宝宝睡眠课", text(Screens.row(rows, 0), R.id.tv_ex_title));
		assertEquals("开课时间：" + stime, text(Screens.row(rows, 0), R.id.tv_stime));
		assertEquals("即将开播", text(Screens.row(rows, 0), R.id.tv_state));
		// The store's v_num count reads 1 once this booking has become a class.
		JSONObject num = JSONObject.parseObject(StandIn.post("https://api.example/user/qv/num", "", token)).getJSONObject("data");
		assertEquals(1, num.getIntValue("v_num"));
	}

	@Test
	public void previewShowsTheClassCardWithThePickedCover() throws Exception {
		ExYueKeActivity bookings = ExYueKeActivityTest.bookings(Screens.home(app), 4);
		Screens.row(ExYueKeActivityTest.rows(bookings), 0).findViewById(R.id.tv_start).performClick();
		final ExpertSetUpClassActiviy setUp = Screens.start(ExpertSetUpClassActiviy.class, shadowOf(bookings).getNextStartedActivity());
		// Preview is disabled while the form is empty.
		assertEquals(false, setUp.findViewById(R.id.mTVSave).isEnabled());
		String stime = fill(setUp);
		// a cover from the gallery
		File picked = new File(app.getCacheDir(), "cover.png");
		// A real 40x30 PNG is written so the screen can decode it from a file uri, and so its size
		// can be checked on the preview.
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		setUp.findViewById(R.id.mTvSwitchImg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		Intent pick = shadowOf(setUp).getNextStartedActivity();
		shadowOf(setUp).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(picked)));
		// The cover is decoded asynchronously, so the test waits until the ImageView holds a
		// bitmap before previewing.
		StandIn.waitUntil(() -> ((ImageView) setUp.findViewById(R.id.mIvExpert)).getDrawable() instanceof BitmapDrawable);
		setUp.findViewById(R.id.mTVSave).performClick();
		ExpertClassScanActivity preview = Screens.start(ExpertClassScanActivity.class, shadowOf(setUp).getNextStartedActivity());
		assertEquals("小雨妈妈", text(preview, R.id.tv_name));
		assertEquals("宝宝睡眠课", text(preview, R.id.tv_ex_title));
		assertEquals("开课时间：" + stime, text(preview, R.id.tv_stime));
		Drawable cover = ((ImageView) preview.findViewById(R.id.ci_expert)).getDrawable();
		// A 40x30 intrinsic size matches the written PNG, showing that the picked file itself
		// reached the preview.
		assertEquals(40, cover.getIntrinsicWidth());
		assertEquals(30, cover.getIntrinsicHeight());
		preview.findViewById(R.id.mTVSave).performClick();
		// Saving on the preview closes it.
		assertEquals(true, preview.isFinishing());
	}
}

/*
 * Tests the expert's bookings list, opened from the home screen's third cell. They cover waiting
 * rows with their requested time, class rows with state labels, refusing a booking, and which room
 * each class opens. The helpers follow ExVoiceConsutingActivityTest, with four rows expected for
 * this account.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.VoiceRecordExpertActivity;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExYueKeActivityTest {

	private Application app;
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		token = StandIn.login(app, "13800000002", "123456").sesstoken;
	}

	static RecyclerView rows(ExYueKeActivity bookings) {
		return (RecyclerView) bookings.findViewById(R.id.rv_list);
	}

	/** The bookings as the home's third cell opens them, once loaded. */
	static ExYueKeActivity bookings(ExpertMainActivity home, int n) throws Exception {
		// Cell index 2 is the third cell on the home screen.
		ExYueKeActivity bookings = Screens.start(ExYueKeActivity.class, Screens.openCell(home, 2));
		Screens.waitForRows(rows(bookings), n);
		return bookings;
	}

	@Test
	public void listsWaitingBookingsAndTheirClasses() throws Exception {
		ExYueKeActivity bookings = bookings(Screens.home(app), 4);
		View waiting = Screens.row(rows(bookings), 0);
		assertEquals("小雨妈妈", text(waiting, R.id.tv_name));
		// The expected text includes the label, its colon and a space before the requested time.
		assertEquals("希望开课时间： 六月下旬的周末晚上", text(waiting, R.id.tv_hope_time));
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.rl_bottom1).getVisibility());
		View coming = Screens.row(rows(bookings), 2);
		// Rows 2 and 3 are classes, shown through the ll_bottom3 bar.
		assertEquals(View.VISIBLE, coming.findViewById(R.id.ll_bottom3).getVisibility());
		assertEquals("二胎家庭的情绪管理", text(coming, R.id.tv_ex_title));
		assertEquals("即将开播", text(coming, R.id.tv_state));
		assertEquals("正在直播", text(Screens.row(rows(bookings), 3), R.id.tv_state));
	}

	@Test
	public void refusingABookingReachesTheStoreAndTheHomeBadge() throws Exception {
		final ExpertMainActivity home = Screens.home(app);
		final ExYueKeActivity bookings = bookings(home, 4);
		Screens.row(rows(bookings), 0).findViewById(R.id.tv_refuse).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Waits until the list is down to three rows and cell 2's badge reads 1. The next booking
		// then sits at row 0.
		StandIn.waitUntil(() -> Screens.size(rows(bookings)) == 3 && "1".equals(ExpertMainActivityTest.badge(home, 2)));
		assertEquals("豆豆爸爸", text(Screens.row(rows(bookings), 0), R.id.tv_name));
		// Here the store's v_num, not q_num, is expected to be 1.
		assertEquals(1, JSONObject.parseObject(StandIn.post("https://api.example/user/qv/num", "", token)).getJSONObject("data").getIntValue("v_num"));
	}

	@Test
	public void goingToAClassOpensItsRoom() throws Exception {
		ExYueKeActivity bookings = bookings(Screens.home(app), 4);
		Screens.row(rows(bookings), 2).findViewById(R.id.tv_go_class).performClick();
		Intent voice = shadowOf(bookings).getNextStartedActivity();
		assertEquals(VoiceRecordExpertActivity.class.getName(), voice.getComponent().getClassName());
		// A class about to start opens VoiceRecordExpertActivity, and a live one opens
		// VoiceMeetingSWNewActivity, each with its vid passed as a string extra.
		assertEquals("1002", voice.getStringExtra("vid"));
		Screens.row(rows(bookings), 3).findViewById(R.id.tv_go_class).performClick();
		Intent meeting = shadowOf(bookings).getNextStartedActivity();
		assertEquals(VoiceMeetingSWNewActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("2001", meeting.getStringExtra("vid"));
	}
}

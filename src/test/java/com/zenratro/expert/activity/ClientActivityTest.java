/*
 * Exercises ClientActivity, the classroom screen, for recorded, meeting, paid and live classes. It
 * also holds helpers used by other tests: open starts a classroom by class id, and text and
 * rowText read a TextView from an activity or from a freshly built list row. Audio lengths are
 * registered with ShadowMediaPlayer before a screen plays a URL, so the player has a duration to
 * report. openLive keeps each live controller in live so that tearDown can destroy it; tearDown
 * also clears WXPayStandIn's paid flag.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/**
	 * Controllers of the live classrooms opened in the current test. Only openLive adds to this
	 * list.
	 */
	private final List<ActivityController<ClientActivity>> live = new ArrayList<>();

	/** Ends the live classrooms, so their websockets leave the rooms. */
	@After
	public void tearDown() {
		WXPayStandIn.setPaid(false);
		for (ActivityController<ClientActivity> c : live) {
			// destroy runs pause, stop and destroy on each live classroom.
			c.destroy();
		}
	}

	static ClientActivity open(String classId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientActivity.class).putExtra("mClassId", classId);
		return Robolectric.buildActivity(ClientActivity.class, intent).setup().get();
	}

	/** A live class, once the room has counted it in (its count replaces the class's 35 listeners). */
	private ClientActivity openLive() throws Exception {
		// Registers the stream's length, 600000 ms, so the shadow player has media info for this
		// URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.voiceclass.example:8000/voice1001.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientActivity.class).putExtra("mClassId", "1001");
		ActivityController<ClientActivity> c = Robolectric.buildActivity(ClientActivity.class, intent).setup();
		live.add(c);
		final ClientActivity a = c.get();
		// The online count is checked only after the state label shows the class as live.
		StandIn.waitUntil(() -> "直播中".equals(text(a, R.id.tv_state)));
		// The second wait requires a count other than 35, which shows the room's own count has
		// replaced the class's.
		StandIn.waitUntil(() -> text(a, R.id.tv_online_num).matches("在线人数:\\d+") && !"在线人数:35".equals(text(a, R.id.tv_online_num)));
		return a;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void playsARecordedClassWithItsTimeline() throws Exception {
		// 120000 ms is two minutes, which the time label below shows as 00:02:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/audio/v1003.mp3"), new ShadowMediaPlayer.MediaInfo(120000, 0));
		final ClientActivity a = open("1003");
		StandIn.waitUntil(() -> "回放".equals(text(a, R.id.tv_state)));
		assertEquals("亲子共读从零开始", text(a, R.id.mTVtitle));
		assertEquals("一、选书\n二、共读", text(a, R.id.tv_outline));
		// This recorded class arrives with one answer already listed.
		StandIn.waitUntil(() -> ((ListView) a.findViewById(R.id.lv_answers)).getCount() == 1);

		a.findViewById(R.id.iv_play).performClick();
		// Moving the main looper 61 seconds ahead carries playback past the one-minute mark, where
		// the asserted timeline text appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_text).getVisibility());
		assertEquals("绘本要读几遍？", text(a, R.id.tv_text));
		// The pattern accepts any time from 00:01:00 to 00:01:09.
		assertTrue(text(a, R.id.tv_time), text(a, R.id.tv_time).matches("00:01:0\\d/00:02:00"));
	}

	@Test
	public void playsAMeetingRecording() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientActivity.class).putExtra("mClassId", "2002").putExtra("mVoiceType", 1);
		final ClientActivity a = Robolectric.buildActivity(ClientActivity.class, intent).setup().get();
		StandIn.waitUntil(() -> "回放".equals(text(a, R.id.tv_state)));
		assertEquals("要不要上早教班", text(a, R.id.mTVtitle));
		// A meeting recording shows its own listener count of 40.
		assertEquals("在线人数:40", text(a, R.id.tv_online_num));
	}

	@Test
	public void aPaidClassIsHeardOnlyWhenBought() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ClientActivity a = open("1004");
		// The screen is checked only after tv_buy becomes visible, the sign that it has judged the
		// class unbought.
		StandIn.waitUntil(() -> a.findViewById(R.id.tv_buy).getVisibility() == View.VISIBLE);
		assertEquals("未购买", text(a, R.id.tv_state));
		a.findViewById(R.id.iv_play).performClick();
		assertEquals("请去购买此课程！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_buy).performClick();
		Intent intro = shadowOf(a).getNextStartedActivity();
		assertEquals(VoiceClassIntroActivity.class.getName(), intro.getComponent().getClassName());
		// The buy button leads to VoiceClassIntroActivity, with the class id under voice.
		assertEquals("1004", intro.getStringExtra("voice"));

		WXPayStandIn.setPaid(true);
		PayActivityTest.buy("1004");
		// After buying, a fresh classroom for the same class shows playback and hides the buy
		// button.
		final ClientActivity bought = open("1004");
		StandIn.waitUntil(() -> "回放".equals(text(bought, R.id.tv_state)));
		assertEquals(View.GONE, bought.findViewById(R.id.tv_buy).getVisibility());
	}

	@Test
	public void asksAQuestion() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ClientActivity a = open("1003");
		final ListView answers = (ListView) a.findViewById(R.id.lv_answers);
		StandIn.waitUntil(() -> answers.getCount() == 1);
		((EditText) a.findViewById(R.id.et_question)).setText("几岁开始读？");
		a.findViewById(R.id.tv_send).performClick();
		// The new question goes to row 0, ahead of the existing answer.
		StandIn.waitUntil(() -> answers.getCount() == 2);
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		assertEquals("几岁开始读？", rowText(answers, 0, R.id.mTextViewContent));
		// The class's question list, fetched directly, includes the question.
		assertTrue(StandIn.post("http://api.example/voice/1003/qa/index", "page=1").contains("几岁开始读？"));
	}

	@Test
	public void aLiveClassHearsItsRoom() throws Exception {
		final ClientActivity a = openLive();
		final ListView answers = (ListView) a.findViewById(R.id.lv_answers);
		// The second account's token comes from the sesstoken field of login's result.
		String token = StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321").sesstoken;
		// The question goes through the API instead of this screen, so when it reaches the list,
		// the room must have delivered it to this classroom.
		StandIn.post("https://api.example/voice/que/send/1001", "content=" + URLEncoder.encode("宝宝几点睡？", "UTF-8"), token);
		StandIn.waitUntil(() -> answers.getCount() == 1);
		assertEquals("宝宝几点睡？", rowText(answers, 0, R.id.mTextViewContent));
		assertEquals("豆豆爸爸", rowText(answers, 0, R.id.mTextViewTitle));
	}

	@Test
	public void aLiveClassThatEndsAsksForARating() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		final ClientActivity a = openLive();
		String teacher = StandIn.login(RuntimeEnvironment.getApplication(), "13800000002", "123456").sesstoken;
		// The teacher account stops class 1001 using its own token.
		StandIn.post("https://apidev.voiceclass.example/voice/stop/1001", "", teacher);
		StandIn.waitUntil(() -> a.isFinishing());
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(ClientVoiceActivity.class.getName(), rate.getComponent().getClassName());
		// When the class ends, the classroom finishes and starts ClientVoiceActivity with isPlay
		// set to true.
		assertTrue(rate.getBooleanExtra("isPlay", false));
	}
}

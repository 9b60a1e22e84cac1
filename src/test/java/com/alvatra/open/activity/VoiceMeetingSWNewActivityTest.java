/*
 * Exercises the voice meeting screen for meeting 2001 as host, guest and listener, against the
 * StandIn HTTP backend and a Room opened at a websocket address. Each test calls enter(), which
 * signs in, starts the activity with the extras VoiceClassIntroActivity would send, and waits for
 * the first seat to load. tearDown then ends the activity, lets the last request settle and closes
 * the room. Actions by other users are made as direct backend posts carrying their token. Their
 * effects are awaited on screen with waitUntil or tick, and on the room's traffic with waitHeard.
 */
package com.alvatra.open.activity;

import static com.zenratro.expert.StandIn.post;
import static com.zenratro.expert.activity.VoiceRecordExpertActivityTest.text;
import static com.zenratro.expert.activity.VoiceRecordExpertActivityTest.tick;
import static com.zenratro.expert.activity.VoiceRecordExpertActivityTest.token;
import static com.zenratro.expert.activity.VoiceRecordExpertActivityTest.waitHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alvatra.open.adapter.UploadImageAdapter;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.VoiceRecordExpertActivityTest.Room;
import com.zenratro.expert.adapter.MeetingGroupAdapter;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.killer.whale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoiceMeetingSWNewActivityTest {

	/**
	 * Created fresh for each test and closed in tearDown after the activity is gone.
	 */
	private Room room;

	/**
	 * Set only by enter(); tearDown uses it unguarded, so every test must call enter() first.
	 */
	private ActivityController<VoiceMeetingSWNewActivity> controller;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		room = new Room("ws://ws.example/meeting/2001");
	}

	@After
	public void tearDown() throws Exception {
		// Ends the activity's lifecycle before the room below is closed.
		controller.pause().stop().destroy();
		StandIn.settle(300); // the last poll answered, so the next room polls again
		room.closeBlocking();
	}

	/** The user enters meeting 2001 as VoiceClassIntroActivity sends him (vid, mDetail). */
	VoiceMeetingSWNewActivity enter(String mobile, String password) throws Exception {
		// Signs in before the activity is built, so the screen is created as this user; the tests
		// choose host, guest or listener by account.
		StandIn.login(RuntimeEnvironment.getApplication(), mobile, password);
		VideoClassRoom detail = new VideoClassRoom();
		detail.title = "祖辈带娃的得与失";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceMeetingSWNewActivity.class).putExtra("vid", "2001")
				.putExtra("mDetail", detail);
		// setup() runs create, start, resume and the first layout, so the room can begin loading
		// at once.
		controller = Robolectric.buildActivity(VoiceMeetingSWNewActivity.class, intent).setup();
		final VoiceMeetingSWNewActivity a = controller.get();
		// member() answers null while the member list has no adapter, so this waits until the
		// first seat exists.
		StandIn.waitUntil(() -> member(a, 0) != null);
		return a;
	}

	/** The speaker shown at that place of the room, null before the room is known. */
	static MeetingExpert member(VoiceMeetingSWNewActivity a, int position) {
		MeetingGroupAdapter adapter = (MeetingGroupAdapter) ((RecyclerView) a.findViewById(R.id.rv_members)).getAdapter();
		// Null only while the RecyclerView has no adapter; once it has one, the lookup goes
		// straight to the adapter's data.
		return adapter == null ? null : adapter.getData().get(position);
	}

	static String micHolder() throws Exception {
		// Asks the backend who holds the microphone in meeting 2001 and returns the uid under
		// data.
		return JSONObject.parseObject(StandIn.post("http://api.example/meeting/get_microphone", "mid=2001")).getJSONObject("data").getString("uid");
	}

	@Test
	public void theHostJoinsTheChannelAndGivesTheMicToAGuestWhoAsked() throws Exception {
		final VoiceMeetingSWNewActivity a = enter("13800000002", "123456");
		assertEquals("祖辈带娃的得与失", text(a, R.id.mTVtitle));
		assertEquals("王静", member(a, 0).name);
		StandIn.waitUntil(() -> "1".equals(member(a, 0).online)); // joined the voice channel
		a.onUserJoined(10001, 0); // the voice channel tells: 小雨妈妈 came
		// The guest asks for the mic directly on the backend with the guest's own token; the
		// host's screen must then mark seat 1 with isqianmai "1".
		post("https://api.example/meeting/mic/rush/2001", "speaker=10001", token("13800000001", "123456"));
		StandIn.waitUntil(() -> "1".equals(member(a, 1).isqianmai));

		final RecyclerView members = (RecyclerView) a.findViewById(R.id.rv_members);
		// The seat icon is pressed with a bare ACTION_DOWN (see touch()), which gives the mic to
		// that seat.
		touch(members.getChildAt(1).findViewById(R.id.mIVMAuthor));
		tick(() -> "1".equals(member(a, 1).isVolume));
		// Checked on the backend as well as on screen: the mic holder must be the guest's uid.
		assertEquals("10001", micHolder());
		assertEquals(View.VISIBLE, members.getChildAt(1).findViewById(R.id.iv_compere).getVisibility());
	}

	@Test
	public void theHostInvitesAGuest() throws Exception {
		final VoiceMeetingSWNewActivity a = enter("13800000002", "123456");
		final RecyclerView members = (RecyclerView) a.findViewById(R.id.rv_members);
		// Four rows are awaited, and the fourth seat is expected to be the invite entry.
		StandIn.waitUntil(() -> members.getChildCount() == 4);
		assertEquals("邀请好友", member(a, 3).name);
		// Touching the invite seat starts the search screen for a result.
		touch(members.getChildAt(3).findViewById(R.id.mIVMAuthor));

		Intent invite = shadowOf(a).getNextStartedActivityForResult().intent;
		// The search runs as its own activity, built from the recorded intent because Robolectric
		// does not start it.
		final SearchClassActivity search = Robolectric.buildActivity(SearchClassActivity.class, invite).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.mEditTextSearch);
		keyword.setText("豆豆");
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_search_list);
		StandIn.waitUntil(() -> found.getChildCount() == 1);
		found.getChildAt(0).findViewById(R.id.tv_add_user).performClick();
		StandIn.waitUntil(search::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Only the result code is passed back, with no data; the test then waits for the invited
		// user to appear in the fourth seat with role "2".
		shadowOf(a).receiveResult(invite, shadowOf(search).getResultCode(), null);
		StandIn.waitUntil(() -> member(a, 3) != null && "豆豆爸爸".equals(member(a, 3).name));
		assertEquals("2", member(a, 3).role);
	}

	static void touch(View v) {
		// Down time and event time are both now; the point (1, 1) lies inside the view, and the
		// meta state is 0.
		long now = SystemClock.uptimeMillis();
		// Only the down event is sent, with no up, so the press alone must trigger the view's
		// reaction.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void aGuestAsksForTheMicAndSpeaksWhenGivenIt() throws Exception {
		final VoiceMeetingSWNewActivity a = enter("13800000001", "123456");
		// Guests get the ask-to-speak label once the room has loaded, and the click waits for it.
		StandIn.waitUntil(() -> "申请发言".equals(text(a, R.id.tv_mic)));
		a.findViewById(R.id.tv_mic).performClick();
		StandIn.waitUntil(() -> "已申请发言，请等待主持人指定".equals(ShadowToast.getTextOfLatestToast()));
		// The request must also reach the room as an act 8 message naming the guest's uuid.
		waitHeard(room, "\"act\":\"8\"", "\\\"uuid\\\":\\\"10001\\\"");

		// The host grants the mic through the backend; the guest's button must then switch to its
		// speaking label.
		post("https://api.example/meeting/set_microphone", "mid=2001&uid=10001", token("13800000002", "123456"));
		tick(() -> "发言中".equals(text(a, R.id.tv_mic)));
	}

	@Test
	public void theHostPutsAQuestionOnStageAndEndsTheMeeting() throws Exception {
		final VoiceMeetingSWNewActivity a = enter("13800000002", "123456");
		final ListView questions = (ListView) a.findViewById(R.id.lv_questions);
		// A listener's question is posted through the backend with that listener's token, with the
		// content URL-encoded as UTF-8 form data.
		post("https://api.example/meeting/que/send/2001", "content=" + URLEncoder.encode("老人溺爱怎么办？", "UTF-8"), token("13800000004", "654321"));
		StandIn.waitUntil(() -> questions.getCount() == 1);
		// The row view is built straight from the adapter, and clicking its select icon puts the
		// question on stage.
		questions.getAdapter().getView(0, null, questions).findViewById(R.id.iv_select).performClick();
		// Stage changes go out as act 5 with the question text, and tv_text shows the same text.
		waitHeard(room, "\"act\":\"5\"", "老人溺爱怎么办？");
		assertEquals("老人溺爱怎么办？", text(a, R.id.tv_text));

		// tv_start ends the meeting: the activity finishes with result 999 and sends act 1, type
		// 0, body 2 to the room.
		a.findViewById(R.id.tv_start).performClick();
		StandIn.waitUntil(a::isFinishing);
		assertEquals(999, shadowOf(a).getResultCode());
		waitHeard(room, "\"act\":\"1\",\"type\":\"0\",\"body\":\"2\"");
	}

	@Test
	public void theHostUploadsAnImageAndPutsItOnStage() throws Exception {
		final VoiceMeetingSWNewActivity a = enter("13800000002", "123456");
		// Opens the source dialog, whose photo button asks the photo grid for a result.
		a.findViewById(R.id.iv_upsource).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent; // the photo grid answers 10001, datalist
		// A real 40 by 30 PNG, so the upload carries a decodable image.
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answered as the photo grid would answer, with code 10001 and the path list under
		// datalist.
		shadowOf(a).receiveResult(pick, 10001, new Intent().putStringArrayListExtra("datalist", new ArrayList<>(Collections.singletonList(photo.getPath()))));

		final RecyclerView strip = (RecyclerView) a.findViewById(R.id.grid_experts);
		// One strip row whose tv_progress is gone means that upload finished.
		StandIn.waitUntil(() -> strip.getChildCount() == 1 && strip.getChildAt(0).findViewById(R.id.tv_progress).getVisibility() == View.GONE);
		strip.getChildAt(0).performClick();
		// Clicking the row puts the image on stage: act 1, type 2, with the image's upload URL as
		// body.
		waitHeard(room, "\"act\":\"1\",\"type\":\"2\",\"body\":\"http://cdn.example/upload/");
		final ImageView image = (ImageView) a.findViewById(R.id.iv_image);
		// The stage image must stop being default_big_pic once the uploaded picture loads.
		StandIn.waitUntil(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.default_big_pic);
	}

	@Test
	public void aListenerAsksAQuestion() throws Exception {
		final VoiceMeetingSWNewActivity a = enter("13800000004", "654321");
		// Listeners get no mic button at all.
		assertEquals(View.GONE, a.findViewById(R.id.tv_mic).getVisibility());
		final ListView questions = (ListView) a.findViewById(R.id.lv_questions);
		((EditText) a.findViewById(R.id.et_question)).setText("几岁上幼儿园？");
		a.findViewById(R.id.tv_send).performClick();
		// The question is confirmed by toast, added to the list and sent to the room as act 2 with
		// its text.
		StandIn.waitUntil(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.waitUntil(() -> questions.getCount() == 1);
		waitHeard(room, "\"act\":\"2\"", "几岁上幼儿园？");
	}

	@Test
	public void anUploadWhoseRowIsScrolledAwayStillLandsOnItsOwnPhoto() throws Exception {
		final VoiceMeetingSWNewActivity a = enter("13800000002", "123456");
		a.findViewById(R.id.iv_upsource).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<String> photos = new ArrayList<>();
		// Eight photos, so the strip can scroll and reuse its row holders.
		for (int i = 0; i < 8; i++) {
			File photo = File.createTempFile("photo", ".png");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			photos.add(photo.getPath());
		}
		shadowOf(a).receiveResult(pick, 10001, new Intent().putStringArrayListExtra("datalist", photos));
		final RecyclerView strip = (RecyclerView) a.findViewById(R.id.grid_experts);
		// Steps one main-looper task at a time instead of idling, so the first holder is captured
		// before any upload answer is handled.
		while (strip.getChildCount() == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the strip is laid out: the first photos' uploads start, none answered yet
		}
		UploadImageAdapter.ViewHolder row = (UploadImageAdapter.ViewHolder) strip.getChildViewHolder(strip.getChildAt(0));
		// The photo record bound to the first row before any scrolling.
		SourceExpert first = row.mSourceExpert;
		while (strip.canScrollHorizontally(1)) {
			strip.scrollBy(50, 0); // before any answer: the first row's holder is reused for a later photo
		}
		// After scrolling, the same holder object is bound to a different record.
		SourceExpert later = row.mSourceExpert;
		assertNotSame(first, later);

		final String host = token("13800000002", "123456");
		// Waits until the backend lists eight sources for the meeting, so every upload has been
		// received.
		StandIn.waitUntil(() -> JSONObject.parseObject(post("https://api.example/meeting/2001/source", "", host)).getJSONObject("data").getJSONArray("source").size() == 8);
		StandIn.settle(500); // the app hears the last answers
		// The first photo's record still got its own answer (type "3") although its holder now
		// shows another photo, and the two records keep different URLs.
		assertEquals("3", first.type);
		assertNotEquals(first.url, later.url);
	}
}

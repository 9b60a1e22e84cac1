/*
 * Robolectric tests of the teacher's live classroom, plus helpers that other tests reuse. setUp
 * connects a Room websocket client to class 1001's room before any activity exists, and the client
 * keeps every message it receives. enter logs in the teacher and waits until the activity's
 * mSourceServer field is set. startClass also presses record and waits for the online badge. Tests
 * then drive the screen and check what the room hears, what Icecast's status reports for the
 * stream, or what the server's class detail says. tearDown ends the activity with leave and then
 * closes the socket.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.killer.whale.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordExpertActivityTest {

	/**
	 * Connected before the classroom opens, so no message the classroom sends is missed.
	 */
	private Room room;

	/**
	 * Set only by tests that open the classroom; it stays null when a test fails before entering,
	 * and leave accepts that.
	 */
	private ActivityController<VoiceRecordExpertActivity> host;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		// The constructor blocks until the socket connects and fails the test if it cannot.
		room = new Room("ws://tddev.voiceclass.example/voice/1001");
	}

	@After
	public void tearDown() throws Exception {
		leave(host);
		room.closeBlocking();
	}

	/** The teacher (13800000002) enters his class as VoiceClassIntroActivity opens it (vid), and it is loaded. */
	public static ActivityController<VoiceRecordExpertActivity> enter(String vid) throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000002", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecordExpertActivity.class).putExtra("vid", vid);
		ActivityController<VoiceRecordExpertActivity> controller = Robolectric.buildActivity(VoiceRecordExpertActivity.class, intent).setup();
		final VoiceRecordExpertActivity a = controller.get();
		// the class's source is in (the room's own count may come first over the websocket)
		StandIn.waitUntil(() -> ReflectionHelpers.getField(a, "mSourceServer") != null);
		return controller;
	}

	/** The teacher leaves the classroom (its stream and room end with it). */
	public static void leave(ActivityController<VoiceRecordExpertActivity> controller) {
		// finish comes before the lifecycle is walked down, so the activity's pause, stop and
		// destroy callbacks already see isFinishing as true.
		if (controller != null) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}

	/** The teacher enters class 1001 and goes live. */
	VoiceRecordExpertActivity startClass() throws Exception {
		host = enter("1001");
		final VoiceRecordExpertActivity a = host.get();
		// The online badge becoming visible is the sign that the class went live after the record
		// tap.
		a.findViewById(R.id.iv_start_record).performClick();
		StandIn.waitUntil(() -> a.findViewById(R.id.tv_isonline).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void startsAndEndsTheLiveClass() throws Exception {
		final VoiceRecordExpertActivity a = startClass();
		// The stream must be listed by Icecast, the room must hear act 1 type 0 body 1, and the
		// clock must leave its zero value.
		StandIn.waitUntil(() -> icecastStatus().contains("/voice1001.mp3"));
		waitHeard(room, "\"act\":\"1\",\"type\":\"0\",\"body\":\"1\"");
		// tick rather than waitUntil, because the time text only moves when the main looper's
		// clock is advanced.
		tick(() -> !"00:00:00".equals(text(a, R.id.tv_time)));

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // Back while live asks first
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back alone must not close a live class; confirming in the dialog through mBtnPhoto does.
		assertFalse(a.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		StandIn.waitUntil(a::isFinishing);
		// Ending must return result 999, send body 2 where going live sent body 1, and leave state
		// 2 in the server's detail.
		assertEquals(999, shadowOf(a).getResultCode());
		waitHeard(room, "\"act\":\"1\",\"type\":\"0\",\"body\":\"2\"");
		assertEquals("2", JSONObject.parseObject(StandIn.post("http://api.example/voice/1001/detail", "")).getJSONObject("data")
				.getJSONObject("detail").getString("state"));
	}

	@Test
	public void aListenersQuestionArrivesAndIsPutOnStage() throws Exception {
		final VoiceRecordExpertActivity a = startClass();
		final ListView questions = (ListView) a.findViewById(R.id.lv_questions);
		// The question is posted with the listener account's token, separately from the app's
		// login, and must reach the teacher's list.
		StandIn.post("https://api.example/voice/que/send/1001", "content=" + URLEncoder.encode("宝宝几点睡？", "UTF-8"), token("13800000001", "123456"));
		StandIn.waitUntil(() -> questions.getCount() == 1);
		assertEquals("1", text(a, R.id.iv_xiaoxi));

		View row = questions.getAdapter().getView(0, null, questions);
		// Selecting the row must put its text in tv_text and send an act 5 message that carries
		// the same text.
		row.findViewById(R.id.iv_select).performClick();
		StandIn.waitUntil(() -> a.findViewById(R.id.tv_text).getVisibility() == View.VISIBLE);
		assertEquals("宝宝几点睡？", text(a, R.id.tv_text));
		waitHeard(room, "\"act\":\"5\"", "宝宝几点睡？");
	}

	@Test
	public void showsAnImageOfTheCoursewareToTheRoom() throws Exception {
		final VoiceRecordExpertActivity a = startClass();
		final RecyclerView strip = (RecyclerView) a.findViewById(R.id.grid_experts);
		// Waits for the adapter, both items and both laid-out children, because getChildAt below
		// needs attached views.
		StandIn.waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2 && strip.getChildCount() == 2);
		strip.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_image).getVisibility());
		// The first item must show the image and send act 1 type 2 with that file's address as the
		// body.
		waitHeard(room, "\"act\":\"1\",\"type\":\"2\",\"body\":\"http://cdn.example/upload/v1001_0\"");
	}

	@Test
	public void playsAVideoOfTheCoursewareAndSignalsItsEnd() throws Exception {
		// Registered before entering so the shadow player knows this address, with a duration of
		// 5000 ms and no preparation delay, when the activity prepares it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/upload/v1001_1.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final VoiceRecordExpertActivity a = startClass();
		final RecyclerView strip = (RecyclerView) a.findViewById(R.id.grid_experts);
		StandIn.waitUntil(() -> strip.getChildCount() == 2);
		strip.getChildAt(1).performClick();
		((DSVideoView) a.findViewById(R.id.sf_play)).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240); // the screen's surface
		// With a surface available, the play tap must start the video, and the room must hear act
		// 7 naming the file while endtime is still 0.
		a.findViewById(R.id.iv_start_play).performClick();
		waitHeard(room, "\"act\":\"7\"", "v1001_1.mp4", "endtime\\\":\\\"0\\\"");
		tick(() -> { // the end goes to the listeners with the stream (its title): stime 0, endtime when it ended
			// The clock is ticked until the 5000 ms clip ends; the title Icecast holds for the
			// stream must then keep stime 0 and carry a non-zero endtime.
			JSONObject body = JSONObject.parseObject(streamTitle("/voice1001.mp3").getString("body"));
			return body != null && "0".equals(body.getString("stime")) && !"0".equals(body.getString("endtime"));
		});
	}

	@Test
	public void sharesTheClassToWeChat() throws Exception {
		host = enter("1001");
		// Only entering is needed here; the class does not have to be live to share it.
		host.get().findViewById(R.id.iv_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.mLinearLayoutWeixinfri).performClick();
		assertFalse(share.isShowing()); // sent to WeChat with the class's shareSign
	}

	@Test
	public void aGiftInTheRoomReachesTheTeacher() throws Exception {
		final VoiceRecordExpertActivity a = startClass();
		final ListView gifts = (ListView) a.findViewById(R.id.lv_gifts);
		// Sent from the test's room client as a listener's act 6 message whose body is JSON
		// escaped inside a string; the teacher's gift list must gain one row and its badge must
		// read 1.
		room.send("{\"vid\":\"1001\",\"uid\":\"10001\",\"act\":\"6\",\"type\":\"0\",\"body\":\"{\\\"name\\\":\\\"小雨妈妈\\\",\\\"lid\\\":\\\"1000\\\","
				+ "\\\"lname\\\":\\\"桉树叶\\\",\\\"lnum\\\":\\\"2\\\",\\\"lurl\\\":\\\"http://cdn.example/img/leaf1000.png\\\"}\"}");
		StandIn.waitUntil(() -> gifts.getCount() == 1);
		assertEquals("1", text(a, R.id.iv_gifts_num));
	}

	/** A gift of a leaf not yet downloaded falls with the leaf's picture; a second one while it falls adds its leaves. */
	@Test
	public void theLeavesOfTwoGiftsFallWithTheirPicture() throws Exception {
		final VoiceRecordExpertActivity a = startClass();
		// Reads the falling view's private mFlakes list by reflection; the list is live, so the
		// size checks below see it grow.
		final List<?> leaves = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "flakeView"), "mFlakes");
		String gift = "{\"vid\":\"1001\",\"uid\":\"10001\",\"act\":\"6\",\"type\":\"0\",\"body\":\"{\\\"name\\\":\\\"小雨妈妈\\\",\\\"lid\\\":\\\"1001\\\","
				+ "\\\"lname\\\":\\\"月桂叶\\\",\\\"lnum\\\":\\\"2\\\",\\\"lurl\\\":\\\"http://cdn.example/img/leaf1001.png\\\"}\"}";
		room.send(gift); // not cached yet: downloaded, then it falls
		// The first gift must yield 15 items; the second, sent while those still fall, must bring
		// the total to 30.
		StandIn.waitUntil(() -> leaves.size() == 15);
		Bitmap leaf = ReflectionHelpers.getField(leaves.get(0), "bitmap");
		assertEquals(0xFF9E9E9E, leaf.getPixel(leaf.getWidth() / 2, leaf.getHeight() / 2)); // stubs/placeholder.png
		room.send(gift); // while the first still falls
		StandIn.waitUntil(() -> leaves.size() == 30);
	}

	@Test
	public void aClassNotYetDueCannotStart() throws Exception {
		// Class 1002 is entered the same way, but its start must be refused with the toast and the
		// online badge must stay GONE.
		host = enter("1002");
		final VoiceRecordExpertActivity a = host.get();
		a.findViewById(R.id.iv_start_record).performClick();
		StandIn.waitUntil(() -> "课程还没有开始哦，请耐心等待！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.tv_isonline).getVisibility());
	}

	public static String text(Activity a, int id) {
		// The cast requires the id to name a TextView or a subclass; an id missing from the layout
		// gives a NullPointerException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Like StandIn.waitUntil, but lets the screen's clock run (its timers). */
	public static void tick(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s of wall time. Each round advances the main looper's clock by 200 ms
		// and then sleeps 20 ms so other threads can post. For example, 25 rounds move the
		// screen's clock 5 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	public static void waitHeard(final Room room, final String... parts) throws Exception {
		// Passes only when one received message contains every part; parts spread over several
		// messages do not count.
		StandIn.waitUntil(() -> room.heard(parts));
	}

	/** A listener's end of a class's or meeting's websocket room (stubs/server Rooms): keeps what the room says. */
	public static class Room extends WebSocketClient {
		/**
		 * Copy-on-write because onMessage adds from the socket's thread while heard() iterates on
		 * the test thread.
		 */
		final List<String> heard = new CopyOnWriteArrayList<String>();

		public Room(String url) throws Exception {
			super(new URI(url));
			assertTrue(connectBlocking());
		}

		/** Whether one message held all the parts. */
		public boolean heard(String... parts) {
			for (String m : heard) {
				boolean all = true;
				for (String part : parts) {
					// Every part is checked without breaking early; with no parts, any stored
					// message matches, and an empty history never does.
					all &= m.contains(part);
				}
				if (all) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Open, close and error are ignored; only incoming messages are recorded.
		 */
		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onMessage(String message) {
			heard.add(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception e) {
		}
	}

	/** Icecast's list of the streams it is receiving. */
	public static String icecastStatus() throws Exception {
		return StandIn.read((HttpURLConnection) new URL("http://stream.voiceclass.example:8000/status-json.xsl").openConnection());
	}

	/** The title of a stream Icecast is receiving (the last message the teacher sent with it), as JSON. */
	static JSONObject streamTitle(String mount) throws Exception {
		// Icecast reports icestats.source as a single object for one stream and as an array for
		// several, so both shapes are walked.
		Object sources = JSONObject.parseObject(icecastStatus()).getJSONObject("icestats").get("source");
		if (sources == null) { // no stream is coming in (yet)
			return new JSONObject();
		}
		for (Object o : sources instanceof JSONArray ? (JSONArray) sources : new JSONArray(java.util.Collections.singletonList(sources))) {
			JSONObject source = (JSONObject) o;
			// Matches the mount by the end of listenurl and skips sources without a title; the
			// title text is itself parsed as JSON.
			if (source.getString("listenurl").endsWith(mount) && source.containsKey("title")) {
				return JSONObject.parseObject(source.getString("title"));
			}
		}
		// An unknown mount or missing title gives an empty object, so callers' getString returns
		// null instead of throwing.
		return new JSONObject();
	}

	/** The session token of a user, without storing him as the app's user. */
	public static String token(String mobile, String password) throws Exception {
		// Posts the mobile and password unencoded as a form body and takes data.user.sesstoken
		// from the reply.
		return JSONObject.parseObject(StandIn.post("https://api.example/user/login", "mobile=" + mobile + "&password=" + password))
				.getJSONObject("data").getJSONObject("user").getString("sesstoken");
	}
}

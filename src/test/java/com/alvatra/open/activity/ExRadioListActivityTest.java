/*
 * Robolectric tests for an expert's radio episode list and the player it opens, run after
 * StandIn.reset and a login whose token is kept for reading the store. setUp binds a real
 * PlayVoiceService instance and registers three tracks. Playing, skipping, auto-advance,
 * long-press and seeking can then be checked through service.isPlaying and DSPlayAudioManager's
 * static fields. Rows 1 and 2 are expected to play ids 9002 and 9001.
 */
package com.alvatra.open.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvatra.open.manager.DSPlayAudioManager;
import com.alvatra.open.service.PlayVoiceService;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExRadioListActivityTest {

	/**
	 * Each episode's file is URL + id + ".mp3", which is what DSPlayAudioManager.plyNowUrl is
	 * checked against.
	 */
	private static final String URL = "http://cdn.example/radio/";
	private Application app;
	private String token;
	private PlayVoiceService service;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		// The session token is reused by deletingAnEpisodeReachesTheStore to read the list back.
		token = StandIn.login(app, "13800000002", "123456").sesstoken;
		// What Android's service manager does: binding PlayVoiceService hands over its binder.
		service = Robolectric.setupService(PlayVoiceService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayVoiceService.class), service.onBind(null));
		// The episodes' audio as the media player finds it: 3 s each.
		for (int id = 9001; id <= 9003; id++) {
			// The 0 is the preparation delay, so prepare completes as soon as the looper runs.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
	}

	/** The radio list as the home's first cell opens it (the expert has a radio), once loaded. */
	private ExRadioListActivity radioList() throws Exception {
		// The list is reached through the home screen's first cell, so it receives the intent the
		// home screen builds.
		ExRadioListActivity list = Screens.start(ExRadioListActivity.class, Screens.openCell(Screens.home(app), 0));
		// Waits for the three episodes this account has.
		Screens.waitForRows(rows(list), 3);
		return list;
	}

	private static RecyclerView rows(ExRadioListActivity list) {
		return (RecyclerView) list.findViewById(R.id.rv_list);
	}

	private static View row(ExRadioListActivity list, int position) {
		return Screens.row(rows(list), position);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void listsTheRadiosEpisodesNewestFirst() throws Exception {
		ExRadioListActivity list = radioList();
		assertEquals("王静的育儿电台", Screens.text(list, R.id.mTVtitle));
		assertEquals("睡前十分钟聊聊今天", title(row(list, 0)));
		assertEquals("入园第一周", title(row(list, 1)));
		assertEquals("哭闹不止时先做这三件事", title(row(list, 2)));
	}

	@Test
	public void playerPlaysNextAndPreviousThroughTheManager() throws Exception {
		ExRadioListActivity list = radioList();
		row(list, 0).performClick();
		// The list only requests the player. Robolectric records the intent, and the test builds
		// the player from it.
		Intent toPlayer = shadowOf(list).getNextStartedActivity();
		AudioPlayingActivity player = Robolectric.buildActivity(AudioPlayingActivity.class, toPlayer).setup().get();
		// Idling runs the binding callback and playback start that were posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("睡前十分钟聊聊今天", Screens.text(player, R.id.mTVtitle));
		assertTrue(service.isPlaying());

		player.findViewById(R.id.audioNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("入园第一周", Screens.text(player, R.id.mTVtitle));
		assertEquals(URL + "9002.mp3", DSPlayAudioManager.plyNowUrl);
		assertTrue(service.isPlaying());

		// Two presses from the second episode are expected to land on the third row's title and
		// the 9001 audio.
		player.findViewById(R.id.audioLast).performClick();
		player.findViewById(R.id.audioLast).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("哭闹不止时先做这三件事", Screens.text(player, R.id.mTVtitle));
		assertEquals(URL + "9001.mp3", DSPlayAudioManager.plyNowUrl);
		assertTrue(service.isPlaying());
	}

	@Test
	public void aFinishedEpisodeGoesOnToTheNextInTheList() throws Exception {
		ExRadioListActivity list = radioList();
		row(list, 1).findViewById(R.id.rpb_round).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(URL + "9002.mp3", DSPlayAudioManager.plyNowUrl);
		// 3200 ms passes the 3000 ms track by 200 ms, so completion fires. The manager is then
		// expected at position 2, the next row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		assertEquals(2, DSPlayAudioManager.currentPostion);
		assertEquals(URL + "9001.mp3", DSPlayAudioManager.plyNowUrl);
		assertTrue(service.isPlaying());
	}

	@Test
	public void pressingARowLongOffersDeletingItWithoutOpeningThePlayer() throws Exception {
		ExRadioListActivity list = radioList();
		View row = row(list, 1);
		long down = SystemClock.uptimeMillis();
		// Down and up are sent by hand, with the looper idled past the long-press timeout plus 100
		// ms in between, so the long-press callback runs before the release.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// getNextStartedActivity removes what it returns, so null means no activity was started by
		// the long press or the release.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(service.isPlaying());
	}

	@Test
	public void draggingTheSeekBarBeforeThePlayerIsBoundDoesNotCrash() throws Exception {
		ExRadioListActivity list = radioList();
		row(list, 0).performClick();
		Intent toPlayer = shadowOf(list).getNextStartedActivity();
		// the player screen's own binding has not been answered yet
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayVoiceService.class));
		AudioPlayingActivity player = Robolectric.buildActivity(AudioPlayingActivity.class, toPlayer).setup().get();
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar);
		long down = SystemClock.uptimeMillis();
		// A tap at the bar's middle sets its progress. The time label is then expected to show
		// that value formatted by secToTime.
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		assertTrue(bar.getProgress() > 0);
		assertEquals(AudioPlayingActivity.secToTime(bar.getProgress()), Screens.text(player, R.id.audioCurrentTime));
	}

	@Test
	public void deletingAnEpisodeReachesTheStore() throws Exception {
		final ExRadioListActivity list = radioList();
		row(list, 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		// Polls until the list shrinks to two rows. The former third row then sits at position 1.
		StandIn.waitUntil(() -> Screens.size(rows(list)) == 2);
		assertEquals("哭闹不止时先做这三件事", title(row(list, 1)));
		// Reads the list back from the store with the saved token, so the test covers the
		// server-side deletion and not just the row leaving the screen.
		assertEquals(2, JSONObject.parseObject(StandIn.post("https://api-dev.radioapp.example/agree/radio/expert", "page=1", token))
				.getJSONObject("data").getJSONArray("radio_list").size());
	}
}

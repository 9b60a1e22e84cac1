/*
 * Checks Recorder against a streaming server, read through icecastStatus from
 * VoiceRecordExpertActivityTest. A start with good credentials must return 0 and publish the
 * mount, updateTitle must show up as that mount's title, and stop must lead to messages 1, 2 and 3
 * on the Handler. A refused password or an unreachable port must return -1 and send no message.
 */
package com.zenratro.expert.record.core;

import static com.zenratro.expert.activity.VoiceRecordExpertActivityTest.icecastStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenratro.expert.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	/**
	 * Each message's what value, in arrival order, as the Handler below records it.
	 */
	private final List<Integer> said = new CopyOnWriteArrayList<Integer>();

	private final Recorder recorder = new Recorder(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			said.add(msg.what);
		}
	});

	@Test
	public void streamsToTheMountAndCarriesTheTitle() throws Exception {
		assertEquals(0, recorder.start("stream.voiceclass.example", 8000, "/voice1005.mp3", "source", "srcpass", 1005, ""));
		StandIn.waitUntil(() -> icecastStatus().contains("/voice1005.mp3"));
		recorder.updateTitle("{\"act\":\"5\"}");
		// The JSON given to updateTitle appears as a title string, with its quotes escaped inside
		// the status JSON.
		StandIn.waitUntil(() -> icecastStatus().contains("\"title\":\"{\\\"act\\\":\\\"5\\\"}\""));
		recorder.stop();
		StandIn.waitUntil(() -> said.contains(3));
		assertTrue(said.contains(1));
		assertTrue(said.contains(2));
	}

	@Test
	public void answersMinusOneWhenTheSourceIsRefusedOrNotReached() throws Exception {
		assertEquals(-1, recorder.start("stream.voiceclass.example", 8000, "/voice1005.mp3", "source", "wrong", 1005, ""));
		assertEquals(-1, recorder.start("stream.voiceclass.example", 8001, "/voice1005.mp3", "source", "srcpass", 1005, ""));
		assertTrue(said.isEmpty());
	}
}

/*
 * Drives ExpertAnswerActivity, the recording screen, through two flows: answering a parent's
 * question from the voice inbox, and recording a radio episode from the radio list. Each test
 * signs in as the expert through StandIn. It walks the screens by clicking views and passing each
 * started intent to Screens.start, then waits for the recorder to finish. It checks the result
 * code and what StandIn's store now holds. Finally it hands that result back to the calling list
 * and waits for the list to show the change.
 */
package com.alvatra.open.activity;

import static com.alvatra.open.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alvatra.open.service.PlayVoiceService;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.utils.PermissionUtils;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ExpertAnswerActivityTest {

	private Application app;
	private String token;

	@Before
	public void setUp() throws Exception {
		// Reset runs before login, so the session token below belongs to the freshly reset state.
		StandIn.reset();
		app = RuntimeEnvironment.getApplication();
		// The token is kept for the direct StandIn.post reads that check the store once the
		// screens are done.
		token = StandIn.login(app, "13800000002", "123456").sesstoken;
		// Set before any screen starts, so the recording screen sees mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's AudioRecord sizes the smallest buffer of 16-bit sound for one channel only, so the screen's
		// microphone check (PermissionUtils, in stereo) is made in mono here.
		PermissionUtils.channelConfig = AudioFormat.CHANNEL_IN_MONO;
	}

	/** Records about a second of sound and sends it. */
	private static void recordAndSend(ExpertAnswerActivity recorder) throws Exception {
		recorder.findViewById(R.id.iv_es_start).performClick();
		// The first tap starts recording and the second stops it. The 1200 wait between them is
		// what lets the stored duration pass the check of at least 1000 below. Send is tapped only
		// after stopping.
		StandIn.settle(1200);
		recorder.findViewById(R.id.iv_es_start).performClick();
		recorder.findViewById(R.id.iv_es_send).performClick();
	}

	/** The size of what the upload host keeps under the url. */
	private static int uploaded(String url) throws Exception {
		// Counts the body's bytes one at a time. An empty upload gives 0, which the caller's check
		// of more than 0 rejects.
		InputStream in = new URL(url).openStream();
		int n = 0;
		while (in.read() >= 0) {
			n++;
		}
		in.close();
		return n;
	}

	@Test
	public void answeringAQuestionWithARecordingReachesTheStore() throws Exception {
		// Opens the voice inbox from home and waits for its 3 rows. The first row is the question
		// answered below.
		final ExVoiceConsutingActivity inbox = ExVoiceConsutingActivityTest.inbox(Screens.home(app), 3);
		final RecyclerView rows = ExVoiceConsutingActivityTest.rows(inbox);
		Screens.row(rows, 0).findViewById(R.id.tv_agree).performClick();
		// The intent is kept so that the result can later be delivered against it.
		Intent toAnswer = shadowOf(inbox).getNextStartedActivity();
		final ExpertAnswerActivity answer = Screens.start(ExpertAnswerActivity.class, toAnswer);
		assertEquals("小雨妈妈", text(answer, R.id.tv_name));
		assertEquals("宝宝晚上总醒", text(answer, R.id.tv_title));
		recordAndSend(answer);
		// Sending completes asynchronously, so the test polls until the screen finishes instead of
		// checking at once.
		StandIn.waitUntil(() -> answer.isFinishing());
		assertEquals(998, shadowOf(answer).getResultCode());

		// Reads the first entry of data.ql on page 1 of the expert's questions. It must be
		// question 11001 in state 1, with a duration and a non-empty uploaded file.
		JSONObject q = JSONObject.parseObject(StandIn.post("https://api.example/voice/question/expert/index", "page=1", token)).getJSONObject("data")
				.getJSONArray("ql").getJSONObject(0);
		assertEquals(11001, q.getIntValue("qid"));
		assertEquals(1, q.getIntValue("state"));
		assertTrue(q.getIntValue("duration") >= 1000);
		assertTrue(uploaded(q.getString("url")) > 0);

		// Delivers the recorder's result to the inbox. The inbox then reloads until the answered
		// row shows its second bottom bar.
		shadowOf(inbox).receiveResult(toAnswer, 998, shadowOf(answer).getResultIntent());
		StandIn.waitUntil(() -> Screens.row(rows, 0).findViewById(R.id.rl_bottom2).getVisibility() == View.VISIBLE);
	}

	@Test
	public void recordingARadioEpisodePublishesIt() throws Exception {
		PlayVoiceService service = Robolectric.setupService(PlayVoiceService.class);
		// Registering the service's binder with the shadow application lets a bind to
		// PlayVoiceService succeed under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayVoiceService.class), service.onBind(null));
		// Home grid cell 0 opens the radio list, which starts with 3 episodes.
		ExRadioListActivity list = Screens.start(ExRadioListActivity.class, Screens.openCell(Screens.home(app), 0));
		final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		Screens.waitForRows(rows, 3);
		list.findViewById(R.id.rl_radio_record).performClick();
		Intent toRecord = shadowOf(list).getNextStartedActivity();
		final ExpertAnswerActivity recorder = Screens.start(ExpertAnswerActivity.class, toRecord);
		recordAndSend(recorder);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mEditTitle)).setText("新的一期");
		// After sending, a dialog asks for the episode title. It is filled in there before
		// publishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pub).performClick();
		StandIn.waitUntil(() -> recorder.isFinishing());
		assertEquals(998, shadowOf(recorder).getResultCode());

		// No result intent is passed, so the list acts on the code alone. The new episode comes
		// first, taking the list from 3 rows to 4.
		shadowOf(list).receiveResult(toRecord, 998, null);
		Screens.waitForRows(rows, 4);
		assertEquals("新的一期", text(Screens.row(rows, 0), R.id.tv_title));
	}
}

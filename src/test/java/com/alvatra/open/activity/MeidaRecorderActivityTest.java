package com.alvatra.open.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alvatra.open.view.audioplayer.MovieRecorderView;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.killer.whale.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The meeting and class screens take a recorded video as result 10002, as from VoiceAllVideosActivity. */
@RunWith(RobolectricTestRunner.class)
public class MeidaRecorderActivityTest {

	@Test
	public void aStoppedRecordingIsHandedBackToTheCaller() throws Exception {
		MeidaRecorderActivity a = Robolectric.buildActivity(MeidaRecorderActivity.class).setup().get();
		a.findViewById(R.id.start_btn).performClick();
		// The camera's recorder writes the file; here its bytes are written in its place.
		File video = ((MovieRecorderView) a.findViewById(R.id.moive_rv)).getmVecordFile();
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[2048]);
		}
		a.findViewById(R.id.stop_btn).performClick();
		assertEquals(10002, shadowOf(a).getResultCode());
		VideoLocal recorded = (VideoLocal) shadowOf(a).getResultIntent().getSerializableExtra("VideoLocal");
		assertEquals(video.getAbsolutePath(), recorded.path);
		assertEquals(MeidaRecorderActivity.ID, recorded.id);
	}
}

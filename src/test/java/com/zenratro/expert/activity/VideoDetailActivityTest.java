/*
 * Robolectric test that starts VideoDetailActivity with a Slide whose jumpto carries the class id.
 * It waits for the play button and checks the loaded texts and the hidden buy bar. It then checks
 * that playing swaps the button for the video surface, and that picking a related item opens
 * VoiceClassIntroActivity.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.Slide;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void showsAndPlaysAVideoClass() throws Exception {
		Slide vedio = new Slide();
		// Only jumpto is set; every text asserted below must come from loading the class by this
		// id.
		vedio.jumpto = "3001";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("vedio", vedio);
		final VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
		// The play button turning visible marks the end of loading, which the text checks depend
		// on.
		StandIn.waitUntil(() -> a.findViewById(R.id.iv_start_play).getVisibility() == View.VISIBLE);
		assertEquals("婴儿抚触手法", ClientActivityTest.text(a, R.id.tv_title));
		assertEquals("主讲人：陈老师 视频课堂", ClientActivityTest.text(a, R.id.tv_author));
		assertEquals("跟着做的抚触。", ClientActivityTest.text(a, R.id.tv_intro));
		assertEquals(View.GONE, a.findViewById(R.id.ll_buy).getVisibility());

		a.findViewById(R.id.iv_start_play).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.sf_play).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_start_play).getVisibility());

		GridView about = (GridView) a.findViewById(R.id.gv_about);
		assertEquals(2, about.getCount());
		// The item at position 1 must open the intro with mVoiceType 1, which differs from the 0
		// that getIntExtra would default to.
		about.performItemClick(about.getAdapter().getView(1, null, about), 1, 1);
		Intent meeting = shadowOf(a).getNextStartedActivity();
		assertEquals(VoiceClassIntroActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals(1, meeting.getIntExtra("mVoiceType", 0));
	}
}

/*
 * Checks AppConstant.getUrl: an id and a path join under the voice base, and an optional third
 * argument picks the base, 0 for voice and 1 for meeting.
 */
package com.zenratro.expert.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConstantTest {

	@Test
	public void classUrlsAreVoiceOrMeetingPathsOfTheId() {
		assertEquals("http://api.example/voice/1001/detail2", AppConstant.getUrl("1001", "/detail2"));
		assertEquals("http://api.example/voice/1001/evaluate", AppConstant.getUrl("1001", "/evaluate", 0));
		assertEquals("http://api.example/meeting/2001/evaluate", AppConstant.getUrl("2001", "/evaluate", 1));
	}
}

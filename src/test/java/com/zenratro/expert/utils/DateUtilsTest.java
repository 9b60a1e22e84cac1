/*
 * Checks DateUtils: seconds become hh:mm:ss, secToMinute lets minutes pass 59 (3725 gives 62:05),
 * and formattime reads milliseconds text, giving 00:00 for non-numbers.
 */
package com.zenratro.expert.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void secondsAndMillisecondsBecomeClockTimes() {
		assertEquals("01:01:05", DateUtils.secToTime(3665));
		assertEquals("00:00:00", DateUtils.secToTime(0));
		assertEquals("62:05", DateUtils.secToMinute(3725));
		assertEquals("01:00", DateUtils.formattime("60000"));
		assertEquals("00:00", DateUtils.formattime("abc"));
	}
}

/*
 * Formats durations as zero-padded clock strings; formattime converts milliseconds to seconds and
 * then uses secToMinute.
 */
package com.zenratro.expert.utils;

/**
 * 时长的显示
 */
public class DateUtils {

	/** 秒 → "00:00:00"；非正数或超过 99 小时为 "00:00:00" */
	public static String secToTime(int time) {
		// For example 3725 gives 01:02:05, while 360000 seconds is 100 hours and is shown as
		// zeros.
		if (time <= 0 || time / 3600 > 99) {
			return "00:00:00";
		}
		return two(time / 3600) + ":" + two(time / 60 % 60) + ":" + two(time % 60);
	}

	/** 秒 → "分:秒"，如 65 → "01:05"，3725 → "62:05" */
	public static String secToMinute(int time) {
		if (time <= 0) {
			return "00:00";
		}
		return two(time / 60) + ":" + two(time % 60);
	}

	/** 毫秒数的字符串（如上传时的 duration "60000"）→ "分:秒" */
	public static String formattime(String millis) {
		long ms = 0;
		try {
			// Null, blank or non-numeric input is caught here and shown as 00:00.
			ms = Long.parseLong(millis.trim());
		} catch (Exception e) {
			ms = 0;
		}
		return secToMinute((int) (ms / 1000));
	}

	private static String two(int i) {
		// Pads only single digits; values of 100 or more are printed in full.
		return i < 10 ? "0" + i : String.valueOf(i);
	}
}

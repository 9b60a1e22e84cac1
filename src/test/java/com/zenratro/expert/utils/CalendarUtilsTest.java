/*
 * Checks CalendarUtils on birthdays that ago builds relative to today: getMonths counts whole
 * months elapsed and getAge turns them into text, while a future, invalid or null birthday gives
 * -1 or empty text.
 */
package com.zenratro.expert.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class CalendarUtilsTest {

	/** The date the given number of months and days before today, as AddBabyDialog writes it ("y-M-d"). */
	private static String ago(int months, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -months);
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(c.getTime());
	}

	@Test
	public void birthdaysGiveFullMonthsAndAnAge() {
		assertEquals(0, CalendarUtils.getMonths(ago(0, 0)));
		assertEquals("未满月", CalendarUtils.getAge(ago(0, 0)));
		// Five months and one day back still count as 5 whole months; the extra day does not reach
		// a sixth.
		assertEquals(5, CalendarUtils.getMonths(ago(5, 1)));
		assertEquals("5个月", CalendarUtils.getAge(ago(5, 1)));
		assertEquals("2岁", CalendarUtils.getAge(ago(24, 0)));
		// 15 months split into 1 year and 3 months; at 24 months the month part is left out.
		assertEquals("1岁3个月", CalendarUtils.getAge(ago(15, 0)));
	}

	@Test
	public void aFutureOrUnreadableBirthdayIsRefused() {
		assertEquals(-1, CalendarUtils.getMonths(ago(-1, 0)));
		assertEquals(-1, CalendarUtils.getMonths("2020-13-40"));
		assertEquals("", CalendarUtils.getAge(null));
	}
}

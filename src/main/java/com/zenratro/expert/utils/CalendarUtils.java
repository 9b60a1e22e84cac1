/*
 * Parses birthdays with a strict year-month-day pattern and turns them into whole completed months
 * and a Chinese age label. getAge builds on getMonths, which builds on parse.
 */
package com.zenratro.expert.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 宝宝生日（"年-月-日"，如 "2015-3-8" 或 "2015-03-08"）与月龄
 */
public class CalendarUtils {

	/** 从生日到今天满了几个月；生日在今天之后为负数，日期读不出时为 -1 */
	public static int getMonths(String birthday) {
		Calendar birth = parse(birthday);
		if (birth == null) {
			return -1;
		}
		Calendar now = Calendar.getInstance();
		// A birthday after the current moment also gives -1, so getAge shows "" for it.
		if (birth.after(now)) {
			return -1;
		}
		int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
				+ now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		// A month counts only once its day is reached: born on day 8 and counted on day 7 two
		// calendar months later gives 2 - 1 = 1.
		if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		return months;
	}

	/** 月龄的说法：如 "未满月"、"5个月"、"2岁"、"1岁3个月"；日期不对时为 "" */
	public static String getAge(String birthday) {
		int months = getMonths(birthday);
		if (months < 0) {
			return "";
		}
		if (months == 0) {
			return "未满月";
		}
		// For example 15 months gives years 1 and rest 3, shown as 1岁3个月.
		int years = months / 12;
		int rest = months % 12;
		if (years == 0) {
			return rest + "个月";
		}
		return rest == 0 ? years + "岁" : years + "岁" + rest + "个月";
	}

	private static Calendar parse(String date) {
		if (StringUtils.isNullOrEmpty(date)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
		// Strict parsing rejects impossible values such as month 13 instead of rolling them over
		// into the next year.
		format.setLenient(false);
		try {
			Date d = format.parse(date.trim());
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c;
		} catch (ParseException e) {
			return null;
		}
	}
}

/*
 * Helpers that turn second timestamps into "yyyy/MM/dd" text, derive age and star sign through
 * DateUtils, and map a star name back to its 1-based position in DateUtils.STARS.
 */
package com.yj.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳与日期文字的转换、星座
 */
public class DateTimeUtil {

	/** 秒数时间戳转 "yyyy/MM/dd"（月、日补零）；无效时返回 "" */
	public static String TimeStamp2Date(String seconds) {
		if (!StringUtil.isNumeric(seconds)) {
			return "";
		}
		try {
			// The input is in seconds, so it is scaled to milliseconds for Date. Text that passes
			// isNumeric but is too large for a long returns "".
			long ms = Long.parseLong(seconds) * 1000L;
			return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date(ms));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 毫秒时间戳的生日到今天的周岁 */
	public static int getAgefromBirthday(long birthdayMs) {
		return DateUtils.getAge(DateUtils.getIntYear(birthdayMs),
				DateUtils.getIntMonth(birthdayMs), DateUtils.getIntDay(birthdayMs));
	}

	public static String getFormatString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 用于文件名的紧凑时间 "yyyyMMddHHmmss" */
	public static String getShortFormat(Date date) {
		return getFormatString(date, "yyyyMMddHHmmss");
	}

	/** 月（1..12）日对应的星座名，带“座”，如 "白羊座" */
	public static String initStar(int month, int day) {
		return DateUtils.getConstellation(month, day) + "座";
	}

	/** 星座名（带不带“座”都可）转为编号 "1".."12"；不认识时返回 "" */
	public static String star2index(Context context, String starName) {
		if (starName == null) {
			return "";
		}
		String name = starName.trim();
		if (name.endsWith("座")) {
			name = name.substring(0, name.length() - 1);
		}
		// The variant spelling "天枰" is accepted as "天秤". For example, "天蝎座" loses its suffix,
		// matches index 7 and returns "8".
		if ("天枰".equals(name)) {
			name = "天秤";
		}
		for (int i = 0; i < DateUtils.STARS.length; i++) {
			if (DateUtils.STARS[i].equals(name)) {
				return String.valueOf(i + 1);
			}
		}
		return "";
	}
}

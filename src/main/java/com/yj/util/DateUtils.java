/*
 * Date helpers that use the default Calendar and time zone. They split millisecond timestamps into
 * year, 1-based month and day, compute whole years of age, and format and parse date text. They
 * also map a month and day to a star-sign number and name in STARS. Parsing accepts either a
 * purely numeric seconds timestamp or a y-m-d or y/m/d string; unparsable input gives null or ""
 * instead of an exception.
 */
package com.yj.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。月份一律从 1 开始。星座编号 1..12 依次为白羊座 .. 双鱼座。
 */
public class DateUtils {

	/** 星座名（不带“座”），按编号 1..12 排列 */
	static final String[] STARS = { "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎",
			"射手", "摩羯", "水瓶", "双鱼" };

	private static Calendar calendar(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c;
	}

	public static int getIntYear(long ms) {
		return calendar(ms).get(Calendar.YEAR);
	}

	/** 1..12 */
	public static int getIntMonth(long ms) {
		return calendar(ms).get(Calendar.MONTH) + 1;
	}

	public static int getIntDay(long ms) {
		return calendar(ms).get(Calendar.DAY_OF_MONTH);
	}

	/** 按今天计算的周岁 */
	public static int getAge(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int m = now.get(Calendar.MONTH) + 1;
		int d = now.get(Calendar.DAY_OF_MONTH);
		// The year difference drops by one while this year's birthday is still ahead. For example,
		// with today on day 14 of month 6 and a birthday on day 15 of month 6, it drops by one. A
		// birth date in the future is clamped to 0.
		if (m < month || (m == month && d < day)) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	/**
	 * date 为 "yyyy/MM/dd" 或 "yyyy-M-d"，返回周岁加 suffix（如 "25岁"）；无法解析时返回 ""
	 */
	public static String getAge(String date, String suffix) {
		int[] ymd = splitDate(date);
		if (ymd == null) {
			return "";
		}
		return getAge(ymd[0], ymd[1], ymd[2]) + (suffix == null ? "" : suffix);
	}

	/** 星座名，不带“座”，如 "白羊" */
	public static String getConstellation(int month, int day) {
		return STARS[starIndex(month, day) - 1];
	}

	/** 编号 "1".."12" 对应的星座名（带“座”），无效编号返回 "" */
	public static String getConstellation(String index) {
		try {
			// A null index throws inside the try and, like non-numeric input, ends in "".
			int i = Integer.parseInt(index.trim());
			if (i >= 1 && i <= 12) {
				return STARS[i - 1] + "座";
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** 月日对应的星座编号 1..12（白羊座为 1） */
	static int starIndex(int month, int day) {
		// 每个月中星座交接的日子；month 月 day 日在交接日之前属于上一个星座
		int[] edge = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		// month 月交接日之后的星座编号：1 月为水瓶(11)，3 月为白羊(1)
		int after = ((month + 9) % 12 + 12) % 12 + 1;
		// Adding 9 to the month and taking it modulo 12 maps January to 11 and March to 1; the
		// extra modulo keeps the edge index within 0..11. Traced: month 3 day 21 reaches edge 21
		// and gives 1 (白羊), while day 20 falls back to 12 (双鱼); month 1 day 19 is below edge 20
		// and gives 10 (摩羯).
		int idx = day >= edge[((month - 1) % 12 + 12) % 12] ? after : (after == 1 ? 12 : after - 1);
		return idx;
	}

	/** 评论等的显示时间 "yyyy-MM-dd HH:mm" */
	public static String getFormatDate(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
	}

	/** 秒数时间戳的年份 "yyyy"；无效时返回 "" */
	public static String getFormatYear(String seconds) {
		Date d = secondsToDate(seconds);
		return d == null ? "" : new SimpleDateFormat("yyyy", Locale.CHINA).format(d);
	}

	/** 秒数时间戳的月日 "MM月dd日"；无效时返回 "" */
	public static String getFormatMonth(String seconds) {
		Date d = secondsToDate(seconds);
		return d == null ? "" : new SimpleDateFormat("MM月dd日", Locale.CHINA).format(d);
	}

	/**
	 * 解析日期：纯数字按秒数时间戳，否则按 "yyyy-M-d" / "yyyy/M/d"；无法解析时返回 null
	 */
	public static Date parseDate(String str) {
		if (StringUtil.isNumeric(str)) {
			return secondsToDate(str);
		}
		int[] ymd = splitDate(str);
		if (ymd == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is local midnight of that day; Calendar
		// months start at 0, hence the minus one.
		c.clear();
		c.set(ymd[0], ymd[1] - 1, ymd[2]);
		return c.getTime();
	}

	/** "yyyy-MM-dd"；null 得到 "" */
	public static String formartDate(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static Date secondsToDate(String seconds) {
		if (!StringUtil.isNumeric(seconds)) {
			return null;
		}
		try {
			return new Date(Long.parseLong(seconds) * 1000L);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "y/m/d" 或 "y-m-d" 拆成三个数，格式不对时返回 null */
	private static int[] splitDate(String date) {
		if (date == null) {
			return null;
		}
		String[] parts = date.trim().split("[-/]");
		if (parts.length < 3) {
			return null;
		}
		try {
			int y = Integer.parseInt(parts[0].trim());
			int m = Integer.parseInt(parts[1].trim());
			// The day part may carry a trailing time after a space, as in "5 08:30", and only the
			// number before the space is kept.
			int d = Integer.parseInt(parts[2].trim().split(" ")[0]);
			// Only the month and day ranges are checked; the year is accepted as parsed.
			if (m < 1 || m > 12 || d < 1 || d > 31) {
				return null;
			}
			return new int[] { y, m, d };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

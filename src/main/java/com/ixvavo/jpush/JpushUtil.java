/*
 * Sets the push alias, the tag set and the daily hours for pushes through JPushInterface. Each
 * call takes the application context from CommonAndroid and does nothing when that context is
 * null.
 */
package com.ixvavo.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.yj.common.CommonAndroid;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 极光推送的别名、标签与接收时段
 */
public class JpushUtil {

	/** 免打扰时允许推送的时段：每天 8 点到 22 点 */
	private static final int DAY_START_HOUR = 8;
	private static final int DAY_END_HOUR = 22;

	/** 别名设为用户 id */
	public static void setJpushAlias(String alias) {
		Context context = CommonAndroid.getAppContext();
		if (context != null) {
			// A null alias is sent as an empty string.
			JPushInterface.setAlias(context, alias == null ? "" : alias);
		}
	}

	/** 标签以逗号分隔，"" 表示清空标签 */
	public static void setJpushTags(String tags) {
		Context context = CommonAndroid.getAppContext();
		if (context == null) {
			return;
		}
		// The LinkedHashSet drops duplicate tags and keeps input order, so " a, ,b,a" becomes {a,
		// b}. Null or blank input passes an empty set.
		Set<String> set = new LinkedHashSet<String>();
		if (tags != null) {
			for (String t : tags.split(",")) {
				if (t.trim().length() > 0) {
					set.add(t.trim());
				}
			}
		}
		JPushInterface.setTags(context, set);
	}

	/** 免打扰：只在白天接收推送 */
	public static void setAllowPushDayTime() {
		setPushTime(DAY_START_HOUR, DAY_END_HOUR);
	}

	/** 全天接收推送 */
	public static void setAllowPushAnyTime() {
		// Hours 0 to 23 are the widest range passed here.
		setPushTime(0, 23);
	}

	private static void setPushTime(int startHour, int endHour) {
		Context context = CommonAndroid.getAppContext();
		if (context == null) {
			return;
		}
		Set<Integer> days = new HashSet<Integer>();
		// Days 0 to 6 are passed, so the hour window applies to all seven days of the week.
		for (int i = 0; i < 7; i++) {
			days.add(i);
		}
		JPushInterface.setPushTime(context, days, startHour, endHour);
	}
}

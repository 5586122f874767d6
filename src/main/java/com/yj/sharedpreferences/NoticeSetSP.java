/*
 * Reads a boolean switch from the "notice_set" preferences file, returning the caller's default
 * when no application context is available or the key was never stored.
 */
package com.yj.sharedpreferences;

import android.content.Context;

import com.yj.common.CommonAndroid;

/**
 * 通知设置：wurao（夜间免打扰）、isvoice（声音）、isvibration（振动）
 */
public class NoticeSetSP {
	public static boolean getBoolean(String key, boolean defValue) {
		Context context = CommonAndroid.getAppContext();
		if (context == null) {
			return defValue;
		}
		return context.getSharedPreferences("notice_set", Context.MODE_PRIVATE).getBoolean(key,
				defValue);
	}
}

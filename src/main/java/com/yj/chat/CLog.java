/*
 * Thin wrappers over android.util.Log. d logs only when show is true, and e logs an exception with
 * its stack trace under a fixed tag.
 */
package com.yj.chat;

import android.util.Log;

/**
 * 聊天模块的日志。
 */
public class CLog {
	private static final String TAG = "CLog";

	public static void d(boolean show, String tag, String msg) {
		if (show) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}

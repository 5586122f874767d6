/*
 * Logs at info level under the given tag, writing "null" for a null message.
 */
package com.yj.util;

import android.util.Log;

public class LogUtils {
	public static void ii(String tag, String msg) {
		Log.i(tag, msg == null ? "null" : msg);
	}
}

// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). There is no analytics
// service here: the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

/** Umeng analytics calls made by the app; all no-ops. */
public class MobclickAgent {

	public static void setCatchUncaughtExceptions(boolean enable) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
	}
}

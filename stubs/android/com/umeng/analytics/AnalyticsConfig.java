// Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig).
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Umeng configuration read by the app. */
public class AnalyticsConfig {

	/** The UMENG_CHANNEL meta-data of the app's manifest, or "" when absent. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
			// no channel
		}
		return "";
	}
}

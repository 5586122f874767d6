/*
 * Checks connectivity. isNetworkConnected relies on CommonAndroid, while isWifiConnected asks
 * ConnectivityManager whether the active network is a connected Wi-Fi network.
 */
package com.yj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yj.common.CommonAndroid;

public class NetworkUtils {
	public static boolean isNetworkConnected(Context context) {
		return CommonAndroid.isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null context, service or active network gives false, and so does a connected mobile
		// network.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

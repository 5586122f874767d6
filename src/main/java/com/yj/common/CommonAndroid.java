/*
 * Static helpers with no shared state; each one returns null, false or nothing on a null input
 * instead of throwing.
 */
package com.yj.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.yj.chat.ChatApplication;
import com.yj.chat.GlobalData;

import java.util.regex.Pattern;

/**
 * Android 通用小工具：软键盘、邮箱格式、网络状态，以及给静态工具类用的应用 Context。
 */
public class CommonAndroid {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 应用 Context：ChatApplication.mContext，其次 GlobalData.sContext，都没有设置时取当前 Application。
	 */
	public static Context getAppContext() {
		if (ChatApplication.mContext != null) {
			return ChatApplication.mContext;
		}
		if (GlobalData.sContext != null) {
			return GlobalData.sContext;
		}
		// The last resort calls ActivityThread.currentApplication by reflection; any failure gives
		// null, so callers must handle a null Context.
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Throwable t) {
			return null;
		}
	}

	/** 收起软键盘 */
	public static void hideKeywordMethod(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return info != null && info.isConnected();
	}
}

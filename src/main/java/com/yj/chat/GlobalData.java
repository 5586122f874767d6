/*
 * Static holder filled once by the static initializer. It takes the screen size from the system
 * display metrics, then calls readVersionName, which also refines that size from the app's own
 * resources when it finds a context. sContext is public and assigned from outside. APP_VERSION
 * stays "" if no context is available when the class first loads.
 */
package com.yj.chat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 全局数据：应用 Context（ChatApplication.init 设置）、屏幕尺寸和版本号。
 */
public class GlobalData {
	public static Context sContext;

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/** 应用的 versionName，在类第一次被使用时读取 */
	public static String APP_VERSION;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		APP_VERSION = readVersionName();
	}

	/**
	 * GlobalData 通常在 ChatApplication.init 里第一次被用到，这时 ChatApplication.mContext 已设置。
	 */
	private static String readVersionName() {
		// Looks for a context in this order: sContext, then ChatApplication.mContext, then the
		// running application found through reflection.
		Context ctx = sContext != null ? sContext : ChatApplication.mContext;
		if (ctx == null) {
			ctx = currentApplication();
		}
		if (ctx == null) {
			return "";
		}
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// A zero width from the app's resources is ignored, so the system value already stored is
		// kept.
		if (dm != null && dm.widthPixels > 0) {
			SCREEN_WIDTH = dm.widthPixels;
			SCREEN_HEIGHT = dm.heightPixels;
		}
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			Log.e("GlobalData", "versionName", e);
			return "";
		}
	}

	private static Context currentApplication() {
		try {
			// Calls ActivityThread.currentApplication through reflection; any failure, including a
			// missing class or method, yields null.
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Throwable t) {
			return null;
		}
	}
}

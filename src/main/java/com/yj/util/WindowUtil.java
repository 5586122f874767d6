/*
 * Reads the screen width and height in pixels from the context's display metrics.
 */
package com.yj.util;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class WindowUtil {
	public static int getPhoneWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getPhoneHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

/*
 * Converts dp and sp to whole pixels using the display's density and its font-scaled density.
 */
package com.yj.util;

import android.content.Context;

/**
 * dp / sp 与像素的换算
 */
public class UnitCaseChangeUtil {
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dpValue * density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scaledDensity + 0.5f);
	}
}

/*
 * Forwards dip-to-pixel conversion unchanged to UnitCaseChangeUtil.dip2px.
 */
package com.yj.util;

import android.content.Context;

public class ConvertUtil {
	public static int dip2px(Context context, float dpValue) {
		return UnitCaseChangeUtil.dip2px(context, dpValue);
	}
}

/*
 * Keeps one boolean per version string in the "above_version" preferences file. The entry is false
 * once addVersion has seen the version and true once the user has ignored it. isAboveVersion
 * reports that no prompt is needed when the version is null, has been ignored, or is not newer
 * than GlobalData.APP_VERSION according to compare.
 */
package com.yj.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.yj.chat.GlobalData;

/**
 * 版本更新提示的记录。服务端告知的每个版本记为“未忽略”（addVersion），用户在更新提示里选择
 * 忽略后记为“已忽略”（aboveVersion）。已忽略的版本、以及不比已安装版本新的版本不再提示。
 */
public class AboveVersion {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("above_version", Context.MODE_PRIVATE);
	}

	/** 记下服务端告知的版本（已有记录时不变） */
	public static void addVersion(Context context, String version) {
		if (version == null) {
			return;
		}
		SharedPreferences sp = prefs(context);
		// An existing entry, including one already marked as ignored, is left unchanged.
		if (!sp.contains(version)) {
			sp.edit().putBoolean(version, false).commit();
		}
	}

	/** 用户忽略此版本 */
	public static void aboveVersion(Context context, String version) {
		if (version == null) {
			return;
		}
		prefs(context).edit().putBoolean(version, true).commit();
	}

	/** 为 true 时不提示更新：此版本已被忽略，或已安装的版本不比它旧 */
	public static boolean isAboveVersion(Context context, String version) {
		if (version == null) {
			return true;
		}
		if (prefs(context).getBoolean(version, false)) {
			return true;
		}
		return compare(GlobalData.APP_VERSION, version) >= 0;
	}

	/** 按数字逐段比较版本号，如 "1.10" > "1.9" */
	private static int compare(String a, String b) {
		// Both strings are split on runs of non-digits and compared segment by segment, with
		// missing segments counting as 0. So "1.2" equals "1.2.0", and "1.10" against "1.9"
		// compares 10 with 9 and returns 1.
		String[] pa = (a == null ? "" : a).split("[^0-9]+");
		String[] pb = (b == null ? "" : b).split("[^0-9]+");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long x = i < pa.length ? parse(pa[i]) : 0;
			long y = i < pb.length ? parse(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long parse(String s) {
		try {
			// An empty segment, or digits too long for a long, count as 0.
			return s.length() == 0 ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

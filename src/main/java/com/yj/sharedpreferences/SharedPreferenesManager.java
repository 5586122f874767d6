/*
 * Wraps three private preferences files (the login user as Gson JSON, general values, and config)
 * plus the partner page's daily file, each reached through CommonAndroid's application context.
 * When no context is available, prefs returns null, every reader falls back to an empty result and
 * every writer does nothing. getCurrentLogin decodes the stored user and runs it through
 * fillEmptyStrings, so callers can use its String fields without null checks.
 */
package com.yj.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixvavo.model.UserModel;
import com.yj.common.CommonAndroid;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 登录用户与键值配置的存储（SharedPreferences）。
 * getCurrentLogin() 从不返回 null：未登录时返回各字符串字段都为 "" 的 UserModel。
 */
public class SharedPreferenesManager {

	private static final String PREFS_LOGIN = "yj_login";
	private static final String PREFS_VALUE = "yj_value";
	private static final String PREFS_CONFIG = "yj_config";
	private static final String KEY_USER = "user";

	private static SharedPreferences prefs(String name) {
		Context context = CommonAndroid.getAppContext();
		return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 当前登录用户；未登录时 u_id 为 ""。字段缺失（null）的字符串也返回 "" */
	public static UserModel getCurrentLogin() {
		UserModel user = null;
		SharedPreferences sp = prefs(PREFS_LOGIN);
		String json = sp == null ? null : sp.getString(KEY_USER, null);
		if (json != null) {
			// JSON that is malformed or does not fit UserModel is treated like no stored user,
			// giving a fresh UserModel.
			try {
				user = new Gson().fromJson(json, UserModel.class);
			} catch (Exception e) {
				user = null;
			}
		}
		if (user == null) {
			user = new UserModel();
		}
		fillEmptyStrings(user);
		return user;
	}

	/** 保存登录用户，并把 u_access_id 存为 "accessid" */
	public static void saveLogin(UserModel user) {
		SharedPreferences sp = prefs(PREFS_LOGIN);
		if (sp == null || user == null) {
			return;
		}
		sp.edit().putString(KEY_USER, new Gson().toJson(user)).commit();
		String accessId = user.getU_access_id();
		// The access id is also copied into the value file under "accessid", with a null id stored
		// as the empty string.
		saveVlaueByKey("accessid", accessId == null ? "" : accessId);
	}

	/**
	 * 清掉按天缓存的配置：约伴页当天抽到的卡片（partner 文件里的 date、剩余次数、分享状态、
	 * 匹配提示和卡片内容），换了账号登录后重新抽取。
	 */
	public static void clearEverydayConfig() {
		SharedPreferences sp = prefs("partner");
		if (sp == null) {
			return;
		}
		// Three literal keys are removed along with the PartnerInfo keys, and all removals are
		// applied together in one commit.
		sp.edit().remove(PartnerInfo.DATE).remove(PartnerInfo.MY_ID)
				.remove(PartnerInfo.MY_LEFTTIME).remove(PartnerInfo.IS_SHARED)
				.remove(PartnerInfo.MATCH_DATA).remove(PartnerInfo.U_ID)
				.remove(PartnerInfo.U_NAME).remove(PartnerInfo.U_AGE)
				.remove(PartnerInfo.U_STAR).remove(PartnerInfo.U_CITY)
				.remove(PartnerInfo.FULL_URL).remove("u_avater_path")
				.remove("u_sanguan").remove("u_sanguan_desc").commit();
	}

	/** 取值；从未保存过的键返回 "" */
	public static String getVlaueByKey(String key) {
		SharedPreferences sp = prefs(PREFS_VALUE);
		// The null check also covers the missing-context case, so the method never returns null.
		String value = sp == null ? null : sp.getString(key, "");
		return value == null ? "" : value;
	}

	public static void saveVlaueByKey(String key, String value) {
		SharedPreferences sp = prefs(PREFS_VALUE);
		if (sp != null) {
			sp.edit().putString(key, value).commit();
		}
	}

	/** 取配置；从未保存过的键返回 "" */
	public static String getConfigString(String key) {
		SharedPreferences sp = prefs(PREFS_CONFIG);
		String value = sp == null ? null : sp.getString(key, "");
		return value == null ? "" : value;
	}

	public static void saveConfigString(String key, String value) {
		SharedPreferences sp = prefs(PREFS_CONFIG);
		if (sp != null) {
			sp.edit().putString(key, value).commit();
		}
	}

	private static void fillEmptyStrings(UserModel user) {
		// getDeclaredFields covers only fields declared in UserModel itself. Static String fields
		// are skipped, and a field that cannot be set is left as it was.
		for (Field f : UserModel.class.getDeclaredFields()) {
			if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				f.setAccessible(true);
				if (f.get(user) == null) {
					f.set(user, "");
				}
			} catch (Exception ignored) {
			}
		}
	}
}

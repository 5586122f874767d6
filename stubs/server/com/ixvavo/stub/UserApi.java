package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.s;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The backend stand-in's users: register, log in, view, reset the password, edit the profile. */
class UserApi {

	static final String[] USER_FIELDS = { "u_id", "u_qq", "u_weibo", "u_weixin", "u_name", "u_email", "u_gender",
			"u_mobile", "u_avatar_path", "u_profile_image", "u_avatar_path_qn", "u_profile_image_qn", "u_signature",
			"u_latitude", "u_longitude", "u_location_updated", "u_location_name", "u_partner_uid", "u_partner_type",
			"u_birthday", "u_is_apns_enable", "u_credit", "u_xingzuo", "u_age", "u_city", "u_accesskey", "isguide",
			"u_access_id" };

	static void register(BackendServer b) {
		final Store st = b.store;
		b.route("/api/user/register20", req -> {
			String name = req.str("name").trim(), email = req.str("email").trim(), password = req.str("password");
			if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
				return fail(1, "请填写昵称、邮箱和密码");
			}
			if (byEmail(st, email) != null) {
				return fail(1, "该邮箱已被注册");
			}
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			for (String f : USER_FIELDS) {
				u.put(f, "");
			}
			String uid = st.nextId();
			u.put("u_id", uid);
			u.put("u_name", name);
			u.put("u_email", email);
			u.put("u_gender", req.str("gender").isEmpty() ? "1" : req.str("gender"));
			u.put("u_access_id", UUID.randomUUID().toString().replace("-", ""));
			u.put("u_location_name", "北京市");
			u.put("isguide", "0");
			st.users.put(uid, u);
			st.passwords.put(uid, password);
			ChatAccounts.create(uid, password);
			Map<String, Object> data = new LinkedHashMap<String, Object>(u);
			data.put("isRegiste", "1");
			return ok(data);
		});
		b.route("/api/user/login", req -> {
			Map<String, Object> u = byEmail(st, req.str("email").trim());
			if (u == null || !st.passwords.get(s(u, "u_id")).equals(req.str("password"))) {
				return fail(1, "邮箱或密码错误");
			}
			return ok(u);
		});
		b.route("/api/user/view", req -> {
			Map<String, Object> u = st.users.get(req.str("uid").isEmpty() ? req.str("uId") : req.str("uid"));
			return u == null ? fail(1, "用户不存在") : ok(u);
		});
		b.route("/api/user/update20", req -> {
			Map<String, Object> u = st.users.get(req.str("uId"));
			if (u == null) {
				return fail(1, "用户不存在");
			}
			com.google.gson.JsonObject data;
			try {
				data = com.google.gson.JsonParser.parseString(req.str("data")).getAsJsonObject();
			} catch (RuntimeException e) {
				return fail(1, "资料格式不正确");
			}
			String name = str(data, "u_name", s(u, "u_name")).trim();
			if (name.isEmpty()) {
				return fail(1, "昵称不能为空");
			}
			String gender = str(data, "u_gender", "");
			if (!gender.isEmpty() && !gender.equals("1") && !gender.equals("2")) {
				return fail(1, "性别不正确");
			}
			String birthday = birthdaySeconds(str(data, "u_birthday", s(u, "u_birthday")));
			if (birthday == null) {
				return fail(1, "生日格式不正确");
			}
			u.put("u_name", name);
			if (!gender.isEmpty()) {
				u.put("u_gender", gender);
			}
			u.put("u_birthday", birthday);
			for (String f : new String[] { "u_avatar_path_qn", "u_signature", "u_location_name" }) {
				if (data.has(f) && !data.get(f).isJsonNull()) {
					u.put(f, str(data, f, "").trim());
				}
			}
			return ok(u);
		});
		b.route("/api/user/resetPassword", req -> {
			String email = req.str("email").trim();
			if (byEmail(st, email) == null) {
				return fail(1, "该邮箱未注册");
			}
			st.passwordResets.add(email);
			return ok(null);
		});
	}

	/**
	 * A birthday as the profile editor sends it ("yyyy-MM-dd", "yyyy/MM/dd", or the seconds it was given) in Unix
	 * seconds of the day's start, as user/view hands it out; "" stays ""; null when it is none of these.
	 */
	static String birthdaySeconds(String value) {
		String v = value.trim();
		if (v.isEmpty() || v.matches("-?\\d+")) {
			return v;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})").matcher(v);
		if (!m.matches()) {
			return null;
		}
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		return String.valueOf(c.getTimeInMillis() / 1000);
	}

	/** A field of the posted JSON as text (numbers as the app sends them, 1 not 1.0), or def when absent. */
	private static String str(com.google.gson.JsonObject o, String key, String def) {
		com.google.gson.JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	static Map<String, Object> byEmail(Store st, String email) {
		for (Map<String, Object> u : st.users.values()) {
			if (s(u, "u_email").equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}
}

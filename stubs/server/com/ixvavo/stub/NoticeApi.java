package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's parts that every area shares: follows (contact/add, contact/remove, listed by
 * contact/listAll), reports, and the notices to users (listed, read and cleared here; left by the other areas
 * through Store.addNotice).
 */
class NoticeApi {

	static void register(BackendServer b) {
		final Store st = b.store;
		b.route("/api/contact/add", req -> {
			if (!st.users.containsKey(req.str("uid1")) || !st.users.containsKey(req.str("uid2"))) {
				return fail(1, "用户不存在");
			}
			st.follows.add(req.str("uid1") + "|" + req.str("uid2"));
			return ok(null);
		});
		b.route("/api/contact/remove", req -> {
			st.follows.remove(req.str("uid1") + "|" + req.str("uid2"));
			return ok(null);
		});
		b.route("/api/contact/listAll", req -> {
			String uid = req.str("uid"), type = req.str("type"), kw = req.str("keywords").trim().toLowerCase();
			if (!st.users.containsKey(uid)) {
				return fail(1, "用户不存在");
			}
			if (!Arrays.asList("follow_each", "following", "follower").contains(type)) {
				return fail(1, "联系人类型不正确");
			}
			// newest follow first
			List<String> follows = new ArrayList<String>(st.follows);
			java.util.Collections.reverse(follows);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String f : follows) {
				String[] p = f.split("\\|");
				String other = p[0].equals(uid) ? p[1] : p[1].equals(uid) ? p[0] : null;
				if (other == null) {
					continue;
				}
				boolean following = st.follows.contains(uid + "|" + other);
				boolean follower = st.follows.contains(other + "|" + uid);
				boolean wanted = type.equals("follow_each") ? following && follower
						: type.equals("following") ? p[0].equals(uid) : p[1].equals(uid);
				Map<String, Object> u = st.publicUser(other);
				if (wanted && (kw.isEmpty() || s(u, "u_name").toLowerCase().contains(kw))
						&& !list.stream().anyMatch(x -> other.equals(x.get("u_id")))) {
					list.add(u);
				}
			}
			return ok(record("list", list));
		});
		b.route("/api/notice/getNotices", req -> {
			List<Map<String, Object>> mine = notices(st, req.str("uId"), req.str("nType"));
			java.util.Collections.reverse(mine); // newest first
			return ok(record("count", mine.size(), "noticelist",
					Store.page(mine, req.num("page", 1), req.num("perPage", 20))));
		});
		b.route("/api/notice/readNotice", req -> {
			for (Map<String, Object> n : st.notices) {
				if (s(n, "n_id").equals(req.str("nId"))) {
					n.put("n_isread", "1");
					return ok(null);
				}
			}
			return fail(1, "通知不存在");
		});
		b.route("/api/notice/readAllNotice", req -> {
			for (Map<String, Object> n : notices(st, req.str("uId"), req.str("nType"))) {
				n.put("n_isread", "1");
			}
			return ok(null);
		});
		b.route("/api/notice/clearNotice", req -> {
			List<Map<String, Object>> mine = notices(st, req.str("uId"), req.str("nType"));
			for (Iterator<Map<String, Object>> it = st.notices.iterator(); it.hasNext();) {
				if (mine.contains(it.next())) {
					it.remove();
				}
			}
			return ok(null);
		});
		b.route("/api/report/addcommonreport", req -> {
			if (req.str("contype").isEmpty() && req.str("message").trim().isEmpty()) {
				return fail(1, "请选择举报原因");
			}
			st.reports.add(record("uid", req.str("uid"), "tuid", req.str("tuid"), "type", req.str("type"),
					"contype", req.str("contype"), "message", req.str("message"), "created", Store.now()));
			return ok(null);
		});
	}

	/** The user's notices of the types in nType ("1", or "10|11|12|13|14"), oldest first. */
	private static List<Map<String, Object>> notices(Store st, String uid, String nType) {
		List<String> types = Arrays.asList(nType.split("\\|"));
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : st.notices) {
			if (s(n, "to_uid").equals(uid) && types.contains(s(n, "n_type"))) {
				mine.add(n);
			}
		}
		return mine;
	}
}

package com.ixvavo.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's data, in memory. Records are JSON-shaped maps with the field names the app reads.
 * Callers hold the store's lock (BackendServer serves one request at a time against it).
 */
public class Store {

	/** Users by u_id, with their passwords apart (never sent back). */
	public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, String> passwords = new LinkedHashMap<String, String>();
	/** Emails whose password reset mail was "sent". */
	public final List<String> passwordResets = new ArrayList<String>();
	/** Uploaded files by key. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Guides by u_id. */
	public final Map<String, Map<String, Object>> guides = new LinkedHashMap<String, Map<String, Object>>();
	/** Travel plans, oldest first. */
	public final List<Map<String, Object>> travels = new ArrayList<Map<String, Object>>();
	/** Favourite travel plans, as "u_id|mt_id". */
	public final java.util.Set<String> collects = new java.util.HashSet<String>();
	/** Follows, as "follower|followed" (contact/add, contact/remove). */
	public final java.util.Set<String> follows = new java.util.LinkedHashSet<String>();
	/** Notices to users, oldest first (NoticeModel fields, with the receiver's "to_uid"). */
	public final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
	/** Reports (report/addcommonreport), oldest first. */
	public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	/** Feed photos that users publish, oldest first. */
	public final List<Map<String, Object>> feeds = new ArrayList<Map<String, Object>>();
	/** Groups by g_id. */
	public final Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
	/** Group topics, oldest first. */
	public final List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
	/** Travel goods (bargains) that the guide tab's banner shows. */
	public final List<Map<String, Object>> bargains = new ArrayList<Map<String, Object>>();
	/** Partner profiles by u_id. */
	public final Map<String, Map<String, Object>> partners = new LinkedHashMap<String, Map<String, Object>>();
	/** The newest app version, as version/check tells it. */
	public final Map<String, Object> latestVersion = record("v_id", "1", "v_type", "android", "v_title", "",
			"v_version", "1.0", "v_userversion", "1.0", "v_mustupdate", "0", "v_introduction", "",
			"v_updateaddress", "", "release_time", "");

	/** Questions that partners ask each other (QuestionModel fields). */
	public final List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();

	/** Ids go on from the time of start, so that a new run meets no chat account of an earlier one. */
	private long lastId = System.currentTimeMillis() % 1000000000L;

	public Store() {
		String[][] q = { { "旅行时你更喜欢？", "看风景", "吃美食", "逛街购物", "" },
				{ "你理想的旅伴是？", "安静的", "健谈的", "会拍照的", "会做攻略的" },
				{ "第一次见面你会约在？", "咖啡馆", "景点", "餐厅", "" },
				{ "你出门旅行一般带多少行李？", "一个背包", "一个箱子", "越多越好", "" },
				{ "你最想去的地方是？", "海边", "雪山", "古镇", "大城市" } };
		for (int i = 0; i < q.length; i++) {
			questions.add(record("pq_id", String.valueOf(i + 1), "pq_content", q[i][0], "pq_optionA", q[i][1],
					"pq_optionB", q[i][2], "pq_optionC", q[i][3], "pq_optionD", q[i][4], "pq_optionE", "",
					"pq_optionF", "", "pq_type", "1", "pq_fit", "0"));
		}
	}

	public String nextId() {
		return String.valueOf(++lastId);
	}

	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Leaves a notice for a user about another user's act (NoticeModel fields): n_type "1" partner, "10" a comment
	 * on a topic, "11" on a feed photo, "12" on a travel plan, "13" a guide message, "14" on a guide photo;
	 * t_id names the thing. Nothing is left when one acts on one's own thing.
	 */
	public void addNotice(String toUid, String nType, String actorUid, String body, String tId) {
		Map<String, Object> actor = users.get(actorUid);
		if (toUid.equals(actorUid) || actor == null) {
			return;
		}
		notices.add(record("n_id", nextId(), "to_uid", toUid, "u_id", actorUid, "u_id2", toUid, "u_name",
				s(actor, "u_name"), "u_avatar_path", s(actor, "u_avatar_path"), "u_avatar_path_qn",
				s(actor, "u_avatar_path_qn"), "u_status", "1", "n_body", body, "n_created", now(), "n_type", nType,
				"n_isread", "2", "t_id", tId, "n_thumb_path", ""));
	}

	/** The user as other users see them (UserModel fields, without password, email or access id), or an empty record. */
	public Map<String, Object> publicUser(String uid) {
		Map<String, Object> u = users.get(uid);
		if (u == null) {
			return record("u_id", uid, "u_name", "", "u_avatar_path", "", "u_avatar_path_qn", "");
		}
		Map<String, Object> shown = new LinkedHashMap<String, Object>(u);
		shown.put("u_access_id", "");
		shown.put("u_accesskey", "");
		shown.put("u_email", "");
		return shown;
	}

	/** A record from key, value pairs. */
	public static Map<String, Object> record(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** One page (1-based) of a list. */
	public static <T> List<T> page(List<T> all, int page, int perPage) {
		int from = Math.max(0, (page - 1) * perPage);
		if (perPage <= 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + perPage)));
	}

	public static String s(Map<String, Object> record, String key) {
		Object v = record.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}

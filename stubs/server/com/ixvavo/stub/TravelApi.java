package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's travel plans: the travel tab's lists (by kind, mine, by user, favourites), one plan with
 * its comments, adding and editing plans, favourites, comments and replies, and the hot-topic banner.
 */
class TravelApi {

	static final String[] HELP = { "mt_ask_for_help", "mt_car_for_help", "mt_hotel_for_help", "mt_buy_for_help" };
	static final String[] WELFARE = { "mt_postcard", "mt_shopping", "mt_souvenir" };
	/** What the plan's author shows as, filled in from the user's record at each answer. */
	static final String[] AUTHOR = { "u_name", "u_avatar_path", "u_avatar_path_qn", "u_gender", "u_city" };

	static void register(BackendServer b) {
		final Store st = b.store;
		// comments on plans (TravelCommentModel fields; mtc_replyuid holds the replied-to user's id), oldest first
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();

		b.route("/api/travel/getTravelList", req -> {
			String kw = req.str("keyword");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.travels)) {
				boolean match;
				if (kw.equals("mt_help_flg") || kw.equals("mt_welfare_flg")) {
					match = "1".equals(s(t, kw));
				} else if (Arrays.asList(HELP).contains(kw)) {
					match = !s(t, kw).isEmpty();
				} else if (Arrays.asList(WELFARE).contains(kw)) {
					match = "1".equals(s(t, kw));
				} else {
					match = kw.isEmpty() || s(t, "mt_line").contains(kw);
				}
				if (match) {
					found.add(t);
				}
			}
			return ok(record("list", forUser(st, Store.page(found, req.num("page", 1), req.num("perPage", 10)), req.str("u_id"))));
		});
		b.route("/api/travel/getTravelLstMine", req -> {
			String uid = req.str("u_id");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.travels)) {
				if (s(t, "u_id").equals(uid) || st.collects.contains(uid + "|" + s(t, "mt_id"))) {
					found.add(t);
				}
			}
			return ok(record("list", forUser(st, Store.page(found, req.num("page", 1), req.num("perPage", 10)), uid)));
		});
		b.route("/api/travel/getTravelLstByUid", req -> {
			String uid = req.str("u_id");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.travels)) {
				if (s(t, "u_id").equals(uid)) {
					found.add(t);
				}
			}
			return ok(record("list", forUser(st, Store.page(found, req.num("page", 1), req.num("perPage", 10)), uid)));
		});
		b.route("/api/travel/getTravelLstByCollect", req -> {
			String uid = req.str("u_id");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.travels)) {
				if (st.collects.contains(uid + "|" + s(t, "mt_id"))) {
					found.add(t);
				}
			}
			return ok(record("list", forUser(st, Store.page(found, req.num("page", 1), req.num("perPage", 10)), uid)));
		});
		b.route("/api/travel/viewTravelInfoById", req -> {
			Map<String, Object> plan = find(st, req.str("mt_id"));
			if (plan == null) {
				return fail(1, "旅行计划不存在");
			}
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : newestFirst(comments)) {
				if (s(c, "mt_id").equals(s(plan, "mt_id"))) {
					mine.add(c);
				}
			}
			int page = req.num("page", 1);
			int perPage = req.num("perPage", 10);
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.page(mine, page, perPage)) {
				Map<String, Object> out = new LinkedHashMap<String, Object>(c);
				out.put("user", st.publicUser(s(c, "u_id")));
				out.put("mtc_replyuid", s(c, "mtc_replyuid").isEmpty() ? null : st.publicUser(s(c, "mtc_replyuid")));
				shown.add(out);
			}
			java.util.Set<String> users = new java.util.HashSet<String>();
			for (Map<String, Object> c : mine) {
				users.add(s(c, "u_id"));
			}
			// the viewer is the u_id the app sends, so that iscollect is theirs
			Map<String, Object> info = forUser(st, Collections.singletonList(plan), req.str("u_id")).get(0);
			return ok(record("travelinfo", info, "commentlist", shown, "commencount", String.valueOf(mine.size()),
					"usercount", String.valueOf(users.size()), "page", String.valueOf(page), "perpage",
					String.valueOf(perPage)));
		});
		b.route("/api/travel/addTravelInfo", req -> {
			String uid = req.str("u_id");
			if (!st.users.containsKey(uid)) {
				return fail(1, "请先登录");
			}
			String wrong = checkPlan(req);
			if (wrong != null) {
				return fail(2, wrong);
			}
			String now = Store.now();
			Map<String, Object> plan = record("mt_id", st.nextId(), "u_id", uid, "mt_created", now, "mt_status", "1",
					"mt_ishot", "0", "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			fill(plan, req);
			st.travels.add(plan);
			return ok(record("mt_id", plan.get("mt_id")));
		});
		b.route("/api/travel/updateTravelInfo", req -> {
			Map<String, Object> plan = find(st, req.str("mt_id"));
			if (plan == null) {
				return fail(1, "旅行计划不存在");
			}
			if (!s(plan, "u_id").equals(req.str("u_id"))) {
				return fail(3, "只能修改自己的旅行计划");
			}
			String wrong = checkPlan(req);
			if (wrong != null) {
				return fail(2, wrong);
			}
			fill(plan, req);
			return ok(record("mt_id", plan.get("mt_id")));
		});
		b.route("/api/travel/addCollect", req -> {
			String key = req.str("u_id") + "|" + req.str("mt_id");
			if (!st.users.containsKey(req.str("u_id"))) {
				return fail(1, "请先登录");
			}
			if (find(st, req.str("mt_id")) == null) {
				return fail(2, "旅行计划不存在");
			}
			if (!st.collects.add(key)) {
				return fail(3, "已经收藏过了");
			}
			return ok(null);
		});
		b.route("/api/travel/removeCollect", req -> {
			if (!st.collects.remove(req.str("u_id") + "|" + req.str("mt_id"))) {
				return fail(1, "还没有收藏");
			}
			return ok(null);
		});
		b.route("/api/travel_comment/addcomment", req -> {
			String uid = req.str("u_id");
			Map<String, Object> plan = find(st, req.str("mt_id"));
			String msg = req.str("mtc_message").trim();
			// an emoticon label such as [微笑] counts as one character, as in the input box
			int length = msg.replaceAll("\\[[^\\[\\]]{1,20}\\]", "e").length();
			if (!st.users.containsKey(uid)) {
				return fail(1, "请先登录");
			}
			if (plan == null) {
				return fail(2, "旅行计划不存在");
			}
			if (length == 0 || length > 140) {
				return fail(3, "评论内容须为1到140个字符");
			}
			String replyTo = "";
			String replyId = "0";
			for (Map<String, Object> c : comments) {
				if (s(c, "mtc_id").equals(req.str("mtc_replymtcid")) && s(c, "mt_id").equals(s(plan, "mt_id"))) {
					replyId = s(c, "mtc_id");
					replyTo = req.str("mtc_replyuid").isEmpty() ? s(c, "u_id") : req.str("mtc_replyuid");
				}
			}
			if (!req.str("mtc_replymtcid").isEmpty() && replyId.equals("0")) {
				return fail(4, "回复的评论不存在");
			}
			Map<String, Object> c = record("mtc_id", st.nextId(), "mt_id", s(plan, "mt_id"), "mtc_message", msg,
					"u_id", uid, "mtc_replymtcid", replyId, "mtc_replyuid", replyTo, "mtc_created", Store.now());
			comments.add(c);
			st.addNotice(s(plan, "u_id"), "12", uid, msg, s(plan, "mt_id"));
			if (!replyTo.isEmpty() && !replyTo.equals(s(plan, "u_id"))) {
				st.addNotice(replyTo, "12", uid, msg, s(plan, "mt_id"));
			}
			return ok(record("mtc_id", c.get("mtc_id")));
		});
		b.route("/api/topic/getHotTopicList", req -> {
			List<Map<String, Object>> hot = newestFirst(st.topics);
			Collections.sort(hot, (x, y) -> Long.compare(GuideApi.num(y, "comment_num"), GuideApi.num(x, "comment_num")));
			return ok(record("list", Store.page(hot, 1, 5)));
		});
	}

	static Map<String, Object> find(Store st, String mtId) {
		for (Map<String, Object> t : st.travels) {
			if (s(t, "mt_id").equals(mtId)) {
				return t;
			}
		}
		return null;
	}

	/** Why a posted plan can't be kept, or null: a route, a month "YYYY-MM" not in the past, help texts of 140 at most. */
	static String checkPlan(BackendServer.Request req) {
		String line = req.str("mt_line").trim();
		if (line.isEmpty() || line.length() > 60) {
			return "旅行线路须为1到60个字符";
		}
		String time = req.str("mt_time").trim();
		if (!time.matches("\\d{4}-\\d{2}")) {
			return "请选择旅行时间";
		}
		Calendar now = Calendar.getInstance();
		int month = Integer.parseInt(time.substring(0, 4)) * 12 + Integer.parseInt(time.substring(5));
		if (month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 || time.endsWith("-00")
				|| Integer.parseInt(time.substring(5)) > 12) {
			return "不能选择过期时间";
		}
		for (String h : HELP) {
			if (req.str(h).trim().length() > 140) {
				return "求助描述不能超过140个字符";
			}
		}
		return null;
	}

	/** Writes the posted fields into the plan, with its help and welfare flags. */
	static void fill(Map<String, Object> plan, BackendServer.Request req) {
		plan.put("mt_line", req.str("mt_line").trim());
		plan.put("mt_time", req.str("mt_time").trim());
		boolean help = false;
		for (String h : HELP) {
			plan.put(h, req.str(h).trim());
			help |= !req.str(h).trim().isEmpty();
		}
		boolean welfare = false;
		for (String w : WELFARE) {
			plan.put(w, "1".equals(req.str(w)) ? "1" : "");
			welfare |= "1".equals(req.str(w));
		}
		plan.put("mt_help_flg", help ? "1" : "0");
		plan.put("mt_welfare_flg", welfare ? "1" : "0");
		plan.put("mt_updated", Store.now());
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> all) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(all);
		Collections.reverse(copy);
		return copy;
	}

	/** Copies of the plans with their author's name and picture, and iscollect told for this user. */
	static List<Map<String, Object>> forUser(Store st, List<Map<String, Object>> plans, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : plans) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(t);
			Map<String, Object> author = st.publicUser(s(t, "u_id"));
			for (String f : AUTHOR) {
				c.put(f, s(author, f));
			}
			c.put("iscollect", st.collects.contains(uid + "|" + s(t, "mt_id")) ? "1" : "0");
			out.add(c);
		}
		return out;
	}
}

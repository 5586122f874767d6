package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's groups and topics (membership, topics with their photos, topic comments) and the users'
 * feed photos (the user page, publishing, feed comments and praises, the cover image). Follows and reports are
 * NoticeApi's.
 */
class GroupApi {

	/** The colours the app has a tinted group drawable for. */
	static final String[] COLORS = { "#5f6778", "#6cc1ba", "#78c7d8", "#79a5d8", "#98a6cf", "#a8cb87", "#bca092",
			"#ca737b", "#dfccae", "#edd277", "#ff8477", "#ff9ab7" };

	/** Places a fix is named after (the nearest within about 100 km): name, latitude, longitude. */
	static final Object[][] PLACES = { { "中国北京市北京市", 39.90, 116.40 }, { "中国上海市上海市", 31.23, 121.47 },
			{ "中国广东省广州市", 23.13, 113.26 }, { "中国广东省深圳市", 22.54, 114.06 }, { "中国四川省成都市", 30.57, 104.07 },
			{ "中国浙江省杭州市", 30.27, 120.15 }, { "中国陕西省西安市", 34.34, 108.94 }, { "中国云南省昆明市", 25.04, 102.71 } };

	static void register(BackendServer b) {
		final Store st = b.store;
		/** Memberships, as "u_id|g_id". */
		final Set<String> members = new LinkedHashSet<String>();
		/** Topic comments (Comment fields with t_id), oldest first. */
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		/** Feed comments (FeedCommentModel fields, without the users), oldest first. */
		final List<Map<String, Object>> feedComments = new ArrayList<Map<String, Object>>();
		/** Feed praises (PraiseModel fields, without the user), oldest first. */
		final List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();

		String[][] seed = { { "摄影", "旅行摄影" }, { "美食", "寻味美食" }, { "户外", "户外徒步" }, { "自驾", "自驾游" } };
		for (int i = 0; i < seed.length; i++) {
			String gid = String.valueOf(i + 1);
			st.groups.put(gid, record("g_id", gid, "g_name", seed[i][0], "g_title", seed[i][1], "g_background", "",
					"g_image_path", "", "g_backcolor", COLORS[(i * 5 + 1) % COLORS.length], "g_ishot", "1",
					"g_created", Store.now()));
		}

		// --- groups and membership
		b.route("/api/group/listbyuid", req -> {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : st.groups.values()) {
				if (members.contains(req.str("uid") + "|" + s(g, "g_id"))) {
					mine.add(groupInfo(st, members, g, req.str("uid")));
				}
			}
			return ok(record("list", mine));
		});
		b.route("/api/group/listgroup", req -> {
			List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : st.groups.values()) {
				if (!members.contains(req.str("uid") + "|" + s(g, "g_id"))) {
					others.add(groupInfo(st, members, g, req.str("uid")));
				}
			}
			return ok(record("list", Store.page(others, req.num("page", 1), req.num("perPage", 10))));
		});
		b.route("/api/group/add", req -> {
			if (!st.users.containsKey(req.str("uid"))) {
				return fail(1, "请先登录");
			}
			if (!st.groups.containsKey(req.str("gid"))) {
				return fail(1, "小组不存在");
			}
			members.add(req.str("uid") + "|" + req.str("gid"));
			return ok(null);
		});
		b.route("/api/group/exitteam", req -> {
			members.remove(req.str("uid") + "|" + req.str("gid"));
			return ok(null);
		});

		// --- topics
		b.route("/api/group/listtopic", req -> {
			Map<String, Object> g = st.groups.get(req.str("gid"));
			if (g == null) {
				return fail(1, "小组不存在");
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.topics)) {
				if (s(t, "g_id").equals(s(g, "g_id"))) {
					found.add(t);
				}
			}
			return ok(record("groupinfo", groupInfo(st, members, g, req.str("uid")), "list",
					Store.page(found, req.num("page", 1), req.num("perPage", 10))));
		});
		b.route("/api/group/myjoingorptopic", req -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.topics)) {
				if (members.contains(req.str("uid") + "|" + s(t, "g_id"))) {
					found.add(t);
				}
			}
			return ok(record("list", Store.page(found, req.num("page", 1), req.num("perPage", 20))));
		});
		b.route("/api/group/tuijiantopic", req -> {
			String kw = req.str("keyword").trim();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.topics)) {
				if (kw.isEmpty() || s(t, "t_title").contains(kw) || s(t, "t_message").contains(kw)) {
					found.add(t);
				}
			}
			if ("1".equals(req.str("t_ishot"))) {
				// hot: the most commented first, as the travel tab's banner
				Collections.sort(found, (x, y) -> Long.compare(num(y, "comment_num"), num(x, "comment_num")));
			}
			return ok(record("list", Store.page(found, req.num("page", 1), req.num("perPage", 20))));
		});
		b.route("/api/group/mypushtopic", req -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.topics)) {
				if (s(t, "u_id").equals(req.str("uid"))) {
					found.add(t);
				}
			}
			return ok(record("list", Store.page(found, req.num("page", 1), req.num("perPage", 10))));
		});
		b.route("/api/group/myreplytopic", req -> {
			Set<String> replied = new LinkedHashSet<String>();
			for (Map<String, Object> c : comments) {
				if (s(c, "u_id").equals(req.str("uid"))) {
					replied.add(s(c, "t_id"));
				}
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newestFirst(st.topics)) {
				if (replied.contains(s(t, "t_id"))) {
					found.add(t);
				}
			}
			return ok(record("list", Store.page(found, req.num("page", 1), req.num("perPage", 10))));
		});
		b.route("/api/group/topicview", req -> {
			Map<String, Object> t = topic(st, req.str("tid"));
			if (t == null) {
				return fail(1, "话题不存在");
			}
			String tuId = req.str("tu_id");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : comments) {
				if (s(c, "t_id").equals(s(t, "t_id")) && (tuId.isEmpty() || s(c, "u_id").equals(tuId))) {
					found.add(c);
				}
			}
			if ("desc".equals(req.str("order"))) {
				Collections.reverse(found);
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>(t);
			Map<String, Object> author = st.publicUser(s(t, "u_id"));
			info.put("u_name", s(author, "u_name"));
			info.put("u_avatar_path", s(author, "u_avatar_path"));
			info.put("u_avatar_path_qn", s(author, "u_avatar_path_qn"));
			return ok(record("topicinfo", info, "groupinfo",
					groupInfo(st, members, st.groups.get(s(t, "g_id")), req.str("uid")), "list",
					Store.page(found, req.num("page", 1), req.num("perPage", 10))));
		});
		b.route("/api/group/addtopic", req -> {
			String uid = req.str("uid"), gid = req.str("gid");
			Map<String, Object> u = st.users.get(uid), g = st.groups.get(gid);
			if (u == null) {
				return fail(1, "请先登录");
			}
			if (g == null) {
				return fail(1, "小组不存在");
			}
			if (!members.contains(uid + "|" + gid)) {
				return fail(2, "请先加入小组");
			}
			if (req.str("t_title").trim().isEmpty() || req.str("t_message").trim().isEmpty()) {
				return fail(1, "请填写标题和内容");
			}
			String tid = st.nextId();
			List<Map<String, Object>> thumbs = thumbs(st, req, "topic_image/" + tid);
			st.topics.add(record("t_id", tid, "t_title", req.str("t_title").trim(), "t_message", req.str("t_message"),
					"t_thumb_path", thumbs.isEmpty() ? "" : s(thumbs.get(0), "thumb_path"), "t_thumb_path_qn", "",
					"t_thumb_width", thumbs.isEmpty() ? "" : s(thumbs.get(0), "thumb_w"), "t_thumb_height",
					thumbs.isEmpty() ? "" : s(thumbs.get(0), "thumb_h"), "t_thumbs", thumbs, "comment_num", "0",
					"user_num", "0", "t_created", Store.now(), "t_updated", Store.now(), "g_id", gid, "g_name",
					s(g, "g_name"), "g_title", s(g, "g_title"), "g_backcolor", s(g, "g_backcolor"), "u_id", uid,
					"u_name", s(u, "u_name"), "u_avatar_path", s(u, "u_avatar_path"), "u_avatar_path_qn",
					s(u, "u_avatar_path_qn"), "type", "1", "tc_thumb_path_qn", new ArrayList<Object>()));
			return ok(record("t_id", tid));
		});
		b.route("/api/group/edittopic", req -> {
			Map<String, Object> t = topic(st, req.str("tid"));
			if (t == null) {
				return fail(1, "话题不存在");
			}
			if (!s(t, "u_id").equals(req.str("uid"))) {
				return fail(1, "只能修改自己的话题");
			}
			if (req.str("t_title").trim().isEmpty() || req.str("t_message").trim().isEmpty()) {
				return fail(1, "请填写标题和内容");
			}
			List<Map<String, Object>> thumbs = new ArrayList<Map<String, Object>>();
			for (String kept : req.str("t_thumbs").split("\\|")) {
				String[] whp = kept.split(",", 3);
				if (whp.length == 3) {
					thumbs.add(record("thumb_path", whp[2], "thumb_w", whp[0], "thumb_h", whp[1], "thumb_path_qn", ""));
				}
			}
			thumbs.addAll(thumbs(st, req, "topic_image/" + s(t, "t_id") + "_" + st.nextId()));
			t.put("t_title", req.str("t_title").trim());
			t.put("t_message", req.str("t_message"));
			t.put("t_thumbs", thumbs);
			t.put("t_thumb_path", thumbs.isEmpty() ? "" : s(thumbs.get(0), "thumb_path"));
			t.put("t_updated", Store.now());
			return ok(null);
		});
		b.route("/api/group/addtopiccomment", req -> {
			String uid = req.str("uid");
			Map<String, Object> u = st.users.get(uid), t = topic(st, req.str("tid"));
			if (u == null) {
				return fail(1, "请先登录");
			}
			if (t == null) {
				return fail(1, "话题不存在");
			}
			if (!members.contains(uid + "|" + s(t, "g_id"))) {
				return fail(2, "请先加入小组");
			}
			if (req.str("tc_message").trim().isEmpty()) {
				return fail(1, "回复内容不能为空");
			}
			String replyUid = req.str("replyuid");
			String tcId = st.nextId();
			comments.add(record("tc_id", tcId, "t_id", s(t, "t_id"), "u_id", uid, "u_name", s(u, "u_name"),
					"u_avatar_path", s(u, "u_avatar_path"), "tc_message", req.str("tc_message"), "tc_replyuid",
					replyUid.isEmpty() ? "0" : replyUid, "reply_u_name",
					replyUid.isEmpty() ? "" : s(st.publicUser(replyUid), "u_name"), "tc_created", Store.now(),
					"tc_thumbs", thumbs(st, req, "topic_comment/" + tcId)));
			t.put("comment_num", String.valueOf(num(t, "comment_num") + 1));
			st.addNotice(s(t, "u_id"), "10", uid, req.str("tc_message"), s(t, "t_id"));
			return ok(record("tc_id", tcId));
		});

		// --- feed photos: the user page, publishing, comments and praises
		b.route("/api/feed/listUserByUId", req -> {
			String uid = req.str("uId"), self = req.str("selfid");
			if (!st.users.containsKey(uid)) {
				return fail(1, "用户不存在");
			}
			Map<String, Object> user = st.publicUser(uid);
			user.remove("u_email");
			user.remove("u_access_id");
			if (s(user, "u_birthday").isEmpty()) {
				user.put("u_birthday", "0"); // unix seconds; 0 when never set
			}
			user.put("isguanzhu", st.follows.contains(self + "|" + uid) ? "1" : "0");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : newestFirst(st.feeds)) {
				if (s(f, "u_id").equals(uid)) {
					found.add(forViewer(praises, f, self));
				}
			}
			return ok(record("user", user, "list", Store.page(found, req.num("page", 1), req.num("prePage", 3))));
		});
		b.route("/api/feed/add20", req -> {
			String uid = req.str("uId"), key = req.str("f_image_path_qn");
			if (!st.users.containsKey(uid)) {
				return fail(1, "请先登录");
			}
			if (key.isEmpty() || !st.files.containsKey(key)) {
				return fail(1, "图片未上传");
			}
			int[] wh = size(st.files.get(key));
			String place = "";
			try {
				place = placeOf(Double.parseDouble(req.str("latitude")), Double.parseDouble(req.str("longitude")));
			} catch (NumberFormatException e) {
				// no fix sent
			}
			String fid = st.nextId();
			st.feeds.add(record("f_id", fid, "u_id", uid, "f_message", req.str("message"), "f_image_path", "",
					"f_image_path_qn", key, "f_image_width", String.valueOf(wh[0]), "f_image_height",
					String.valueOf(wh[1]), "f_location_name", place, "f_latitude", req.str("latitude"), "f_longitude",
					req.str("longitude"), "f_created", Store.now(), "f_updated", Store.now(), "f_deleted", "0",
					"f_status", "1", "praise_count", "0", "praises_count", "0", "comment_count", "0"));
			return ok(record("f_id", fid));
		});
		b.route("/api/feed/deletefeed", req -> {
			Map<String, Object> f = feed(st, req.str("fId"));
			if (f == null || !s(f, "u_id").equals(req.str("uId"))) {
				return fail(1, "动态不存在");
			}
			st.feeds.remove(f);
			feedComments.removeIf(c -> s(c, "f_id").equals(s(f, "f_id")));
			praises.removeIf(p -> s(p, "f_id").equals(s(f, "f_id")));
			return ok(null);
		});
		b.route("/api/feed/viewfeed", req -> {
			Map<String, Object> f = feed(st, req.str("fId"));
			if (f == null) {
				return fail(1, "动态不存在");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : newestFirst(feedComments)) {
				if (s(c, "f_id").equals(s(f, "f_id"))) {
					Map<String, Object> out = new LinkedHashMap<String, Object>(c);
					out.put("u_name", s(st.publicUser(s(c, "u_id")), "u_name"));
					out.put("user", brief(st, s(c, "u_id")));
					out.put("replyuser", s(c, "fc_replyuid").isEmpty() ? null : brief(st, s(c, "fc_replyuid")));
					list.add(out);
				}
			}
			List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : newestFirst(praises)) {
				if (s(p, "f_id").equals(s(f, "f_id"))) {
					Map<String, Object> out = new LinkedHashMap<String, Object>(p);
					out.put("user", brief(st, s(p, "u_id")));
					ps.add(out);
				}
			}
			return ok(record("list", Store.page(list, req.num("page", 1), req.num("prePage", 10)), "praises", ps,
					"feedinfo", forViewer(praises, f, req.str("myId")), "authorinfo", brief(st, s(f, "u_id"))));
		});
		b.route("/api/feed_comment/add", req -> {
			String uid = req.str("uId");
			Map<String, Object> f = feed(st, req.str("fId"));
			if (!st.users.containsKey(uid)) {
				return fail(1, "请先登录");
			}
			if (f == null) {
				return fail(1, "动态不存在");
			}
			if (req.str("message").trim().isEmpty()) {
				return fail(1, "评论不能为空");
			}
			String replyUid = st.users.containsKey(req.str("replyuid")) ? req.str("replyuid") : "";
			feedComments.add(record("fc_id", st.nextId(), "f_id", s(f, "f_id"), "u_id", uid, "fc_message",
					req.str("message"), "fc_created", Store.now(), "fc_updated", Store.now(), "fc_deleted", "0",
					"fc_status", "1", "fc_replyuid", replyUid));
			f.put("comment_count", String.valueOf(num(f, "comment_count") + 1));
			st.addNotice(s(f, "u_id"), "11", uid, req.str("message"), s(f, "f_id"));
			return ok(null);
		});
		b.route("/api/feed/addPraise", req -> {
			String uid = req.str("uId");
			Map<String, Object> f = feed(st, req.str("fId"));
			if (!st.users.containsKey(uid) || f == null) {
				return fail(1, "动态不存在");
			}
			if (findPraise(praises, s(f, "f_id"), uid) == null) {
				praises.add(record("fp_id", st.nextId(), "f_id", s(f, "f_id"), "u_id", uid, "fp_created", Store.now(),
						"fp_updated", Store.now(), "fp_deleted", "0", "fp_status", "1"));
			}
			countPraises(praises, f);
			return ok(null);
		});
		b.route("/api/feed/removePraise", req -> {
			Map<String, Object> f = feed(st, req.str("fId"));
			if (f == null) {
				return fail(1, "动态不存在");
			}
			praises.remove(findPraise(praises, s(f, "f_id"), req.str("uId")));
			countPraises(praises, f);
			return ok(null);
		});
		b.route("/api/user/uploadProfileImage20", req -> {
			Map<String, Object> u = st.users.get(req.str("uId"));
			String key = req.str("u_profile_image_qn");
			if (u == null) {
				return fail(1, "用户不存在");
			}
			if (key.isEmpty() || !st.files.containsKey(key)) {
				return fail(1, "图片未上传");
			}
			u.put("u_profile_image_qn", key);
			return ok(null);
		});
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> all) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(all);
		Collections.reverse(copy);
		return copy;
	}

	static long num(Map<String, Object> r, String key) {
		try {
			return Long.parseLong(s(r, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The group as GroupInfo / GroupModel: today's topic count and whether uid has joined. */
	static Map<String, Object> groupInfo(Store st, Set<String> members, Map<String, Object> g, String uid) {
		if (g == null) { // a topic of no known group
			g = record("g_id", "", "g_name", "", "g_title", "", "g_background", "", "g_backcolor", COLORS[1]);
		}
		long today = System.currentTimeMillis() / 1000 - System.currentTimeMillis() / 1000 % 86400;
		int count = 0;
		for (Map<String, Object> t : st.topics) {
			if (s(t, "g_id").equals(s(g, "g_id")) && num(t, "t_created") >= today) {
				count++;
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>(g);
		out.put("t_count", String.valueOf(count));
		out.put("join_group", members.contains(uid + "|" + s(g, "g_id")) ? 1 : 0);
		return out;
	}

	static Map<String, Object> topic(Store st, String tid) {
		for (Map<String, Object> t : st.topics) {
			if (s(t, "t_id").equals(tid)) {
				return t;
			}
		}
		return null;
	}

	static Map<String, Object> feed(Store st, String fid) {
		for (Map<String, Object> f : st.feeds) {
			if (s(f, "f_id").equals(fid)) {
				return f;
			}
		}
		return null;
	}

	/** The uploaded images image[0], image[1], ... stored under prefix_i.jpg, as thumbs (TopicThumbsModel). */
	static List<Map<String, Object>> thumbs(Store st, BackendServer.Request req, String prefix) {
		List<Map<String, Object>> thumbs = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, BackendServer.Upload> e : req.files.entrySet()) {
			if (e.getKey().startsWith("image[")) {
				String key = prefix + "_" + thumbs.size() + ".jpg";
				st.files.put(key, e.getValue().bytes);
				int[] wh = size(e.getValue().bytes);
				thumbs.add(record("thumb_path", "/" + key, "thumb_w", String.valueOf(wh[0]), "thumb_h",
						String.valueOf(wh[1]), "thumb_path_qn", ""));
			}
		}
		return thumbs;
	}

	/** Width and height of an image, 0 x 0 when it can't be read. */
	static int[] size(byte[] image) {
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(image));
			return img == null ? new int[2] : new int[] { img.getWidth(), img.getHeight() };
		} catch (Exception e) {
			return new int[2];
		}
	}

	/** The nearest known place within about 100 km, or "". */
	static String placeOf(double lat, double lng) {
		String best = "";
		double bestD = 1.0; // degrees, about 100 km
		for (Object[] p : PLACES) {
			double d = Math.hypot(lat - (Double) p[1], (lng - (Double) p[2]) * Math.cos(Math.toRadians(lat)));
			if (d < bestD) {
				bestD = d;
				best = (String) p[0];
			}
		}
		return best;
	}

	/** A copy of the feed with is_praised told for this viewer. */
	static Map<String, Object> forViewer(List<Map<String, Object>> praises, Map<String, Object> f, String viewer) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(f);
		out.put("is_praised", findPraise(praises, s(f, "f_id"), viewer) == null ? "0" : "1");
		return out;
	}

	static Map<String, Object> findPraise(List<Map<String, Object>> praises, String fid, String uid) {
		for (Map<String, Object> p : praises) {
			if (s(p, "f_id").equals(fid) && s(p, "u_id").equals(uid)) {
				return p;
			}
		}
		return null;
	}

	static void countPraises(List<Map<String, Object>> praises, Map<String, Object> f) {
		int n = 0;
		for (Map<String, Object> p : praises) {
			if (s(p, "f_id").equals(s(f, "f_id"))) {
				n++;
			}
		}
		f.put("praise_count", String.valueOf(n));
		f.put("praises_count", String.valueOf(n));
	}

	/** The user's name and pictures, as the comment and praise rows read them. */
	static Map<String, Object> brief(Store st, String uid) {
		Map<String, Object> u = st.publicUser(uid);
		return record("u_id", uid, "u_name", s(u, "u_name"), "u_avatar_path", s(u, "u_avatar_path"),
				"u_avatar_path_qn", s(u, "u_avatar_path_qn"), "u_gender", s(u, "u_gender"));
	}
}

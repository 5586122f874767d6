package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's guides: the guide tab's list (filtered, ordered by time or by heat), search, hot areas and
 * banner, the version check; becoming a guide and editing it, a guide's view, the service tags; guide photos with
 * their praises and comments; the guides' message boards.
 */
class GuideApi {

	static final int ALL = -256;

	static void register(BackendServer b) {
		final Store st = b.store;
		// guide photos (gup_*), their comments, praises as "u_id|gup_id", and the guides' message boards
		final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> photoComments = new ArrayList<Map<String, Object>>();
		final Set<String> praises = new LinkedHashSet<String>();
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		b.route("/api/guide/getByCodeAndService", req -> {
			int arCode = req.num("arCode", ALL), sType = req.num("sType", ALL);
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : st.guides.values()) {
				boolean area = arCode == ALL || String.valueOf(arCode).equals(s(g, "ar_pcode"))
						|| String.valueOf(arCode).equals(s(g, "ar_scode"));
				boolean type = sType == ALL || Arrays.asList(s(g, "gu_service_types").split("\\|")).contains(String.valueOf(sType));
				if (area && type) {
					Map<String, Object> c = new LinkedHashMap<String, Object>(g);
					c.put("gu_heat", String.valueOf(heat(st, photos, comments, praises, s(g, "u_id"))));
					found.add(0, c);
				}
			}
			final String key = req.num("order", 1) == 0 ? "gu_heat" : "gu_created";
			Collections.sort(found, (x, y) -> Long.compare(num(y, key), num(x, key)));
			return ok(record("guidelist", Store.page(found, req.num("page", 1), req.num("prePage", 20))));
		});
		b.route("/api/guide/search", req -> {
			String kw = req.str("keyword").trim();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : st.guides.values()) {
				for (String f : new String[] { "u_name", "gu_introduce", "gu_intro_desc", "ar_pname", "ar_sname" }) {
					if (!kw.isEmpty() && s(g, f).contains(kw)) {
						found.add(0, g);
						break;
					}
				}
			}
			return ok(record("guidelist", Store.page(found, req.num("page", 1), req.num("prePage", 20))));
		});
		b.route("/api/guide/getHotAreas", req -> {
			Map<String, Object[]> areas = new LinkedHashMap<String, Object[]>();
			for (Map<String, Object> g : st.guides.values()) {
				if (!s(g, "ar_pcode").isEmpty()) {
					Object[] a = areas.computeIfAbsent(s(g, "ar_pcode"), k -> new Object[] { s(g, "ar_pname"), 0 });
					a[1] = (Integer) a[1] + 1;
				}
			}
			List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Object[]> e : areas.entrySet()) {
				hot.add(record("ar_code", e.getKey(), "ar_name", e.getValue()[0], "count", e.getValue()[1]));
			}
			Collections.sort(hot, (x, y) -> (Integer) y.get("count") - (Integer) x.get("count"));
			return ok(record("hotlist", hot));
		});
		b.route("/api/travel_bargain/lstBargainForGuide", req -> ok(record("list", st.bargains)));
		b.route("/api/guide/view20", req -> {
			String uid = req.str("uId");
			Map<String, Object> g = st.guides.get(uid);
			if (g == null) {
				return fail(2, "该用户还不是向导");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>(g);
			data.put("isguanzhu", st.follows.contains(req.str("myuId") + "|" + uid) ? "1" : "0");
			data.put("commentlist", Store.page(boardOf(st, comments, uid), 1, 10));
			data.put("photolist", Store.page(photosOf(photos, photoComments, praises, uid, req.str("myuId")), 1, 20));
			return ok(data);
		});
		b.route("/api/guide/get_all_service_type", req -> {
			List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
			for (String[] t : SERVICE_TYPES) {
				types.add(record("s_id", t[0], "s_name", t[1], "s_type", t[2]));
			}
			return ok(types);
		});
		b.route("/api/guide/register20", req -> saveGuide(st, req, true));
		b.route("/api/guide/update20", req -> saveGuide(st, req, false));
		b.route("/api/guide_comment/listcomment", req -> ok(record("list",
				Store.page(boardOf(st, comments, req.str("gid")), req.num("page", 1), req.num("perpage", 10)))));
		b.route("/api/guide_comment/addcomment", req -> {
			String uid = req.str("uid"), gid = req.str("gid"), reply = req.str("replyuid");
			if (!st.users.containsKey(uid)) {
				return fail(1, "请先登录");
			}
			if (!st.guides.containsKey(gid)) {
				return fail(1, "该用户还不是向导");
			}
			if (req.str("gc_message").trim().isEmpty()) {
				return fail(1, "留言不能为空");
			}
			Map<String, Object> c = record("gupc_id", st.nextId(), "gid", gid, "u_id", uid, "gupc_message",
					req.str("gc_message"), "gupc_created", Store.now(), "replyuid", reply);
			comments.add(c);
			st.addNotice(gid, "13", uid, req.str("gc_message"), gid);
			if (!reply.isEmpty() && !reply.equals(gid)) {
				st.addNotice(reply, "13", uid, req.str("gc_message"), gid);
			}
			return ok(comment(st, c, "replyuser", "replyuid"));
		});
		photoRoutes(b, photos, photoComments, praises);
		b.route("/api/version/check", req -> ok(st.latestVersion));
		b.route("/api/guide/getStandardAreas", req -> ok(areas()));
		b.route("/api/userinfo/getStandardAreas", req -> ok(areas()));
	}

	/** Guide photos: upload (a stored image), list, delete, praise, comment, view with comments and praises. */
	private static void photoRoutes(BackendServer b, final List<Map<String, Object>> photos,
			final List<Map<String, Object>> photoComments, final Set<String> praises) {
		final Store st = b.store;
		b.route("/api/guide_photo/uploadPhoto20", req -> {
			String uid = req.str("uId"), key = req.str("gu_photo_path_qn");
			if (!st.guides.containsKey(uid)) {
				return fail(1, "你还不是向导");
			}
			byte[] file = st.files.get(key);
			BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
			if (image == null) {
				return fail(1, "照片上传失败");
			}
			photos.add(record("gup_id", st.nextId(), "u_id", uid, "gu_photo_path", key.substring(key.lastIndexOf('/') + 1),
					"gu_photo_path_qn", key, "gu_photo_width", String.valueOf(image.getWidth()), "gu_photo_height",
					String.valueOf(image.getHeight()), "gup_message", req.str("gupMessage"), "gup_created", Store.now()));
			return ok(null);
		});
		b.route("/api/guide_photo/getPhotos", req -> {
			List<Map<String, Object>> page = Store.page(photosOf(photos, photoComments, praises, req.str("uId"),
					req.str("uCId")), req.num("page", 1), req.num("prePage", 20));
			return ok(record("count", page.size(), "photolist", page));
		});
		b.route("/api/guide_photo/removePhoto20", req -> {
			Map<String, Object> p = find(photos, "gup_id", req.str("gupId"));
			if (p == null) {
				return fail(1, "照片不存在");
			}
			photos.remove(p);
			photoComments.removeIf(c -> s(c, "gup_id").equals(s(p, "gup_id")));
			praises.removeIf(k -> k.endsWith("|" + s(p, "gup_id")));
			return ok(null);
		});
		b.route("/api/guide_photo/addPraise", req -> {
			String key = req.str("uId") + "|" + req.str("gupId");
			if (!st.users.containsKey(req.str("uId")) || find(photos, "gup_id", req.str("gupId")) == null) {
				return fail(1, "照片不存在");
			}
			return praises.add(key) ? ok(null) : fail(1, "你已经赞过了");
		});
		b.route("/api/guide_photo/removePraise", req -> praises.remove(req.str("uId") + "|" + req.str("gupId"))
				? ok(null) : fail(1, "你还没有赞过"));
		b.route("/api/guide_photo/view", req -> {
			String viewer = req.str("uId");
			Map<String, Object> p = find(photos, "gup_id", req.str("gupId"));
			if (p == null) {
				return fail(1, "照片不存在");
			}
			Map<String, Object> data = photoFor(photoComments, praises, p, viewer);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : photoComments) {
				if (s(c, "gup_id").equals(s(p, "gup_id"))) {
					list.add(0, comment(st, c, "reuser", "reuid"));
				}
			}
			List<Map<String, Object>> praised = new ArrayList<Map<String, Object>>();
			for (String k : praises) {
				if (k.endsWith("|" + s(p, "gup_id"))) {
					String uid = k.substring(0, k.indexOf('|'));
					praised.add(0, record("u_id", uid, "user", st.publicUser(uid)));
				}
			}
			Map<String, Object> guide = st.guides.get(s(p, "u_id"));
			data.put("comments", Store.page(list, req.num("page", 1), req.num("prePage", 10)));
			data.put("praises", praised);
			data.put("guides", guide != null ? guide : record("u_id", s(p, "u_id"), "u_name",
					s(st.publicUser(s(p, "u_id")), "u_name"), "gu_introduce", "", "gu_avatar_path", "", "gu_avatar_path_qn", ""));
			return ok(data);
		});
		b.route("/api/guide_photo_comment/add", req -> {
			String uid = req.str("uId"), reply = req.str("reUid");
			Map<String, Object> p = find(photos, "gup_id", req.str("gupId"));
			if (p == null || !st.users.containsKey(uid)) {
				return fail(1, "照片不存在");
			}
			if (req.str("message").trim().isEmpty()) {
				return fail(1, "评论不能为空");
			}
			photoComments.add(record("gupc_id", st.nextId(), "gup_id", s(p, "gup_id"), "u_id", uid, "gupc_message",
					req.str("message"), "gupc_created", Store.now(), "reuid", reply));
			st.addNotice(s(p, "u_id"), "14", uid, req.str("message"), s(p, "gup_id"));
			if (!reply.isEmpty() && !reply.equals(s(p, "u_id"))) {
				st.addNotice(reply, "14", uid, req.str("message"), s(p, "gup_id"));
			}
			return ok(null);
		});
	}

	/** register20 (every item needed; the avatar may stay the user's) and update20 (the items sent): the guide of uId. */
	private static Map<String, Object> saveGuide(Store st, BackendServer.Request req, boolean register) {
		String uid = req.str("uId");
		Map<String, Object> user = st.users.get(uid), old = st.guides.get(uid);
		if (user == null) {
			return fail(1, "用户不存在");
		}
		if (!register && old == null) {
			return fail(2, "该用户还不是向导");
		}
		Map<String, Object> g = old != null ? new LinkedHashMap<String, Object>(old)
				: record("u_id", uid, "gu_created", Store.now(), "gu_heat", "0", "gu_status", "1", "gu_reviewed", "1",
						"gu_deleted", "0", "u_status", "1", "ar_cc_scode", "");
		String[][] fields = { { "guSex", "gu_sex" }, { "guAge", "gu_age" }, { "guBirthday", "gu_birthday" },
				{ "guConstellation", "gu_constellation" }, { "guIntroduce", "gu_introduce" },
				{ "guIntroDesc", "gu_intro_desc" }, { "guMobile", "gu_mobile" }, { "arCccode", "ar_cc_code" },
				{ "arPcode", "ar_pcode" }, { "arScode", "ar_scode" }, { "gu_service_info", "gu_service_info" },
				{ "gu_avatar_path_qn", "gu_avatar_path_qn" } };
		for (String[] f : fields) {
			if (!req.str(f[0]).trim().isEmpty()) {
				g.put(f[1], req.str(f[0]).trim());
			} else if (register && !f[1].equals("gu_avatar_path_qn") && !f[1].equals("gu_age")
					&& !f[1].equals("gu_constellation")) {
				return fail(1, "请填写完整的向导信息");
			}
		}
		Long birthday = seconds(s(g, "gu_birthday"));
		if (birthday == null) {
			return fail(1, "生日填写不正确");
		}
		String pname = areaName(s(g, "ar_pcode")), sname = areaName(s(g, "ar_scode"));
		if (pname.isEmpty() || sname.isEmpty()) {
			return fail(1, "服务地区不存在");
		}
		StringBuilder types = new StringBuilder();
		for (String id : s(g, "gu_service_info").split("\\|")) {
			String type = serviceType(id);
			if (type == null) {
				return fail(1, "服务特色不存在");
			}
			if (!("|" + types + "|").contains("|" + type + "|")) {
				types.append(types.length() == 0 ? "" : "|").append(type);
			}
		}
		g.put("gu_birthday", String.valueOf(birthday));
		if (req.str("guAge").trim().isEmpty()) {
			g.put("gu_age", String.valueOf(age(birthday)));
		}
		g.put("gu_service_types", types.toString());
		g.put("ar_pname", pname);
		g.put("ar_sname", sname);
		g.put("ar_type", "2");
		for (String[] r : LOCAL) {
			if (r[0].equals(s(g, "ar_pcode"))) {
				g.put("ar_type", "1");
			}
		}
		g.put("u_name", s(user, "u_name"));
		g.put("gu_avatar_path", s(user, "u_avatar_path"));
		if (s(g, "gu_avatar_path_qn").isEmpty()) {
			g.put("gu_avatar_path_qn", s(user, "u_avatar_path_qn"));
		}
		for (String f : new String[] { "gu_sex", "gu_age", "gu_constellation", "gu_introduce", "gu_intro_desc", "gu_mobile", "ar_cc_code" }) {
			g.put(f, s(g, f));
		}
		g.put("gu_updated", Store.now());
		st.guides.put(uid, g);
		user.put("isguide", "1");
		return ok(null);
	}

	/** Service tags: s_id, s_name and the category s_type (1 car, 2 inn, 4 bargains, 7 companion, 8 butler, 9 night life). */
	static final String[][] SERVICE_TYPES = { { "1", "机场接送", "1" }, { "2", "包车游", "1" }, { "3", "自驾租车", "1" },
			{ "4", "特色客栈", "2" }, { "5", "民宿预订", "2" }, { "6", "购物砍价", "4" }, { "7", "代购", "4" },
			{ "8", "陪同游览", "7" }, { "9", "旅拍跟拍", "7" }, { "10", "行程规划", "8" }, { "11", "签证咨询", "8" },
			{ "12", "机票酒店", "8" }, { "13", "酒吧导览", "9" }, { "14", "夜市美食", "9" } };

	static String serviceType(String sId) {
		for (String[] t : SERVICE_TYPES) {
			if (t[0].equals(sId.trim())) {
				return t[2];
			}
		}
		return null;
	}

	/** Unix seconds of a birthday sent as seconds or as "Y-M-D" (local time), or null. */
	static Long seconds(String date) {
		try {
			if (date.matches("-?\\d+")) {
				return Long.parseLong(date);
			}
			String[] ymd = date.split("[-/]");
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(ymd[0].trim()), Integer.parseInt(ymd[1].trim()) - 1, Integer.parseInt(ymd[2].trim()));
			return c.getTimeInMillis() / 1000;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static int age(long birthday) {
		Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
		born.setTimeInMillis(birthday * 1000);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
	}

	/** How popular a guide is: followers, messages on the board and praises of the photos. */
	static int heat(Store st, List<Map<String, Object>> photos, List<Map<String, Object>> comments, Set<String> praises,
			String uid) {
		int heat = 0;
		for (String f : st.follows) {
			heat += f.endsWith("|" + uid) ? 1 : 0;
		}
		for (Map<String, Object> c : comments) {
			heat += s(c, "gid").equals(uid) ? 1 : 0;
		}
		for (Map<String, Object> p : photos) {
			for (String k : praises) {
				heat += s(p, "u_id").equals(uid) && k.endsWith("|" + s(p, "gup_id")) ? 1 : 0;
			}
		}
		return heat;
	}

	/** A guide's message board, newest first, as CommentModel. */
	static List<Map<String, Object>> boardOf(Store st, List<Map<String, Object>> comments, String gid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : comments) {
			if (s(c, "gid").equals(gid)) {
				list.add(0, comment(st, c, "replyuser", "replyuid"));
			}
		}
		return list;
	}

	/** A comment as CommentModel: its author as user, the one it answers (or null) under replyKey. */
	static Map<String, Object> comment(Store st, Map<String, Object> c, String replyKey, String replyField) {
		return record("gupc_id", s(c, "gupc_id"), "gupc_created", s(c, "gupc_created"), "gupc_message",
				s(c, "gupc_message"), "u_id", s(c, "u_id"), "user", st.publicUser(s(c, "u_id")), replyKey,
				s(c, replyField).isEmpty() ? null : st.publicUser(s(c, replyField)));
	}

	/** A guide's photos, newest first, with their counts and whether the viewer praised each. */
	static List<Map<String, Object>> photosOf(List<Map<String, Object>> photos, List<Map<String, Object>> photoComments,
			Set<String> praises, String uid, String viewer) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : photos) {
			if (s(p, "u_id").equals(uid)) {
				list.add(0, photoFor(photoComments, praises, p, viewer));
			}
		}
		return list;
	}

	static Map<String, Object> photoFor(List<Map<String, Object>> photoComments, Set<String> praises,
			Map<String, Object> p, String viewer) {
		int praised = 0, commented = 0;
		for (String k : praises) {
			praised += k.endsWith("|" + s(p, "gup_id")) ? 1 : 0;
		}
		for (Map<String, Object> c : photoComments) {
			commented += s(c, "gup_id").equals(s(p, "gup_id")) ? 1 : 0;
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>(p);
		c.put("praise_count", String.valueOf(praised));
		c.put("comment_count", String.valueOf(commented));
		c.put("is_praised", praises.contains(viewer + "|" + s(p, "gup_id")) ? "1" : "0");
		return c;
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> r : list) {
			if (s(r, key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	/** The standard areas: provinces and municipalities at home, countries abroad, each with its cities. */
	static final String[][] LOCAL = { { "11", "北京市", "1101", "北京市" }, { "31", "上海市", "3101", "上海市" },
			{ "44", "广东省", "4401", "广州市", "4403", "深圳市" }, { "51", "四川省", "5101", "成都市" },
			{ "53", "云南省", "5301", "昆明市", "5329", "大理", "5307", "丽江市" } };
	static final String[][] FOREIGN = { { "81", "日本", "8101", "东京", "8102", "大阪", "8103", "京都" },
			{ "66", "泰国", "6601", "曼谷", "6602", "清迈" }, { "33", "法国", "3301", "巴黎" } };

	static Map<String, Object> areas() {
		return record("locallist", areaList(LOCAL, "1"), "foreignlist", areaList(FOREIGN, "2"));
	}

	private static List<Map<String, Object>> areaList(String[][] rows, String type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String[] r : rows) {
			List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
			for (int i = 2; i + 1 < r.length; i += 2) {
				cities.add(record("ar_name", r[i + 1], "ar_code", r[i]));
			}
			list.add(record("ar_code", r[0], "ar_name", r[1], "ar_parent_code", "0", "ar_type", type, "ar_is_hot",
					"1", "ar_cc_code", type.equals("1") ? "86" : r[0], "ar_cc_name", r[1], "ar_cc_is_local", type,
					"cities", cities));
		}
		return list;
	}

	/** The name of a standard area or city by its code, or "". */
	static String areaName(String code) {
		for (String[][] rows : new String[][][] { LOCAL, FOREIGN }) {
			for (String[] r : rows) {
				for (int i = 0; i + 1 < r.length; i += 2) {
					if (r[i].equals(code)) {
						return r[i + 1];
					}
				}
			}
		}
		return "";
	}

	static long num(Map<String, Object> r, String key) {
		try {
			return Long.parseLong(s(r, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

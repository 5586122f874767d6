package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The backend stand-in's partners ("约伴"): the partner profiles users register (register21, or register20 after the
 * question game), the daily quota of random cards (randPartner: DAILY cards a day, SHARE_BONUS more once shared that
 * day; the day turns at 18:00 UTC as the app's cache does), the verdicts one gives ("1" like, "2" pass; once per
 * pair) with the likes counted as the target's laidian_count and left as a partner notice, the preferred type, the
 * questions and answers, and the partner photo album.
 *
 * relation (view) is the viewer's verdict on the shown user: "0" none, "1" liked, "3" passed, "2" none given but
 * the shown user liked the viewer. getMyPartners type "3" lists mutual likes, "2" everyone the user liked.
 */
class PartnerApi {

	static final int DAILY = 10, SHARE_BONUS = 5;

	/** One user's cards of one day. */
	static class Quota {
		long day;
		int shown;
		boolean shared;
	}

	static void register(BackendServer b) {
		final Store st = b.store;
		final Random random = new Random();
		final Map<String, Quota> quotas = new HashMap<String, Quota>();
		/** Verdicts as "from|to" -> {from, to, islaidian, created}, oldest first. */
		final Map<String, Map<String, Object>> verdicts = new LinkedHashMap<String, Map<String, Object>>();
		final Map<String, Map<String, Object>> conditions = new HashMap<String, Map<String, Object>>();
		/** The question last put to a user about a target ("uId|targetUid"), and the answers given, oldest first. */
		final Map<String, Map<String, Object>> asked = new HashMap<String, Map<String, Object>>();
		final List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();

		b.route("/api/partner_new/getyuebaninfo", req -> {
			Map<String, Object> p = st.partners.get(req.str("uId"));
			if (p == null) {
				return fail(1, "还没有约伴资料");
			}
			return ok(record("laidian_count", Store.s(p, "laidian_count")));
		});
		b.route("/api/partner_new/register21", req -> {
			String uid = req.str("uId"), sex = req.str("pSex");
			LocalDate birthday = date(req.str("pBirthday"));
			if (!st.users.containsKey(uid)) {
				return fail(2, "用户不存在");
			}
			if (birthday == null || birthday.isAfter(LocalDate.now())) {
				return fail(3, "请选择出生日期");
			}
			if (!sex.equals("1") && !sex.equals("2")) {
				return fail(4, "请选择性别");
			}
			if (req.str("u_avatar_path_qn").isEmpty()) {
				return fail(5, "请上传头像");
			}
			Map<String, Object> p = profile(st, uid);
			p.put("p_sex", sex);
			p.put("p_avatar_path_qn", req.str("u_avatar_path_qn"));
			setBirthday(p, birthday);
			return ok(p);
		});
		b.route("/api/partner_new/getYuebanQuestions", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : st.questions) {
				if (s(q, "pq_fit").equals("0") || s(q, "pq_fit").equals(req.str("pSex"))) {
					list.add(q);
				}
			}
			return ok(list);
		});
		b.route("/api/partner_new/register20", req -> {
			String uid = req.str("uId"), answer = req.str("answer"), sex = req.str("pSex");
			if (!st.users.containsKey(uid)) {
				return fail(2, "用户不存在");
			}
			if (!answer.matches("[A-F](\\|[A-F])*") || answer.split("\\|").length != st.questions.size()) {
				return fail(3, "请回答全部问题");
			}
			LocalDate birthday = date(req.str("birthday"));
			if (birthday == null || (!sex.equals("1") && !sex.equals("2"))) {
				return fail(4, "请填写生日和性别");
			}
			Map<String, Object> p = profile(st, uid);
			p.put("p_sex", sex);
			if (s(p, "p_avatar_path_qn").isEmpty()) {
				p.put("p_avatar_path_qn", s(st.users.get(uid), "u_avatar_path_qn"));
			}
			setBirthday(p, birthday);
			p.put("p_answer", answer);
			Map<String, Object> outlook = outlook(answer);
			p.put("po_id", outlook.get("po_id"));
			return ok(outlook);
		});
		b.route("/api/partner_new/randPartner", req -> {
			String uid = req.str("uId"), target = req.str("uuId"), verdict = req.str("islaidian");
			Map<String, Object> me = st.partners.get(uid);
			if (me == null) {
				return fail(1, "还没有约伴资料");
			}
			if (!target.isEmpty() && st.partners.containsKey(target) && !target.equals(uid)
					&& (verdict.equals("1") || verdict.equals("2")) && !verdicts.containsKey(uid + "|" + target)) {
				give(st, verdicts, uid, target, verdict);
			}
			Quota q = quota(quotas, uid);
			int allowed = DAILY + (q.shared ? SHARE_BONUS : 0);
			Map<String, Object> data = record("laidian_count", s(me, "laidian_count"));
			if (q.shown >= allowed) {
				data.put("lefttimes", "0");
				data.put("is_shared", q.shared ? "1" : "2");
				return ok(data);
			}
			List<Map<String, Object>> candidates = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : st.partners.values()) {
				String other = s(p, "u_id");
				if (!other.equals(uid) && !s(p, "p_sex").equals(s(me, "p_sex"))
						&& !verdicts.containsKey(uid + "|" + other)) {
					candidates.add(p);
				}
			}
			if (candidates.isEmpty()) {
				return fail(3, "暂时没有更多的人了");
			}
			Map<String, Object> card = card(st, candidates.get(random.nextInt(candidates.size())));
			q.shown++;
			data.put("lefttimes", String.valueOf(allowed - q.shown));
			match(st, me, card, data);
			data.put("partnerList", java.util.Collections.singletonList(card));
			return ok(data);
		});
		b.route("/api/partner_new/view", req -> {
			String uid = req.str("uId"), me = req.str("meuId");
			Map<String, Object> p = st.partners.get(uid);
			if (p == null) {
				return fail(1, "对方还没有约伴资料");
			}
			Map<String, Object> card = card(st, p);
			Map<String, Object> mine = verdicts.get(me + "|" + uid), theirs = verdicts.get(uid + "|" + me);
			card.put("relation", mine != null ? (s(mine, "islaidian").equals("1") ? "1" : "3")
					: theirs != null && s(theirs, "islaidian").equals("1") ? "2" : "0");
			if (st.partners.containsKey(me)) {
				match(st, st.partners.get(me), card, card);
			}
			return ok(card);
		});
		b.route("/api/partner_new/enjoy", req -> {
			String me = req.str("uId1"), target = req.str("uId2"), verdict = req.str("islaidian");
			if (!st.users.containsKey(me) || !st.partners.containsKey(target) || me.equals(target)) {
				return fail(1, "用户不存在");
			}
			if (!verdict.equals("1") && !verdict.equals("2")) {
				return fail(2, "参数错误");
			}
			if (verdicts.containsKey(me + "|" + target)) {
				return fail(3, "你已经表过态了");
			}
			give(st, verdicts, me, target, verdict);
			return ok(null);
		});
		b.route("/api/partner_new/shareToFriends", req -> {
			if (!st.partners.containsKey(req.str("uId"))) {
				return fail(1, "还没有约伴资料");
			}
			Quota q = quota(quotas, req.str("uId"));
			if (q.shared) {
				return fail(2, "今天已经分享过了");
			}
			q.shared = true;
			return ok(record("lefttimes", String.valueOf(DAILY + SHARE_BONUS - q.shown)));
		});
		b.route("/api/partner_new/getOrSaveConditions", req -> {
			String uid = req.str("uId");
			if (!st.users.containsKey(uid)) {
				return fail(1, "用户不存在");
			}
			Map<String, Object> c = conditions.computeIfAbsent(uid, k -> record("pc_id", st.nextId(), "u_id", uid,
					"pc_kinds", "", "pc_created", Store.now(), "pc_updated", Store.now()));
			if (req.params.containsKey("pcKinds")) {
				c.put("pc_kinds", req.str("pcKinds"));
				c.put("pc_updated", Store.now());
				if (st.partners.containsKey(uid)) {
					st.partners.get(uid).put("p_kinds", req.str("pcKinds"));
				}
			}
			return ok(c);
		});
		b.route("/api/partner/randQuestion", req -> {
			if (!st.users.containsKey(req.str("targetUid")) || st.questions.isEmpty()) {
				return fail(1, "用户不存在");
			}
			Map<String, Object> q = st.questions.get(random.nextInt(st.questions.size()));
			asked.put(req.str("uId") + "|" + req.str("targetUid"), q);
			return ok(q);
		});
		b.route("/api/partner/answerQuestion", req -> {
			String uid = req.str("uId"), target = req.str("targetUid");
			Map<String, Object> q = asked.get(uid + "|" + target);
			if (q == null) {
				return fail(1, "没有要回答的问题");
			}
			if (req.str("pqaAnswer").trim().isEmpty() && req.str("defineAnswer").trim().isEmpty()) {
				return fail(2, "亲，你还没有回答问题哦");
			}
			Map<String, Object> a = record("pqa_id", st.nextId(), "u_id", uid, "target_uid", target, "pq_id",
					s(q, "pq_id"), "pq_content", s(q, "pq_content"), "pqa_answer", req.str("pqaAnswer").trim(),
					"define_answer", req.str("defineAnswer").trim(), "pqa_created", Store.now());
			answers.add(a);
			asked.remove(uid + "|" + target);
			return ok(a);
		});
		b.route("/api/partner_new/getMyPartners", req -> {
			String uid = req.str("uId"), type = req.str("type");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : verdicts.values()) {
				String other = s(v, "to");
				Map<String, Object> back = verdicts.get(other + "|" + uid);
				if (s(v, "from").equals(uid) && s(v, "islaidian").equals("1") && (type.equals("2")
						|| type.equals("3") && back != null && s(back, "islaidian").equals("1"))) {
					list.add(0, card(st, st.partners.get(other)));
				}
			}
			return ok(record("partnerlist", Store.page(list, req.num("page", 1), req.num("perPage", 20))));
		});
		b.route("/api/partner/uploadPhoto", req -> {
			BackendServer.Upload f = req.files.get("image[]");
			if (!st.users.containsKey(req.str("uId"))) {
				return fail(1, "用户不存在");
			}
			if (f == null || f.bytes.length == 0) {
				return fail(2, "请选择照片");
			}
			String path = UUID.randomUUID().toString().replace("-", "") + ".jpg";
			st.files.put("partner_photo/" + path, f.bytes);
			Map<String, Object> photo = record("pph_id", st.nextId(), "pph_width", "", "pph_height", "", "u_id",
					req.str("uId"), "pph_status", "1", "pph_created", Store.now(), "pph_path", path);
			photos.add(photo);
			return ok(photo);
		});
		b.route("/api/partner/getAllPhoto", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : photos) {
				if (s(p, "u_id").equals(req.str("uId"))) {
					list.add(0, p);
				}
			}
			return ok(record("photolist", Store.page(list, req.num("page", 1), req.num("perPage", 20))));
		});
	}

	/** The user's partner profile, made on first registration. */
	static Map<String, Object> profile(Store st, String uid) {
		Map<String, Object> p = st.partners.get(uid);
		if (p == null) {
			p = record("pp_id", st.nextId(), "u_id", uid, "p_sex", "", "p_avatar_path", "", "p_avatar_path_qn", "",
					"p_avatar_height", "", "p_avatar_width", "", "p_age", "", "p_birthday", "", "p_constellation", "",
					"p_answer", "", "p_status", "1", "p_kinds", "", "p_created", Store.now(), "p_updated", "",
					"p_deleted", "0", "po_id", "", "laidian_count", "0");
			st.partners.put(uid, p);
		}
		p.put("p_updated", Store.now());
		return p;
	}

	/** A profile as others see it, with the user's name and city. */
	static Map<String, Object> card(Store st, Map<String, Object> p) {
		Map<String, Object> card = new LinkedHashMap<String, Object>(p);
		Map<String, Object> u = st.publicUser(s(p, "u_id"));
		card.put("u_name", s(u, "u_name"));
		card.put("u_city", s(u, "u_city").isEmpty() ? s(u, "u_location_name") : s(u, "u_city"));
		return card;
	}

	/** The hint of the card: the same city, else constellations of one element. */
	static void match(Store st, Map<String, Object> me, Map<String, Object> card, Map<String, Object> data) {
		String city = s(card(st, me), "u_city");
		if (!city.isEmpty() && city.equals(s(card, "u_city"))) {
			data.put("is_samecity", "你们都在" + city);
		} else if (!s(me, "p_constellation").isEmpty() && !s(card, "p_constellation").isEmpty()
				&& (Integer.parseInt(s(me, "p_constellation")) - Integer.parseInt(s(card, "p_constellation"))) % 4 == 0) {
			data.put("is_matchCons", "你们的星座很配");
		}
	}

	static void give(Store st, Map<String, Map<String, Object>> verdicts, String from, String to, String verdict) {
		verdicts.put(from + "|" + to, record("from", from, "to", to, "islaidian", verdict, "created", Store.now()));
		if (verdict.equals("1")) {
			Map<String, Object> target = st.partners.get(to);
			target.put("laidian_count", String.valueOf(Integer.parseInt(s(target, "laidian_count")) + 1));
			st.addNotice(to, "1", from, "对你来电了", from);
		}
	}

	static Quota quota(Map<String, Quota> quotas, String uid) {
		long day = (System.currentTimeMillis() + 6L * 3600 * 1000) / (24L * 3600 * 1000);
		Quota q = quotas.get(uid);
		if (q == null || q.day != day) {
			q = new Quota();
			q.day = day;
			quotas.put(uid, q);
		}
		return q;
	}

	static LocalDate date(String text) {
		try {
			return LocalDate.parse(text.trim());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** Birthday, age and constellation ("1" Aries .. "12" Pisces, as the app's DateUtils numbers them). */
	static void setBirthday(Map<String, Object> p, LocalDate birthday) {
		int[] edge = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		int m = birthday.getMonthValue(), after = (m + 9) % 12 + 1;
		int star = birthday.getDayOfMonth() >= edge[m - 1] ? after : (after == 1 ? 12 : after - 1);
		p.put("p_birthday", birthday.toString());
		p.put("p_age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
		p.put("p_constellation", String.valueOf(star));
	}

	/** The outlook that the question game's answers show: the letter given most. */
	static Map<String, Object> outlook(String answer) {
		String[][] table = { { "文艺派", "慢慢走，欣赏啊。你享受旅途本身，风景和心情同样重要。", "有时太随性，计划总赶不上变化。" },
				{ "吃货派", "哪里有美食，哪里就是远方。你用味蕾记住每一座城市。", "行程常被一顿饭打乱。" },
				{ "行动派", "说走就走，你总是第一个出发的人。", "容易忽略同伴的节奏。" },
				{ "攻略派", "出发前什么都安排好了，跟着你从不迷路。", "计划被打乱时会有点焦虑。" } };
		int[] count = new int[4];
		for (String a : answer.split("\\|")) {
			count[Math.min(a.charAt(0) - 'A', 3)]++;
		}
		int best = 0;
		for (int i = 1; i < 4; i++) {
			best = count[i] > count[best] ? i : best;
		}
		return record("po_id", String.valueOf(best + 1), "po_name", table[best][0], "po_fit", "",
				"po_desc", table[best][1], "po_destroy_desc", table[best][2]);
	}
}

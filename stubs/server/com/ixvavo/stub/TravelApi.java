package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The backend stand-in's travel plans: the travel tab's lists (by kind, mine) and its hot-topic banner. */
class TravelApi {

	static final String[] HELP = { "mt_ask_for_help", "mt_car_for_help", "mt_hotel_for_help", "mt_buy_for_help" };
	static final String[] WELFARE = { "mt_postcard", "mt_shopping", "mt_souvenir" };

	static void register(BackendServer b) {
		final Store st = b.store;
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
		b.route("/api/topic/getHotTopicList", req -> {
			List<Map<String, Object>> hot = newestFirst(st.topics);
			Collections.sort(hot, (x, y) -> Long.compare(GuideApi.num(y, "comment_num"), GuideApi.num(x, "comment_num")));
			return ok(record("list", Store.page(hot, 1, 5)));
		});
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> all) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(all);
		Collections.reverse(copy);
		return copy;
	}

	/** Copies of the plans with iscollect told for this user. */
	static List<Map<String, Object>> forUser(Store st, List<Map<String, Object>> plans, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : plans) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(t);
			c.put("iscollect", st.collects.contains(uid + "|" + s(t, "mt_id")) ? "1" : "0");
			out.add(c);
		}
		return out;
	}
}

package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** The backend stand-in's chat helpers (the truth question that a chat sends). */
class ChatApi {

	static void register(BackendServer b) {
		final Store st = b.store;
		final Random random = new Random();
		// the questions already put to each pair ("uId|targetUid"), so that a pair meets them all before one repeats
		final Map<String, Set<String>> asked = new HashMap<String, Set<String>>();
		b.route("/api/partner_new/randQuestion", req -> {
			String uid = req.str("uId");
			String target = req.str("targetUid");
			if (!st.users.containsKey(uid) || target.isEmpty()) {
				return fail(1, "no such user");
			}
			if (st.questions.isEmpty()) {
				return fail(2, "no questions");
			}
			Set<String> seen = asked.computeIfAbsent(uid + "|" + target, k -> new java.util.HashSet<String>());
			List<Map<String, Object>> fresh = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : st.questions) {
				if (!seen.contains(Store.s(q, "pq_id"))) {
					fresh.add(q);
				}
			}
			if (fresh.isEmpty()) {
				seen.clear();
				fresh.addAll(st.questions);
			}
			Map<String, Object> q = fresh.get(random.nextInt(fresh.size()));
			seen.add(Store.s(q, "pq_id"));
			return ok(new LinkedHashMap<String, Object>(q));
		});
	}
}

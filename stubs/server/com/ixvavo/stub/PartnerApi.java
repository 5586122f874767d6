package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;

import java.util.Map;

/** The backend stand-in's partners: whether a user has a partner profile, and how many people liked them. */
class PartnerApi {

	static void register(BackendServer b) {
		final Store st = b.store;
		b.route("/api/partner_new/getyuebaninfo", req -> {
			Map<String, Object> p = st.partners.get(req.str("uId"));
			if (p == null) {
				return fail(1, "还没有约伴资料");
			}
			return ok(record("laidian_count", Store.s(p, "laidian_count")));
		});
	}
}

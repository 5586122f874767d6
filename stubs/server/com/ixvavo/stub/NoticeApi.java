package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;

/**
 * The backend stand-in's parts that every area shares: follows (contact/add, contact/remove), reports, and the
 * notices to users (listed, read and cleared here; left by the other areas through Store.addNotice).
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
		b.route("/api/report/addcommonreport", req -> {
			if (req.str("contype").isEmpty() && req.str("message").trim().isEmpty()) {
				return fail(1, "请选择举报原因");
			}
			st.reports.add(record("uid", req.str("uid"), "tuid", req.str("tuid"), "type", req.str("type"),
					"contype", req.str("contype"), "message", req.str("message"), "created", Store.now()));
			return ok(null);
		});
	}
}

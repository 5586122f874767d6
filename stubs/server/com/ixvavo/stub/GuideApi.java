package com.ixvavo.stub;

import static com.ixvavo.stub.BackendServer.fail;
import static com.ixvavo.stub.BackendServer.ok;
import static com.ixvavo.stub.Store.record;
import static com.ixvavo.stub.Store.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The backend stand-in's guides: the guide tab's list, search, hot areas and banner, a guide's view, the version check. */
class GuideApi {

	static final int ALL = -256;

	static void register(BackendServer b) {
		final Store st = b.store;
		b.route("/api/guide/getByCodeAndService", req -> {
			int arCode = req.num("arCode", ALL), sType = req.num("sType", ALL);
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : st.guides.values()) {
				boolean area = arCode == ALL || String.valueOf(arCode).equals(s(g, "ar_pcode"))
						|| String.valueOf(arCode).equals(s(g, "ar_scode"));
				boolean type = sType == ALL || Arrays.asList(s(g, "gu_service_types").split("\\|")).contains(String.valueOf(sType));
				if (area && type) {
					found.add(g);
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
			Map<String, Object> g = st.guides.get(req.str("uId"));
			if (g == null) {
				return fail(2, "该用户还不是向导");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>(g);
			data.put("isguanzhu", "0");
			data.put("commentlist", new ArrayList<Object>());
			data.put("photolist", new ArrayList<Object>());
			return ok(data);
		});
		b.route("/api/version/check", req -> ok(st.latestVersion));
	}

	static long num(Map<String, Object> r, String key) {
		try {
			return Long.parseLong(s(r, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

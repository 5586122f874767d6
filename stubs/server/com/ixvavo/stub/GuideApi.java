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
		b.route("/api/guide/getStandardAreas", req -> ok(areas()));
		b.route("/api/userinfo/getStandardAreas", req -> ok(areas()));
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

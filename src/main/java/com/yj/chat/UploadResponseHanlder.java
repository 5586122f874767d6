/*
 * Turns the raw upload reply body into an UploadResponse. handleResponse parses the JSON, reads
 * code (a missing code means -1), takes the key through findKey and reads the text from msg or
 * else message. Any parse error yields code -1 with the exception text.
 */
package com.yj.chat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析上传接口的回复 {"code":0,"data":{"key":"..."}}。
 * data 里依次找 key / url / attKey / name；data 也可以直接是字符串或数组（取第一个）。
 */
public class UploadResponseHanlder {
	/**
	 * Order matters: the first non-empty string among these names wins, so {"url":"u","key":""}
	 * gives "u".
	 */
	private static final String[] KEY_NAMES = { "key", "url", "attKey", "name" };

	public UploadResponse handleResponse(int httpCode, String body) {
		if (body == null || body.trim().length() == 0) {
			return new UploadResponse(httpCode, -1, "", "empty response");
		}
		try {
			JSONObject json = new JSONObject(body.trim());
			int code = json.optInt("code", -1);
			String key = findKey(json.opt("data"));
			// Falls back to looking for the key at the top level, e.g. {"code":0,"key":"k"}.
			if (key.length() == 0) {
				key = findKey(json);
			}
			return new UploadResponse(httpCode, code, key, json.optString(
					"msg", json.optString("message", "")));
		} catch (Exception e) {
			return new UploadResponse(httpCode, -1, "", e.toString());
		}
	}

	private static String findKey(Object data) {
		if (data instanceof String) {
			return (String) data;
		}
		if (data instanceof JSONArray) {
			JSONArray arr = (JSONArray) data;
			// Only the first element is tried, recursively, so ["a","b"] yields "a".
			return arr.length() > 0 ? findKey(arr.opt(0)) : "";
		}
		if (data instanceof JSONObject) {
			JSONObject obj = (JSONObject) data;
			for (String name : KEY_NAMES) {
				Object v = obj.opt(name);
				if (v instanceof String && ((String) v).length() > 0) {
					return (String) v;
				}
			}
		}
		return "";
	}
}

/*
 * Hands out a new RequestParams on each call whose put(String, Object) stores any Number or
 * Boolean as its string form, so 5 becomes "5". Other values pass through unchanged.
 */
package com.yj.common;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数的起点：每次返回一个新的 RequestParams，调用方再放入各自的参数。
 * loopj 1.4.4 没有 put(String, int)：put 进去的数字落到 put(String, Object)，发送时被丢掉，所以在这里转成文字。
 */
public class BaseRequestParams {
	public static RequestParams getRequestParams() {
		return new RequestParams() {
			@Override
			public void put(String key, Object value) {
				if (value instanceof Number || value instanceof Boolean) {
					super.put(key, String.valueOf(value));
				} else {
					super.put(key, value);
				}
			}
		};
	}
}

package com.yj.common;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数的起点：每次返回一个新的 RequestParams，调用方再放入各自的参数。
 */
public class BaseRequestParams {
	public static RequestParams getRequestParams() {
		return new RequestParams();
	}
}

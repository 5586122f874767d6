package com.yj.handler;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 接口回调（JSON）。HttpCacheUtil.getDataFromAll 会先以缓存的回复调用 onSuccess，再以网络回复调用。
 */
public class FirstCacheHandler extends JsonHttpResponseHandler {
}

package com.yj.handler;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 接口回调（JSON）。HttpCacheUtil.getDataFromAll 会先以缓存的回复调用 onSuccess，再以网络回复调用。
 */
public class FirstCacheHandler extends JsonHttpResponseHandler {

	/**
	 * loopj 1.4.4 reaches a handler from the main thread only through a WeakReference: a handler that nothing else
	 * holds could be collected before its reply is handled, and the reply lost. HttpCacheUtil keeps each one here
	 * from sending until its finish message is handled.
	 */
	private static final Set<FirstCacheHandler> PENDING = Collections
			.synchronizedSet(new HashSet<FirstCacheHandler>());

	public static void keep(FirstCacheHandler handler) {
		if (handler != null) {
			PENDING.add(handler);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			PENDING.remove(this);
		}
	}
}

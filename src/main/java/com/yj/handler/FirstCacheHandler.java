package com.yj.handler;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 接口回调（JSON）。HttpCacheUtil.getDataFromAll 会先以缓存的回复调用 onSuccess，再以网络回复调用。
 * <p>
 * async-http 1.4.4 的消息 Handler 只弱引用回调对象：请求线程发出消息后、主线程处理前若发生 GC，
 * 回调对象被回收，回复就丢了。所以从发出第一条消息起到主线程处理完 finish 消息为止，这里强引用它。
 */
public class FirstCacheHandler extends JsonHttpResponseHandler {

	private static final Set<FirstCacheHandler> PENDING = Collections
			.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<FirstCacheHandler, Boolean>()));

	@Override
	protected void sendMessage(Message msg) {
		PENDING.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		try {
			super.handleMessage(msg);
		} finally {
			if (msg.what == FINISH_MESSAGE) {
				PENDING.remove(this);
			}
		}
	}
}

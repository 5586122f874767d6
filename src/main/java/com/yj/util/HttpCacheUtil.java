/*
 * Sends every API request as a POST through one shared AsyncHttpClient. getClient builds the
 * client on first use and sets the proxy again when the http.proxyHost / http.proxyPort pair
 * changes. Each request gets its own child HTTP context, and its callback is wrapped by held.
 * target may rewrite https to http before sending. getDataFromAll first passes the last cached
 * successful JSON reply to the caller's handler, then requests the network and refreshes the cache
 * when the reply's code is 0.
 */
package com.yj.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;

/**
 * 所有接口请求都经这里发出：共用一个 AsyncHttpClient，一律 POST（参数里有文件时为 multipart）。
 * 设置了 JVM 属性 http.proxyHost / http.proxyPort 时，请求经该代理发出。
 */
public class HttpCacheUtil {

	/**
	 * Created on the first getClient call and reused for all later requests.
	 */
	private static AsyncHttpClient client;
	/**
	 * The host:port text last passed to setProxy, so setProxy runs only when the properties
	 * change. Example: host h and port 8080 give "h:8080", and later calls with the same pair skip
	 * setProxy.
	 */
	private static String proxyApplied;

	/** 共用的 client；代理属性变化时重新设置代理 */
	public static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient() {
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext httpContext,
						HttpUriRequest request, String contentType,
						ResponseHandlerInterface handler, Context context) {
					// 每个请求用自己的 context（以共用的为父），并发的请求不互相读到对方的连接
					return super.sendRequest(c, new BasicHttpContext(httpContext), request,
							contentType, held(handler), context);
				}
			};
		}
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (host != null && host.length() > 0 && port != null && port.length() > 0) {
			String proxy = host + ":" + port;
			if (!proxy.equals(proxyApplied)) {
				try {
					// A port that doesn't parse is printed and skipped; proxyApplied keeps its old
					// value, so the next call tries again.
					client.setProxy(host, Integer.parseInt(port.trim()));
					proxyApplied = proxy;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return client;
	}

	/**
	 * A plain request with no cache; params may be null.
	 */
	public static void getDatafromUrl(String url, RequestParams params, FirstCacheHandler handler) {
		getClient().post(target(url), params, handler);
	}

	/**
	 * loopj 1.4.4 只经弱引用找到回调：别处不再持有的回调可能在回复处理前被回收，回复就被丢掉。
	 * 所以请求经这个代理持有回调；finish 消息发出后，再由排在它后面的一条主线程消息持有到它处理完
	 */
	private static ResponseHandlerInterface held(final ResponseHandlerInterface handler) {
		// A null handler is passed on as null, without a wrapper.
		if (handler == null) {
			return null;
		}
		return (ResponseHandlerInterface) Proxy.newProxyInstance(
				ResponseHandlerInterface.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							// Each interface call goes on to the real handler. The handler's own
							// exception is unwrapped from InvocationTargetException, so loopj sees
							// what the handler threw.
							return method.invoke(handler, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						} finally {
							// This runs in finally, so the main-thread message holding the handler
							// is posted even when sendFinishMessage threw.
							if (method.getName().equals("sendFinishMessage")) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									final Object kept = handler;

									@Override
									public void run() {
									}
								});
							}
						}
					}
				});
	}

	/**
	 * 设置了 JVM 属性 backend.plainHttp=true 时，https 地址改用 http 发出：这个设置只给本机只讲明文 HTTP
	 * 的服务替身；系统或 Wi-Fi 的代理不会使 https 降为 http
	 */
	public static String target(String url) {
		if (Boolean.getBoolean("backend.plainHttp") && url.startsWith("https://")) {
			return "http://" + url.substring("https://".length());
		}
		return url;
	}

	public static void getDatafromUrl(String url, FirstCacheHandler handler) {
		getDatafromUrl(url, null, handler);
	}

	/**
	 * 先用缓存里上次成功（code 为 0）的回复回调一次 onSuccess，再请求网络；网络回复 code 为 0 时
	 * 存入缓存。缓存键为 FLFile.changeUrlToName(url + 参数)。
	 */
	public static void getDataFromAll(String url, final ACache cache, RequestParams params,
			final FirstCacheHandler handler) {
		// The params text is part of the key, so the same URL with different params is cached
		// separately; null params add nothing.
		final String key = FLFile.changeUrlToName(url + (params == null ? "" : params.toString()));
		if (cache != null) {
			String cached = cache.getAsString(key);
			// The cached reply reaches the handler at once on the calling thread, before onStart
			// of the network request. A cached value that isn't valid JSON is printed and skipped,
			// and the network request still goes ahead.
			if (cached != null && cached.length() > 0) {
				try {
					handler.onSuccess(200, new Header[0], new JSONObject(cached));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Every callback is forwarded to the caller's handler; only the JSONObject success path
		// touches the cache.
		getClient().post(target(url), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				handler.onStart();
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optInt with default -1 means a missing or non-numeric code is never cached.
				// Example: {"code":0} is stored, while {"code":1} is forwarded but not stored, so
				// the cache keeps the last good reply.
				if (cache != null && response != null && response.optInt("code", -1) == 0) {
					cache.put(key, response.toString());
				}
				handler.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				handler.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				handler.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				handler.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String responseBody) {
				handler.onFailure(statusCode, headers, throwable, responseBody);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				handler.onFailure(e, errorResponse);
			}
		});
	}

	public static void getDataFromAll(String url, ACache cache, FirstCacheHandler handler) {
		getDataFromAll(url, cache, null, handler);
	}

	/** URL 编码（UTF-8）；null 得到 "" */
	public static String encode(String s) {
		// null gives "", and an encoding failure returns s unchanged.
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}

/*
 * Builds a multipart form from a PostRequest, sends it on the shared client and turns the reply
 * into an UploadResponse. A one-slot array and a CountDownLatch carry the result from the response
 * callback back to the waiting caller for at most 120 seconds. File, network, timeout and
 * interrupt failures come back as an UploadResponse with code -1.
 */
package com.yj.chat;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yj.util.HttpCacheUtil;

import org.apache.http.Header;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 聊天附件的上传：processRequest 经共用的 HttpCacheUtil client 以 multipart POST 发送，
 * 并阻塞到服务器回复，只能在工作线程调用。
 */
public class TVMClient {
	private static final long TIMEOUT_SECONDS = 120;
	private static TVMClient sInstance;

	private TVMClient() {
	}

	public static synchronized TVMClient getInstance() {
		if (sInstance == null) {
			sInstance = new TVMClient();
		}
		return sInstance;
	}

	/**
	 * @return 服务器的回复；文件不存在、网络出错或超时时是一个失败的 UploadResponse
	 */
	public UploadResponse processRequest(PostRequest request,
			final UploadResponseHanlder handler) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> e : request.getFields().entrySet()) {
			// Null field values are sent as empty strings.
			params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		// A null path or a file that does not exist throws here and ends the upload before any
		// request is made.
		try {
			File file = new File(request.getFilePath());
			String mime = request.getMimeType();
			params.put(request.getFileField(), file,
					TextUtils.isEmpty(mime) ? "application/octet-stream" : mime);
		} catch (Exception e) {
			CLog.e(e);
			return new UploadResponse(0, -1, "", "file not found");
		}
		// The anonymous handler cannot assign a local variable, so the result goes through this
		// one-element array; whichever callback runs counts the latch down once.
		final UploadResponse[] result = new UploadResponse[1];
		final CountDownLatch latch = new CountDownLatch(1);
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				result[0] = handler.handleResponse(statusCode, toText(body));
				latch.countDown();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] body, Throwable error) {
				result[0] = new UploadResponse(statusCode, -1, "",
						String.valueOf(error));
				latch.countDown();
			}
		};
		// 回调在请求线程上直接执行，不依赖调用线程的 Looper
		responseHandler.setUseSynchronousMode(true);
		HttpCacheUtil.getClient().post(HttpCacheUtil.target(request.getUrl()), params, responseHandler);
		try {
			// On timeout a failure is returned even though the request may still finish later; its
			// late result is written to the array and ignored.
			if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				return new UploadResponse(0, -1, "", "timeout");
			}
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
			return new UploadResponse(0, -1, "", "interrupted");
		}
		return result[0];
	}

	/**
	 * Decodes the body as UTF-8 and falls back to the platform charset; null becomes "", which
	 * UploadResponseHanlder reports as an empty response.
	 */
	private static String toText(byte[] body) {
		if (body == null) {
			return "";
		}
		try {
			return new String(body, "UTF-8");
		} catch (Exception e) {
			return new String(body);
		}
	}
}

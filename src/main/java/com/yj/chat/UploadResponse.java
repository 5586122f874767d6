/*
 * Immutable result of one attachment upload, built both from parsed server replies and from local
 * failures, which use code -1.
 */
package com.yj.chat;

/**
 * 附件上传的结果：HTTP 状态码、接口的 code 和保存后的 key。
 */
public class UploadResponse {
	private final int mHttpCode;
	private final int mCode;
	private final String mKey;
	private final String mMessage;

	public UploadResponse(int httpCode, int code, String key, String message) {
		mHttpCode = httpCode;
		mCode = code;
		// A null key or message is stored as "", so the getters never return null.
		mKey = key == null ? "" : key;
		mMessage = message == null ? "" : message;
	}

	/** HTTP 200 且接口 code 为 0 */
	public boolean requestWasSuccessful() {
		// For example, a 200 reply whose JSON has no code gets -1 and counts as failed.
		return mHttpCode == 200 && mCode == 0;
	}

	public int getHttpCode() {
		return mHttpCode;
	}

	public int getCode() {
		return mCode;
	}

	public String getKey() {
		return mKey;
	}

	public String getMessage() {
		return mMessage;
	}
}

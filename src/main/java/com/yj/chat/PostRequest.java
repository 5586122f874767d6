package com.yj.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次 multipart 上传：表单字段 + 一个文件。
 */
public class PostRequest {
	private final Map<String, String> mFields;
	private final String mUrl;
	private final String mFilePath;
	private final String mMimeType;
	private final String mFileField;

	/**
	 * @param fields    表单字段
	 * @param url       上传地址
	 * @param filePath  要上传的文件
	 * @param mimeType  文件的 MIME 类型，"" 表示未知
	 * @param fileField 文件的表单字段名
	 */
	public PostRequest(Map<String, String> fields, String url,
			String filePath, String mimeType, String fileField) {
		mFields = fields == null ? new HashMap<String, String>() : fields;
		mUrl = url;
		mFilePath = filePath;
		mMimeType = mimeType;
		mFileField = fileField;
	}

	public Map<String, String> getFields() {
		return mFields;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public String getFileField() {
		return mFileField;
	}
}

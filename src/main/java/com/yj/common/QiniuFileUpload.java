/*
 * An instance handles one batch. startUpload makes a key per file and posts every file without
 * waiting; the counter remaining tracks successful replies, and finish reports the result at most
 * once. remaining and finished are shared between the loop and the response callbacks, so their
 * updates go through synchronized methods.
 */
package com.yj.common;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yj.util.HttpCacheUtil;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * 把文件上传到图片存储（QiniuUtil.HOST + "/upload"）：每个文件一次 multipart POST，参数 key 为
 * “目录/唯一文件名”、file 为文件。全部回复 code 为 0 时在主线程回调 onSuccess(keys)，
 * keys 与传入的文件一一对应；任何一个失败则只回调一次 onFailure()。
 */
public class QiniuFileUpload {

	public interface UploadHandler {
		void onSuccess(String[] fileNames);

		void onFailure();
	}

	private static final String UPLOAD_URL = QiniuUtil.HOST + "/upload";

	private final String folder;
	private final File[] files;
	private final UploadHandler handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String[] keys;
	/**
	 * Counts down from the number of files; reaching zero means every file succeeded.
	 */
	private int remaining;
	/**
	 * Once true, later results are ignored, so after the first failure neither a second failure
	 * nor a late success reports again.
	 */
	private boolean finished;

	public QiniuFileUpload(String folder, File[] files, UploadHandler handler) {
		this.folder = folder;
		this.files = files;
		this.handler = handler;
	}

	public void startUpload() {
		// A null or empty file list is reported as a failure, not as an empty success.
		if (files == null || files.length == 0) {
			finish(false);
			return;
		}
		keys = new String[files.length];
		remaining = files.length;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// A null file or a path that is not a regular file fails the whole batch. Files
			// earlier in the loop have already been posted.
			if (file == null || !file.isFile()) {
				finish(false);
				return;
			}
			// Example: folder "chat" and file "IMG.PNG" give "chat/" plus a random UUID plus
			// ".png".
			keys[i] = folder + "/" + UUID.randomUUID().toString() + extension(file);
			RequestParams params = new RequestParams();
			params.put("key", keys[i]);
			try {
				params.put("file", file);
			} catch (Exception e) {
				finish(false);
				return;
			}
			HttpCacheUtil.getClient().post(UPLOAD_URL, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					int code = -1;
					try {
						// A reply that is not UTF-8 JSON, or that has no code, counts as -1, and
						// -1 is a failure.
						code = new JSONObject(new String(body, "UTF-8")).optInt("code", -1);
					} catch (Exception e) {
						code = -1;
					}
					if (code == 0) {
						oneDone();
					} else {
						finish(false);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body,
						Throwable error) {
					finish(false);
				}
			});
		}
	}

	private synchronized void oneDone() {
		remaining--;
		if (remaining == 0) {
			finish(true);
		}
	}

	/** 只回调一次，并总在主线程 */
	private synchronized void finish(final boolean ok) {
		if (finished) {
			return;
		}
		finished = true;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (handler == null) {
					return;
				}
				if (ok) {
					handler.onSuccess(keys);
				} else {
					handler.onFailure();
				}
			}
		};
		// Runs at once when already on the main thread, otherwise posts to it, so the handler
		// always runs on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	private static String extension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A dot that is not the last character, with a suffix of at most six characters counting
		// the dot, is kept in lower case: "a.jpeg" gives ".jpeg". A name with no dot, or
		// "x.backup", gives ".jpg".
		if (dot >= 0 && dot < name.length() - 1 && name.length() - dot <= 6) {
			return name.substring(dot).toLowerCase();
		}
		return ".jpg";
	}
}

/*
 * Sends each error message to logcat, then appends it with a timestamp to a log file under the SD
 * card path. The method is synchronized, so concurrent callers never write to the file at the same
 * moment. Any failure while writing is only logged as a warning.
 */
package com.yj.util;

import android.util.Log;

import com.yj.common.FLFile;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志同时写入 logcat 和 SD 卡上的 wqtx/log/log.txt（写不了文件时只写 logcat）
 */
public class FileLog {
	private static final String TAG = "FileLog";

	public static synchronized void e(String msg) {
		Log.e(TAG, msg == null ? "null" : msg);
		FileWriter writer = null;
		try {
			File dir = new File(FLFile.getSDPath() + "/wqtx/log");
			// When the directory can't be created, the message stays in logcat only.
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			writer = new FileWriter(new File(dir, "log.txt"), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(new Date());
			writer.write(time + " " + msg + "\n");
		} catch (Exception e) {
			Log.w(TAG, "write log file failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}

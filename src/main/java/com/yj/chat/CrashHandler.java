/*
 * Installs itself as the process-wide uncaught-exception handler through getInstance and init. On
 * a crash it writes a text report with the time, app version, device, Android version, thread name
 * and stack trace, and logs where the report went. It then passes the exception to the handler
 * that was the default before init, so normal crash handling still takes place. init has to run
 * before a crash can be recorded.
 */
package com.yj.chat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃报告写到应用外部文件目录下的 Constants.BUG_DIR 文件夹，
 * 再交给原来的默认处理器（系统照常结束进程）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	/**
	 * Lazily creates the single instance; the method is synchronized so two threads calling at
	 * once cannot create two.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为本进程的默认未捕获异常处理器
	 */
	public void init(Context context) {
		// Keeps the application context rather than the caller's context, because the handler
		// lives for the whole process; falls back to the given context when getApplicationContext
		// returns null.
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this handler as its own predecessor, and a
		// crash would call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing the report, including one thrown here, is only logged, so the
		// previous handler is still called.
		try {
			File file = saveReport(thread, ex);
			Log.e(TAG, "crash report: " + file, ex);
		} catch (Throwable t) {
			Log.e(TAG, "could not write the crash report", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private File saveReport(Thread thread, Throwable ex) throws Exception {
		File root = mContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so internal files
		// storage is used instead.
		if (root == null) {
			root = mContext.getFilesDir();
		}
		File dir = new File(root, Constants.BUG_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IllegalStateException("cannot create " + dir);
		}
		Date now = new Date();
		// The file name holds the crash time down to milliseconds in a US locale, so it uses
		// Western digits and two crashes in the same second get different files.
		String name = "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
		File file = new File(dir, name);

		StringBuilder sb = new StringBuilder();
		sb.append("time: ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now))
				.append('\n');
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			sb.append("app: ").append(mContext.getPackageName()).append(' ')
					.append(pi.versionName).append(" (").append(pi.versionCode).append(")\n");
		} catch (Exception e) {
			// If the package info cannot be read, the line still records the package name, just
			// without the version.
			sb.append("app: ").append(mContext.getPackageName()).append('\n');
		}
		sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append('\n');
		sb.append("android: ").append(Build.VERSION.RELEASE).append(" (sdk ")
				.append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("thread: ").append(thread == null ? "" : thread.getName()).append("\n\n");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();
		sb.append(sw.toString());

		// Writes UTF-8 bytes and closes the stream in finally even when the write fails; any
		// failure propagates to uncaughtException.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(sb.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return file;
	}
}

/*
 * Downloads one update package at a time on a worker thread and shows its progress in a
 * notification. The worker writes to a .part file and posts each progress change to the main
 * thread. When the download ends it posts the result back, which clears the downloading flag,
 * shows the final notification and stops the service. The final notification opens the installer
 * with a file URI before Android 7.0 and with an UpdateFileProvider content URI from 7.0 on.
 */
package com.ixvavo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixvavo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 新版本下载：下载 intent 的 "url" 到外部存储的应用目录，通知栏显示进度，完成后自行停止
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	private static final String CHANNEL_ID = "update_download";
	/**
	 * The progress and final notifications share one id, so the final one replaces the progress
	 * one.
	 */
	private static final int NOTIFY_ID = 0x7d0;

	private NotificationManager notificationManager;
	private Handler mainHandler;
	/**
	 * Set in onStartCommand and cleared in a task posted to the main thread. onStartCommand reads
	 * it to reject a second start.
	 */
	private volatile boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mainHandler = new Handler(Looper.getMainLooper());
		// Notification channels exist from API 26. Low importance keeps the frequent progress
		// updates silent.
		if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					"版本更新", NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		// A start that arrives during a download is ignored. stopSelf(startId) is skipped then,
		// because this is the latest start and calling it would stop the running download's
		// service.
		if (TextUtils.isEmpty(url) || downloading) {
			// 没有地址，或已在下载中
			if (!downloading) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		downloading = true;
		// Shows an indeterminate 0% bar before the first byte arrives.
		showProgress(0, 0, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = download(url);
				// The result is handled on the main thread, where the downloading flag is read.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						downloading = false;
						showFinished(file);
						stopSelf();
					}
				});
			}
		}, "UpdateService").start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载到外部存储的应用目录；失败返回 null
	 */
	private File download(String url) {
		File dir = downloadDir(this);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name comes from the URL, so a new download with the same name replaces the older
		// package.
		File target = new File(dir, fileNameOf(url));
		// The .part file keeps an incomplete download from appearing under the final name.
		File tmp = new File(dir, target.getName() + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download " + url + " -> HTTP " + status);
				return null;
			}
			// The length is -1 when the server sends none. The percent then stays 0 and the bar
			// stays indeterminate.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// A notification is posted only when the whole percent changes, not for every 8 KB
				// chunk. For example, 5,000,000 of 20,000,000 bytes gives 25.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					final int p = percent;
					// These are final copies for the posted Runnable, since the loop variables
					// keep changing.
					final long d = done, t = total;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showProgress(p, d, t);
						}
					});
				}
			}
			out.close();
			out = null;
			// Removes an earlier package with the same name before the new one is renamed into
			// place.
			if (target.exists()) {
				target.delete();
			}
			// A failed rename returns null, and finally then deletes the .part file.
			if (!tmp.renameTo(target)) {
				return null;
			}
			return target;
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + url, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			// This runs on every path. After a successful rename tmp no longer exists; otherwise
			// any partial file is removed.
			if (tmp.exists()) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 安装包的下载目录：外部存储的应用目录，没有外部存储时为内部的应用目录；UpdateFileProvider 也从这里读 */
	static File downloadDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	private static String fileNameOf(String url) {
		String path = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(path)) {
			return "update.apk";
		}
		// Characters other than letters, digits, dot, underscore and hyphen become underscores, so
		// a decoded segment "app v2.apk" gives app_v2.apk. A URL with no path segment gives
		// update.apk.
		return path.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private Notification.Builder newBuilder() {
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			// The constructor that takes a channel id is needed from API 26, and older versions
			// use the one without it.
			b = new Notification.Builder(this, CHANNEL_ID);
		} else {
			b = new Notification.Builder(this);
		}
		b.setSmallIcon(R.drawable.ic_launcher);
		return b;
	}

	/** 通知栏进度 */
	private void showProgress(int percent, long done, long total) {
		if (notificationManager == null) {
			return;
		}
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_down);
		views.setTextViewText(R.id.down_notify_app, getString(R.string.app_name));
		views.setTextViewText(R.id.down_notify_tv, "正在下载 " + percent + "%");
		// The bar is indeterminate when the total is unknown (0 or -1).
		views.setProgressBar(R.id.down_notify_pb, 100, percent, total <= 0);
		// For example, 1,572,864 done of 10,485,760 bytes shows 1.5M/10.0M. Without a total only
		// the bytes done are shown.
		views.setTextViewText(R.id.down_notify_file_size,
				total > 0 ? formatSize(done) + "/" + formatSize(total) : formatSize(done));
		Notification.Builder b = newBuilder();
		// Ongoing keeps the progress notification from being swiped away.
		b.setContent(views).setOngoing(true).setTicker("开始下载新版本");
		notificationManager.notify(NOTIFY_ID, b.getNotification());
	}

	/** 下载结束：成功时点击安装，失败时提示 */
	private void showFinished(File file) {
		if (notificationManager == null) {
			return;
		}
		Notification.Builder b = newBuilder();
		b.setAutoCancel(true).setContentTitle(getString(R.string.app_name));
		if (file == null) {
			b.setContentText("下载失败，请稍后重试");
		} else {
			b.setContentText("下载完成，点击安装");
			// 7.0 起 file:// 不能交给其他应用，改由 UpdateFileProvider 以 content:// 交出并授权读取
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file)
					: UpdateFileProvider.uriFor(file), UpdateFileProvider.APK_TYPE);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Android 12 and later require a PendingIntent to declare whether it is mutable.
			// Immutable is enough because nothing fills in this intent later.
			b.setContentIntent(PendingIntent.getActivity(this, 0, install,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(NOTIFY_ID, b.getNotification());
	}

	private static String formatSize(long bytes) {
		// Below 1024 bytes the size is printed in bytes, then in K or M with one decimal, so 2048
		// gives 2.0K. Locale.US keeps the decimal separator a dot.
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", bytes / 1024f);
		}
		return String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f);
	}
}

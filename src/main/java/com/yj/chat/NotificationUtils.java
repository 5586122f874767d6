/*
 * Posts and cancels status-bar notifications for chat messages. doNotify wraps the given Intent in
 * a PendingIntent that opens an activity, creates the chat channel when needed on API 26 and
 * later, then posts the notification. A later post with the same notifyId replaces the earlier
 * one, and clearNotify removes it by that id.
 */
package com.yj.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 状态栏通知。
 */
public class NotificationUtils {
	private static final String CHANNEL_ID = "chat_message";

	/**
	 * @param notifyId  同一 id 的通知互相替换
	 * @param requestCode PendingIntent 的请求码
	 */
	@SuppressWarnings("deprecation")
	public static void doNotify(Intent intent, Context context, int icon,
			String ticker, String title, String text, boolean sound,
			boolean vibrate, int notifyId, int requestCode) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same requestCode take this
		// Intent's extras instead of keeping the old ones; FLAG_IMMUTABLE is added from API 23.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(context, requestCode,
				intent, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel is created only the first time; on API 26 and later a notification
			// posted to a channel that does not exist is not shown.
			if (nm.getNotificationChannel(CHANNEL_ID) == null) {
				nm.createNotificationChannel(new NotificationChannel(
						CHANNEL_ID, "聊天消息",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// With both flags false, defaults stays 0, so the notification makes no sound and does not
		// vibrate.
		int defaults = 0;
		if (sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setContentIntent(pi)
				.setAutoCancel(true).setWhen(System.currentTimeMillis())
				.setDefaults(defaults);
		nm.notify(notifyId, builder.build());
	}

	public static void clearNotify(Context context, int notifyId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(notifyId);
		}
	}
}

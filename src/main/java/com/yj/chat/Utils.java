/*
 * Static helpers for the chat feature. They check external storage state and free space, create
 * the image and voice folders on that storage, build file names that do not collide, check that an
 * Intent can be started, and format a relative time label for message timestamps.
 */
package com.yj.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天用的 SD 卡、文件与时间工具。
 */
public class Utils {
	/** 剩余空间少于这个值时认为 SD 卡已满 */
	private static final long MIN_FREE_BYTES = 2L * 1024 * 1024;

	public static boolean isSDCardUnavailable() {
		return !Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 被共享给电脑（USB 存储）时 SD 卡处于忙状态 */
	public static boolean isSDCardBusy() {
		return Environment.MEDIA_SHARED.equals(Environment
				.getExternalStorageState());
	}

	public static boolean isSDCardFull() {
		try {
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Less than 2 MB (2 × 1024 × 1024 bytes) free counts as full; if the stats cannot be
			// read, the card is reported as not full.
			return fs.getAvailableBytes() < MIN_FREE_BYTES;
		} catch (Exception e) {
			return false;
		}
	}

	/** <SD>/wqtx/images，没有则创建 */
	public static String getImageRoot() {
		return getDir("images");
	}

	/** <SD>/wqtx/voice，录音文件存放处 */
	public static String getVoiceRoot() {
		return getDir("voice");
	}

	/**
	 * Both folders sit under Constants.PENGYOU on external storage and are created on first use,
	 * together with any missing parents.
	 */
	private static String getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				Constants.PENGYOU + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** dir 下的 name；重名时在扩展名前加 _1、_2… */
	public static String getUniqueFileName(String dir, String name) {
		File f = new File(dir, name);
		if (!f.exists()) {
			return f.getAbsolutePath();
		}
		// Because of dot > 0, a name that starts with a dot, such as .nomedia, is treated as
		// having no extension.
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		int i = 1;
		// Counts up until a name is free: with a.jpg and a_1.jpg taken, the result is a_2.jpg.
		while (f.exists()) {
			f = new File(dir, base + "_" + i + ext);
			i++;
		}
		return f.getAbsolutePath();
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, which
		// are the ones startActivity can launch with this Intent.
		return !context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * 距现在的时间：刚刚 / N分钟前 / N小时前 / 昨天 / N天前，超过 30 天显示日期。
	 */
	public static String computeFromNowStr(long ms) {
		long diff = System.currentTimeMillis() - ms;
		// A timestamp in the future gives a negative diff and is also shown as 刚刚.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		long minutes = diff / (60 * 1000L);
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		// Integer division makes 24 to 47 hours count as 昨天; for example, 36 hours gives days 1,
		// while 90 minutes gives 1小时前.
		if (days == 1) {
			return "昨天";
		}
		if (days < 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(new Date(ms));
	}
}

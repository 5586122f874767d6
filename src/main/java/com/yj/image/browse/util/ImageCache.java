/*
 * Two-level cache for the image loader. The first level is one process-wide LruCache of decoded
 * bitmaps, sized in kilobytes. The second is a per-instance disk directory holding one downloaded
 * file per source, named by an MD5 hex of the source. ImageFetcher gets a file from
 * getDiskCacheFile and writes into it. The worker later calls trimDiskCache, which drops the least
 * recently touched files once the directory passes 20 MB. ImageCacheParams chooses the directory
 * and the memory budget before construction.
 */
package com.yj.image.browse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存：内存（LruCache，进程内共用）+ 磁盘（下载的原图，每个地址一个文件）
 */
public class ImageCache {

	/**
	 * By default the memory cache may use one eighth of the app's maximum heap.
	 */
	private static final float DEFAULT_MEM_CACHE_PERCENT = 0.125f;
	/** 磁盘缓存上限 */
	private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;

	/** 解码后的图片，所有 ImageCache 共用一份 */
	private static LruCache<String, Bitmap> sMemoryCache;

	private final File diskCacheDir;

	/**
	 * The bitmap cache is created once per process under the class lock, so the first instance's
	 * size wins. Later instances only set their own disk directory.
	 */
	ImageCache(ImageCacheParams params) {
		synchronized (ImageCache.class) {
			if (sMemoryCache == null) {
				// The budget is in kilobytes, with a floor of 1024 KB.
				sMemoryCache = new LruCache<String, Bitmap>(Math.max(1024,
						params.memCacheSizeKb)) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Weighs each bitmap in KB, with a minimum of 1. Example: a 1000x800
						// ARGB_8888 bitmap has 4000 row bytes; 4000 * 800 / 1024 = 3125 KB.
						return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
					}
				};
			}
		}
		diskCacheDir = params.diskCacheDir;
	}

	Bitmap getBitmapFromMemCache(String key) {
		// A null key is a miss and is never looked up.
		return key == null ? null : sMemoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			sMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 某个地址在磁盘缓存里对应的文件（可能还不存在）
	 */
	File getDiskCacheFile(String key) {
		// The directory is created lazily on first use, because the constructor does not create
		// it.
		if (!diskCacheDir.exists()) {
			diskCacheDir.mkdirs();
		}
		return new File(diskCacheDir, hashKey(key));
	}

	/**
	 * 磁盘缓存超过上限时，先删最久没用的文件
	 */
	void trimDiskCache() {
		// listFiles returns null when the directory is missing or unreadable.
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= DISK_CACHE_SIZE) {
			return;
		}
		// Sorts the oldest lastModified first. Cache hits in ImageFetcher refresh that time, so
		// this order is least recently used.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				// Compares by sign instead of casting the long difference to int, which could
				// overflow.
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		for (File f : files) {
			if (total <= DISK_CACHE_SIZE) {
				break;
			}
			long len = f.length();
			// The running total drops only when a delete succeeds, so a stuck file does not stop
			// the loop from freeing others.
			if (f.delete()) {
				total -= len;
			}
		}
	}

	/**
	 * 清空内存缓存（内存不足时）
	 */
	public static void clearMemoryCaches() {
		synchronized (ImageCache.class) {
			if (sMemoryCache != null) {
				sMemoryCache.evictAll();
			}
		}
	}

	private static String hashKey(String key) {
		try {
			// Gives 32 hex characters, zero-padded on the left. If hashing fails, the name falls
			// back to the decimal String.hashCode.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(key.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * 缓存参数：磁盘缓存目录（应用缓存目录下的 uniqueName）和内存缓存大小
	 */
	public static class ImageCacheParams {
		final File diskCacheDir;
		int memCacheSizeKb;

		public ImageCacheParams(Context context, String uniqueName) {
			File root = null;
			// Uses the external cache when storage is mounted and provides one, and the internal
			// cache otherwise.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				root = context.getExternalCacheDir();
			}
			if (root == null) {
				root = context.getCacheDir();
			}
			diskCacheDir = new File(root, uniqueName);
			memCacheSizeKb = percentOfMaxMemoryKb(DEFAULT_MEM_CACHE_PERCENT);
		}

		/**
		 * 内存缓存占应用最大内存的比例（0.05 ~ 0.8）
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			// Clamps before converting. Example: 0.9 becomes 0.8, and 0.01 becomes 0.05.
			percent = Math.max(0.05f, Math.min(0.8f, percent));
			memCacheSizeKb = percentOfMaxMemoryKb(percent);
		}

		private static int percentOfMaxMemoryKb(float percent) {
			// Example: a maxMemory of 256 MB (268435456 bytes) * 0.125 / 1024 = 32768 KB.
			return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}

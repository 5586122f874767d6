/*
 * Hands out image fetchers that all share one lazily built ImageCache, whose disk files live in a
 * cache subdirectory named http.
 */
package com.yj.image.browse.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 图片浏览的工具方法
 */
public class Utils {

	/** 下载图片的磁盘缓存目录名 */
	private static final String HTTP_CACHE_DIR = "http";

	private static ImageCache sImageCache;

	/**
	 * 新建一个取图器：共用同一份缓存，默认解码边长为屏幕长边的一半
	 */
	public static ImageFetcher getImageFetcher(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: a 1080x1920 screen gives a target size of 960.
		int size = Math.max(dm.widthPixels, dm.heightPixels) / 2;
		return new ImageFetcher(context, getImageCache(context), size);
	}

	/**
	 * Synchronized so concurrent first calls build one cache. The application context keeps the
	 * cache from holding an activity.
	 */
	private static synchronized ImageCache getImageCache(Context context) {
		if (sImageCache == null) {
			Context app = context.getApplicationContext();
			sImageCache = new ImageCache(new ImageCache.ImageCacheParams(
					app != null ? app : context, HTTP_CACHE_DIR));
		}
		return sImageCache;
	}
}

/*
 * Downloads images over HttpURLConnection on a shared thread pool and delivers them one of two
 * ways. The cache path keys each URL as "img_" plus FLFile.changeUrlToName(url), downloads into
 * that file and downsamples it with decode. It then stores the file path in the optional ACache
 * and posts the bitmap to doAfterBitmapSuccess on the main thread, which callers override. The
 * handler path saves into a new file from FileUtils.newImageFile, asks the media scanner to index
 * it, and reports success or failure as a message.
 */
package com.yj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yj.common.CommonAndroid;
import com.yj.common.FLFile;

import org.afinal.simplecache.ACache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载图片（HttpURLConnection）。
 * <ul>
 * <li>asyncLoadImage(url[, cache])：解码后在主线程调用 doAfterBitmapSuccess(Bitmap)；给了 ACache 时
 * 下载的文件路径存在缓存里，下次直接读文件。</li>
 * <li>asyncLoadImage(url[, flag], handler)：把图片存到 SD 卡 wqtx/images/，成功时向 handler 发
 * what=20004、obj=文件路径，失败时发 20001。</li>
 * </ul>
 */
public class AsyncImageLoaderHandler {

	/** 图片已存为文件，obj 为路径 */
	private static final int MSG_SAVED = 20004;
	/** 下载失败 */
	private static final int MSG_FAILED = 20001;

	/**
	 * The pool is static, so all instances share three worker threads and at most three downloads
	 * run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** 图片解码成功后在主线程回调；默认什么也不做 */
	public void doAfterBitmapSuccess(Bitmap bitmap) {
	}

	public void asyncLoadImage(String url) {
		asyncLoadImage(url, (ACache) null);
	}

	public void asyncLoadImage(final String url, final ACache cache) {
		if (StringUtil.isEmpty(url)) {
			return;
		}
		final String key = "img_" + FLFile.changeUrlToName(url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// Locking on the interned key makes concurrent loads of the same URL run one after
				// another, so they never write the same file at once. When a cache is given, the
				// later load finds the path the earlier one stored and skips the download.
				synchronized (key.intern()) {
					String cachedPath = cache == null ? null : cache.getAsString(key);
					// A cached path whose file has gone, or that no longer decodes, falls through
					// to a fresh download.
					if (cachedPath != null && new File(cachedPath).isFile()) {
						bitmap = decode(cachedPath);
					}
					if (bitmap == null) {
						File file = download(url, cacheFile(key));
						if (file != null) {
							bitmap = decode(file.getAbsolutePath());
							if (bitmap != null && cache != null) {
								cache.put(key, file.getAbsolutePath());
							}
						}
					}
				}
				// A failed download or decode produces no callback at all.
				if (bitmap != null) {
					final Bitmap result = bitmap;
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							doAfterBitmapSuccess(result);
						}
					});
				}
			}
		});
	}

	/** flag 为保存方式，-1（唯一用到的值）表示按下载的原图保存 */
	public void asyncLoadImage(final String url, int flag, final Handler handler) {
		asyncLoadImage(url, handler);
	}

	public void asyncLoadImage(final String url, final Handler handler) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// An empty URL skips the download and is reported as a failure.
				File file = StringUtil.isEmpty(url) ? null : download(url,
						FileUtils.newImageFile("jpg"));
				if (file != null) {
					Context context = CommonAndroid.getAppContext();
					if (context != null) {
						MediaScannerConnection.scanFile(context,
								new String[] { file.getAbsolutePath() }, null, null);
					}
				}
				if (handler != null) {
					Message msg = handler.obtainMessage(file != null ? MSG_SAVED : MSG_FAILED);
					if (file != null) {
						msg.obj = file.getAbsolutePath();
					}
					handler.sendMessage(msg);
				}
			}
		});
	}

	private static File cacheFile(String key) {
		Context context = CommonAndroid.getAppContext();
		// Without an application context the files go to FileUtils.imageDir() instead of the app
		// cache directory.
		File dir = context != null ? new File(context.getCacheDir(), "images")
				: FileUtils.imageDir();
		dir.mkdirs();
		return new File(dir, key);
	}

	/** 下载到 target，成功返回 target，失败返回 null（并删除不完整的文件） */
	private static File download(String url, File target) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200, after redirects have been followed, counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			ok = true;
			return target;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on every exit path, including the early non-200 return and exceptions, so a
			// partly written file does not remain.
			if (!ok) {
				target.delete();
			}
		}
	}

	/** 解码为不超过 1280 像素见方的图片 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Non-positive bounds mean the file could not be read as an image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample size until both sides fit within 1280. For example, 4000x3000 needs
		// sample 4, which decodes to about 1000x750. Powers of two match how BitmapFactory applies
		// inSampleSize.
		while (opts.outWidth / sample > 1280 || opts.outHeight / sample > 1280) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}

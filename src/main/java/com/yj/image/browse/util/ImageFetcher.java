/*
 * Turns a source string into a decoded bitmap for the worker's background threads. Web addresses
 * go through the shared disk cache: a valid cached file is reused and touched, otherwise the image
 * is streamed to a per-thread temp file and renamed into place. Local paths are read directly.
 * Decoding first reads only the bounds, picks a power-of-two sample size against the target size,
 * then rotates by the EXIF angle. The cache key includes the target size, so each size is cached
 * separately in memory.
 */
package com.yj.image.browse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.yj.util.ExifUtil;

/**
 * 取图：网络地址先下载到磁盘缓存，本地路径直接读；按 setImageSize 缩小解码，并按 EXIF 方向转正
 */
public class ImageFetcher extends ImageWorker {

	private static final String TAG = "ImageFetcher";
	/**
	 * Used for both connect and read, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** 解码目标边长（px），图片按 2 的幂缩小到不小于它 */
	private int mImageSize;

	ImageFetcher(Context context, ImageCache imageCache, int imageSize) {
		super(context, imageCache);
		mImageSize = imageSize;
	}

	/**
	 * Also changes later cache keys, so images loaded after the change do not reuse bitmaps
	 * decoded at the old size.
	 */
	public void setImageSize(int size) {
		mImageSize = size;
	}

	@Override
	protected String getCacheKey(String source) {
		return source + "#" + mImageSize;
	}

	@Override
	protected Bitmap processBitmap(String source) {
		String path;
		if (source.startsWith("http://") || source.startsWith("https://")) {
			File file = downloadToDiskCache(source);
			if (file == null) {
				return null;
			}
			path = file.getPath();
		} else if (source.startsWith("file://")) {
			path = source.substring("file://".length());
		} else {
			path = source;
		}
		// A missing path or a directory yields null, and the worker then leaves the placeholder in
		// place.
		if (!new File(path).isFile()) {
			return null;
		}
		return decodeFile(path, mImageSize);
	}

	/**
	 * 下载到磁盘缓存（已缓存就直接用），失败返回 null
	 */
	private File downloadToDiskCache(String url) {
		File target = getImageCache().getDiskCacheFile(url);
		// A non-empty cached file counts as a hit. Touching it makes trimDiskCache treat it as
		// recently used.
		if (target.isFile() && target.length() > 0) {
			target.setLastModified(System.currentTimeMillis());
			return target;
		}
		// The temp name includes the thread id, so two threads fetching the same address never
		// write the same temp file.
		File tmp = new File(target.getPath() + ".tmp" + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// On a non-200 reply it returns null, and the finally block still cleans up.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = new BufferedInputStream(conn.getInputStream());
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Closed before the rename so every byte is flushed. Set to null so the finally block
			// does not close it again.
			out.close();
			out = null;
			// The rename can fail when another thread already placed the target. An existing
			// target file is then accepted as the result.
			if (tmp.length() > 0 && (tmp.renameTo(target) || target.isFile())) {
				return target;
			}
			return null;
		} catch (IOException e) {
			Log.w(TAG, "download failed: " + url + " " + e);
			return null;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			// Whatever the outcome, the temp file never outlives the call.
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

	/**
	 * 缩小解码并转正
	 */
	private static Bitmap decodeFile(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. A
		// non-positive size means the file could not be read as an image.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (reqSize > 0) {
			// Doubles while both halved sides stay at least reqSize. Example: 4000x3000 with
			// reqSize 540 goes to 2 (2000x1500) and then 4 (1000x750). 8 would give 500, below
			// 540, so the sample is 4. A reqSize of 0 or less keeps full size.
			while (options.outWidth / (sample * 2) >= reqSize
					&& options.outHeight / (sample * 2) >= reqSize) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int degrees = ExifUtil.getExifRotation(path);
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// createBitmap may return the same bitmap, so the source is recycled only when a new
			// one was made.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}

	/**
	 * Close errors are ignored, so cleanup in finally cannot throw.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}

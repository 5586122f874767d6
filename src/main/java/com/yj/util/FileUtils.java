/*
 * Saves bitmaps as JPEG files. newImageFile finds a name not yet taken, using imageDir to pick the
 * SD card folder or a cache fallback. saveJpeg does the writing and returns null on any failure,
 * so callers can fall back.
 */
package com.yj.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.yj.common.CommonAndroid;
import com.yj.common.FLFile;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	/**
	 * 把图片存为 JPEG 文件（SD 卡 wqtx/images/ 下），返回文件路径；bitmap 为 null 或写入失败时返回 ""
	 */
	public static String bitmap2FilePath(Bitmap bitmap) {
		File file = saveJpeg(bitmap, newImageFile("jpg"), 90);
		return file == null ? "" : file.getAbsolutePath();
	}

	/** 图片目录：SD 卡 wqtx/images/，建不了时用应用缓存目录 */
	static File imageDir() {
		File dir = new File(FLFile.getSDPath() + "/wqtx/images/");
		// An existing folder is used as is; otherwise the app cache is used, or the JVM temp
		// directory when no app context is set.
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir;
		}
		Context context = CommonAndroid.getAppContext();
		File cache = context == null ? new File(System.getProperty("java.io.tmpdir"))
				: context.getCacheDir();
		dir = new File(cache, "images");
		dir.mkdirs();
		return dir;
	}

	/** 图片目录下一个新的文件名 wqtx_时间_序号.ext */
	static synchronized File newImageFile(String ext) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		File dir = imageDir();
		File file = new File(dir, "wqtx_" + time + "." + ext);
		// Two calls in the same millisecond get the same time text, so a counter is added until
		// the name is free: wqtx_<time>.jpg, then wqtx_<time>_1.jpg, then _2.
		int i = 1;
		while (file.exists()) {
			file = new File(dir, "wqtx_" + time + "_" + (i++) + "." + ext);
		}
		return file;
	}

	/** 把 bitmap 按 JPEG 写入 file，成功返回 file，否则 null */
	static File saveJpeg(Bitmap bitmap, File file, int quality) {
		if (bitmap == null || file == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// compress returns false when the bitmap can't be encoded; the stream is still closed
			// in finally.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				return null;
			}
			out.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}

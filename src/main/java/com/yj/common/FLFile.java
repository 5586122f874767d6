/*
 * Turns URLs into fixed-length names with MD5, and gives the external storage root.
 */
package com.yj.common;

import android.os.Environment;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件名与存储路径
 */
public class FLFile {

	/**
	 * 把 URL（常带参数）变成可作缓存键或文件名的字符串：同一输入总是得到同一个 32 位十六进制串。
	 */
	public static String changeUrlToName(String url) {
		String s = url == null ? "" : url;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// %032x pads with leading zeros, so every digest gives exactly 32 characters, even one
			// whose top bits are zero.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, each character outside letters, digits, dot,
			// underscore and hyphen becomes an underscore, so the result is not of fixed length.
			return s.replaceAll("[^A-Za-z0-9._-]", "_");
		}
	}

	/** 外部存储根目录 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}

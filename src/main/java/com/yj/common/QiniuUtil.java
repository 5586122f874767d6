package com.yj.common;

/**
 * 图片存储的地址：key 是上传时得到的文件名（QiniuFileUpload），可带缩放尺寸。
 */
public class QiniuUtil {
	/** 图片存储的主机 */
	public static final String HOST = "http://img.travelapp.example";

	public static String getImageUrl(String key) {
		return HOST + "/" + (key == null ? "" : key);
	}

	/** 宽高都为 w 的缩略图 */
	public static String getImageUrl(String key, int w) {
		return getImageUrl(key, w, w);
	}

	/** 裁成 w x h 的缩略图 */
	public static String getImageUrl(String key, int w, int h) {
		return getImageUrl(key) + "?imageView2/1/w/" + w + "/h/" + h;
	}
}

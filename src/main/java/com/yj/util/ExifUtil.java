/*
 * Converts an image file's EXIF orientation tag into a clockwise angle that decoders can use to
 * turn the bitmap upright. Mirrored orientations, a missing tag and an unreadable file all give 0.
 */
package com.yj.util;

import android.media.ExifInterface;

public class ExifUtil {
	/** 图片 EXIF 中的旋转角度（0/90/180/270），读不到时为 0 */
	public static int getExifRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}

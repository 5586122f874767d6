/*
 * Decodes, scales, rotates, crops and saves bitmaps. getCompressBitmap runs decodeSampled
 * (power-of-two subsampling), then fitInside (an exact, proportional shrink), then rotate by the
 * EXIF angle. Each replaced intermediate bitmap is recycled along the way. Saving goes through
 * FileUtils.saveJpeg and newImageFile. The circle and rounded-corner shapes are drawn as an SRC_IN
 * mask on a new ARGB_8888 bitmap.
 */
package com.yj.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片处理：解码压缩、旋转、圆形/圆角、保存
 */
public class ImageUtil {

	public static Bitmap Drawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is returned as is, so a caller that recycles it affects
		// the drawable too.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a plain color reporting -1, get at least 1x1
		// so createBitmap accepts the size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 取图片中间的正方形画成圆形，外圈加宽 ringWidth 像素的白环（ringWidth 为 0 时无环）
	 */
	public static Bitmap drawCircleWithRing(Bitmap source, int ringWidth) {
		if (source == null) {
			return null;
		}
		// Example: a 300x200 source gives size 200, left 50 and top 0; with ringWidth 4 the output
		// is 208x208 and the circle is placed at (4,4).
		int size = Math.min(source.getWidth(), source.getHeight());
		if (size <= 0) {
			return source;
		}
		// A negative ringWidth counts as 0.
		int ring = Math.max(ringWidth, 0);
		int total = size + ring * 2;
		Bitmap output = Bitmap.createBitmap(total, total, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float c = total / 2f;
		if (ring > 0) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(c, c, c, paint);
		}
		// 头像画在单独的图层里再裁成圆，以免清掉白环
		Bitmap inner = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas innerCanvas = new Canvas(inner);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as the mask. With SRC_IN, the source pixels are then kept only
		// where the circle is opaque.
		innerCanvas.drawCircle(size / 2f, size / 2f, size / 2f, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;
		innerCanvas.drawBitmap(source, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), p);
		// Placing the inner layer inset by ring leaves the white disc visible around it as the
		// ring.
		canvas.drawBitmap(inner, ring, ring, null);
		inner.recycle();
		return output;
	}

	/** 缩放成正好 w x h */
	public static Bitmap fitXYBitmap(int w, int h, Bitmap bitmap) {
		// Invalid sizes return the input unchanged. Otherwise the result may be a new bitmap, and
		// the input is not recycled.
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** 解码成不超过 1280 像素见方的图片，并按 EXIF 转正；失败返回 null */
	public static Bitmap getBitmapWithoutRotate(Context context, String path) {
		return getCompressBitmap(context, path, 1280, 1280);
	}

	/**
	 * 解码 path 的图片，缩到 maxW x maxH 以内（保持比例）并按 EXIF 转正；失败返回 null
	 */
	public static Bitmap getCompressBitmap(Context context, String path, int maxW, int maxH) {
		Bitmap bitmap = decodeSampled(path, maxW, maxH);
		if (bitmap == null) {
			return null;
		}
		bitmap = fitInside(bitmap, maxW, maxH);
		// rotate returns the same bitmap at 0 degrees or on OutOfMemoryError; only a new one lets
		// the unrotated bitmap be recycled.
		Bitmap rotated = rotate(bitmap, ExifUtil.getExifRotation(path));
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 压缩后的图片另存为 JPEG 文件并返回；压缩失败时返回原文件
	 */
	public static File getCompressImage(Context context, String path, int maxW, int maxH) {
		Bitmap bitmap = getCompressBitmap(context, path, maxW, maxH);
		// saveJpeg returns null for a null bitmap or a failed write. The original path is then
		// returned as a File, and a null path gives File("").
		File file = FileUtils.saveJpeg(bitmap, FileUtils.newImageFile("jpg"), 85);
		return file != null ? file : new File(path == null ? "" : path);
	}

	/** 媒体库中这条图片（content 地址，如 insertImage 的返回值）的文件路径；查不到时返回 null */
	public static String getMediaStorePath(Context context, String uriString) {
		if (uriString == null) {
			return null;
		}
		// Only the DATA column is requested, and the first row's value is returned. The cursor is
		// closed in finally even if reading it throws.
		Cursor cursor = context.getContentResolver().query(Uri.parse(uriString),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** circle 为 true 时裁成圆形，否则为圆角（半径为短边的 1/8） */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, boolean circle) {
		if (bitmap == null) {
			return null;
		}
		if (circle) {
			return drawCircleWithRing(bitmap, 0);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Example: a 400x300 bitmap gets a corner radius of 37.5.
		float r = Math.min(w, h) / 8f;
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** 本地图片的缩略图（200 像素以内，已转正） */
	public static Bitmap getThumbnailBitmap(Context context, String path) {
		return getCompressBitmap(context, path, 200, 200);
	}

	/** 顺时针旋转 degrees 度，返回新图（原图不回收）；0 度或失败时返回原图 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		// The modulo also catches 360, -360 and 720. A negative angle rotates counter-clockwise.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
					true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	/** 把 src 旋转 degrees 度后写入 dst（可为同一文件）；0 度且同一文件时不动 */
	public static void rotateImageFile(File src, File dst, int degrees) {
		if (src == null || dst == null || !src.isFile()) {
			return;
		}
		// Every other case rewrites dst, even at 0 degrees to another file. The image is
		// re-encoded as JPEG at quality 90 after sampling down toward 2048 px.
		if (degrees % 360 == 0 && src.equals(dst)) {
			return;
		}
		Bitmap bitmap = decodeSampled(src.getAbsolutePath(), 2048, 2048);
		if (bitmap == null) {
			return;
		}
		Bitmap rotated = rotate(bitmap, degrees);
		FileUtils.saveJpeg(rotated, dst, 90);
		rotated.recycle();
		bitmap.recycle();
	}

	/** 存为 JPEG 文件并返回；bitmap 为 null 或写入失败时返回 null */
	public static File saveBitmapToFile(Bitmap bitmap) {
		return FileUtils.saveJpeg(bitmap, FileUtils.newImageFile("jpg"), 90);
	}

	/** 解码文件并缩到 size 像素见方以内（保持比例）；失败返回 null */
	public static Bitmap scaleImageFile(File file, int size) {
		if (file == null) {
			return null;
		}
		Bitmap bitmap = decodeSampled(file.getAbsolutePath(), size, size);
		return bitmap == null ? null : fitInside(bitmap, size, size);
	}

	/** 按 2 的幂采样解码，使结果不小于 reqW x reqH 太多 */
	private static Bitmap decodeSampled(String path, int reqW, int reqH) {
		// A path that isn't an existing file returns null before any decoding.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass reads the dimensions without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (opts.outWidth > 0 && opts.outHeight > 0 && reqW > 0 && reqH > 0) {
			// The sample doubles while both halved sides still reach the request. Example:
			// 4000x3000 with a 1280x1280 request gives sample 2 (2000x1500), since 1000 is below
			// 1280; fitInside then shrinks that to 1280x960.
			while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
		}
		// New options turn inJustDecodeBounds off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 等比缩小到 maxW x maxH 以内（不放大） */
	private static Bitmap fitInside(Bitmap bitmap, int maxW, int maxH) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Never enlarges, and non-positive limits turn scaling off.
		if (maxW <= 0 || maxH <= 0 || (w <= maxW && h <= maxH)) {
			return bitmap;
		}
		float scale = Math.min(maxW / (float) w, maxH / (float) h);
		// The minimum of 1 keeps extreme shapes valid. Example: 1x5000 into 100x100 uses scale
		// 0.02, so the width rounds to 0 and is raised to 1.
		int nw = Math.max(1, Math.round(w * scale));
		int nh = Math.max(1, Math.round(h * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}

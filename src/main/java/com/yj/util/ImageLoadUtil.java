/*
 * Loads images into ImageViews with Picasso. Every public overload calls load with default values.
 * request picks a local file or a URL. load then applies placeholder, error image, transformation
 * and callback, in that order, before into. CircleTransform crops to a circle through ImageUtil,
 * and getImage fetches a bitmap synchronously.
 */
package com.yj.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.yj.common.CommonAndroid;

import java.io.File;
import java.io.IOException;

/**
 * 用 Picasso 加载网络（或本地路径）图片到 ImageView。keepCurrent 为 true 时加载期间保留
 * ImageView 当前的图（不换成占位图），用于在缩略图上换大图。
 */
public class ImageLoadUtil {

	private static Picasso picasso() {
		return Picasso.with(CommonAndroid.getAppContext());
	}

	/** url 以 "/" 开头时按本地文件加载；空 url 返回 null */
	private static RequestCreator request(String url) {
		// An empty url gives null, so load can show the placeholder and report an error without
		// calling Picasso.
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		if (url.startsWith("/")) {
			return picasso().load(new File(url));
		}
		return picasso().load(url);
	}

	private static void load(String url, ImageView iv, int placeholderRes, boolean keepCurrent,
			Transformation transformation, Callback callback) {
		if (iv == null) {
			return;
		}
		RequestCreator rc = request(url);
		// With no request, the view gets the placeholder only when one is given; otherwise it
		// keeps its current image. The callback gets onError.
		if (rc == null) {
			if (placeholderRes != 0) {
				iv.setImageResource(placeholderRes);
			}
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		// noPlaceholder leaves the current drawable in place while loading, and noFade stops the
		// new image fading in over it. A placeholderRes of 0 means none, since 0 is never a valid
		// resource id.
		if (keepCurrent) {
			rc.noPlaceholder().noFade();
		} else if (placeholderRes != 0) {
			rc.placeholder(placeholderRes);
		}
		// The error image is set even when keepCurrent is true.
		if (placeholderRes != 0) {
			rc.error(placeholderRes);
		}
		if (transformation != null) {
			rc.transform(transformation);
		}
		if (callback != null) {
			rc.into(iv, callback);
		} else {
			rc.into(iv);
		}
	}

	public static void loadImage(String url, ImageView iv) {
		load(url, iv, 0, false, null, null);
	}

	public static void loadImage(String url, ImageView iv, int placeholderRes) {
		load(url, iv, placeholderRes, false, null, null);
	}

	public static void loadImage(String url, ImageView iv, Callback callback) {
		load(url, iv, 0, false, null, callback);
	}

	public static void loadImage(String url, ImageView iv, boolean keepCurrent) {
		load(url, iv, 0, keepCurrent, null, null);
	}

	public static void loadImage(String url, ImageView iv, boolean keepCurrent, Callback callback) {
		load(url, iv, 0, keepCurrent, null, callback);
	}

	/** 圆形图，外圈白环宽 ringPx 像素（0 为无环） */
	public static void loadCirImage(String url, ImageView iv, int placeholderRes, int ringPx) {
		load(url, iv, placeholderRes, false, new CircleTransform(ringPx), null);
	}

	public static void loadCirImage(String url, ImageView iv, int placeholderRes, int ringPx,
			Callback callback) {
		load(url, iv, placeholderRes, false, new CircleTransform(ringPx), callback);
	}

	public static void loadCirImage(String url, ImageView iv, int placeholderRes, int ringPx,
			boolean keepCurrent) {
		load(url, iv, placeholderRes, keepCurrent, new CircleTransform(ringPx), null);
	}

	/** 同步取图（Picasso 不允许在主线程调用，此时抛出 IllegalStateException） */
	public static Bitmap getImage(String url) throws IOException {
		RequestCreator rc = request(url);
		// An empty url gives null rather than an exception.
		return rc == null ? null : rc.get();
	}

	private static class CircleTransform implements Transformation {
		private final int ring;

		CircleTransform(int ring) {
			this.ring = ring;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			Bitmap out = ImageUtil.drawCircleWithRing(source, ring);
			// drawCircleWithRing returns source itself for an empty bitmap. Picasso requires the
			// input to be recycled only when a new bitmap is returned.
			if (out != source) {
				source.recycle();
			}
			return out;
		}

		@Override
		public String key() {
			// The ring width is part of the key, so Picasso caches different ring widths
			// separately.
			return "circle_" + ring;
		}
	}
}

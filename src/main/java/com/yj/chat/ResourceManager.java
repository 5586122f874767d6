/*
 * Process-wide singleton that turns an expression name or label into a square Drawable, using
 * UtilFuncs' lookup table to find the resource.
 */
package com.yj.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 聊天界面用到的资源（表情图片）的获取，按表情名或标签找图片。
 */
public class ResourceManager {
	private static ResourceManager sInstance;
	private Resources mResources;

	private ResourceManager(Resources res) {
		mResources = res;
	}

	/**
	 * The first call creates the instance. Later calls replace the stored Resources when they pass
	 * non-null ones and keep them when they pass null, so callers without Resources can still
	 * reuse the instance.
	 */
	public static synchronized ResourceManager getInstance(Resources res) {
		if (sInstance == null) {
			sInstance = new ResourceManager(res);
		} else if (res != null) {
			sInstance.mResources = res;
		}
		return sInstance;
	}

	/**
	 * @param source 表情图片名（如 chat_emo_weixiao）或标签（如 [微笑]）
	 * @param sizePx 显示边长
	 * @return 不认识的表情返回 null
	 */
	@SuppressWarnings("deprecation")
	public Drawable getExpressionDrawable(String source, int sizePx) {
		int resId = UtilFuncs.getExpressionRes(source);
		if (resId == 0 || mResources == null) {
			return null;
		}
		Drawable d = mResources.getDrawable(resId);
		// Bounds must be set before ImageSpan or Html image rendering can size the drawable; for
		// example, sizePx 48 gives a 48x48 box.
		d.setBounds(0, 0, sizePx, sizePx);
		return d;
	}
}

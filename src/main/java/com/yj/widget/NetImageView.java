/*
 * An ImageView with no behaviour of its own; its static method clears the ImageCache memory
 * caches, which image browsing also uses.
 */
package com.yj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yj.image.browse.util.ImageCache;

/**
 * 网络图片控件；图片的内存缓存与图片浏览共用（ImageCache）
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 内存不足时清空图片内存缓存
	 */
	public static void clearMemoryCaches() {
		ImageCache.clearMemoryCaches();
	}
}

/*
 * A ScrollView that passes each scroll position change to one optional listener. Setting a
 * listener replaces the old one, and null stops the callbacks.
 */
package com.yj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置变化的 ScrollView
 */
public class AllWaysScrollView extends ScrollView {

	private ScrollViewListener sListener;

	public AllWaysScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSListener(ScrollViewListener sListener) {
		this.sListener = sListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The listener runs after the framework's own handling, and gets both the new and the old
		// offsets.
		super.onScrollChanged(x, y, oldx, oldy);
		if (sListener != null) {
			sListener.onScrollChanged(x, y, oldx, oldy);
		}
	}

	/**
	 * 滚动位置变化的回调
	 */
	public interface ScrollViewListener {
		void onScrollChanged(int x, int y, int oldx, int oldy);
	}
}

/*
 * Measures the grid with a very large AT_MOST height, small enough to fit the spec's size bits, so
 * it sizes to all its rows and has nothing left to scroll.
 */
package com.yj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自身不滚动的 GridView：按全部内容的高度测量，用在可滚动的父布局里
 */
public class DisabledScrollGridView extends GridView {

	public DisabledScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

/*
 * Returns false from both touch hooks, so the pager never intercepts or consumes touches; pages
 * change only through setCurrentItem, while child views still get their touches.
 */
package com.yj.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的 ViewPager，只能由代码 setCurrentItem 翻页
 */
public class DisabledViewPager extends ViewPager {

	public DisabledViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}

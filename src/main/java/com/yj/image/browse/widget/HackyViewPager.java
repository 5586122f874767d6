/*
 * ViewPager whose only change is how touch interception handles a thrown exception.
 */
package com.yj.image.browse.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的 ViewPager：页面里的缩放控件在多指手势时可能让 ViewPager 抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉，不拦截这次事件
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Either exception from the base method is swallowed and reported as no interception, so
		// the touch stays with the child view.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}
}

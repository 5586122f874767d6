/*
 * Reports each selected page to an OnPageChangeLister through its own page-change listener.
 * refershData rebuilds pages from the same adapter and reports page 0, and moveToNext advances
 * without wrapping. Horizontal drags ask the parent not to intercept, so the pager keeps them
 * inside a vertical list.
 */
package com.yj.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.yj.widget.interfaces.OnPageChangeLister;

/**
 * 首页轮播图：按适配器翻页，翻页后通过 OnPageChangeLister 报告页码。
 * 自动轮播由界面用 getScrollNum/moveToNext 驱动。
 */
public class MyViewPager extends ViewPager {

	private OnPageChangeLister pageChangeLister;
	private float downX, downY;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				notifyPage(position);
			}
		});
	}

	public void setPageChangeLister(OnPageChangeLister lister) {
		this.pageChangeLister = lister;
	}

	/**
	 * 适配器数据变化后重建所有页面，回到第一页并报告
	 */
	public void refershData() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		// 重新设置同一个适配器会销毁旧页面并按新数据重建
		setAdapter(adapter);
		setCurrentItem(0, false);
		// Reported directly rather than through onPageSelected.
		notifyPage(0);
	}

	/**
	 * 当前页码
	 */
	public int getScrollNum() {
		return getCurrentItem();
	}

	/**
	 * 平滑滚到下一页（已是最后一页时不动）
	 */
	public void moveToNext() {
		PagerAdapter adapter = getAdapter();
		// On the last page, or with no adapter, nothing happens, so an auto-advance loop stops at
		// the end.
		if (adapter != null && getCurrentItem() + 1 < adapter.getCount()) {
			setCurrentItem(getCurrentItem() + 1, true);
		}
	}

	private void notifyPage(int page) {
		if (pageChangeLister != null) {
			pageChangeLister.onPageChange(page);
		}
	}

	/**
	 * 放在列表头部时，横向拖动不交给外层列表
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (parent != null
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}

/*
 * Callback taking the index of the page just selected.
 */
package com.yj.widget.interfaces;

/**
 * 翻页监听：页面切换后回调当前页码
 */
public interface OnPageChangeLister {
	public void onPageChange(int page);
}

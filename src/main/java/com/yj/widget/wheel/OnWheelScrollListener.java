/*
 * Called once when a wheel scroll begins and once when it settles.
 */
package com.yj.widget.wheel;

/**
 * 滚轮滚动开始、结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

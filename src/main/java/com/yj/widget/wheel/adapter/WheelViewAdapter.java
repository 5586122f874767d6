package com.yj.widget.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器
 */
public interface WheelViewAdapter {
	/**
	 * 条目数
	 */
	public int getItemsCount();

	/**
	 * 第 index 项的视图；cachedView 为可复用的旧视图（可能为 null）
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
}

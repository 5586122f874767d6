/*
 * Adds only a constructor, so it behaves exactly like MyViewPager, including the page reports.
 */
package com.yj.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 旅行首页的话题轮播图：与首页轮播图相同（按适配器翻页，翻页后通过 OnPageChangeLister 报告页码）。
 */
public class TravelViewPager extends MyViewPager {

	public TravelViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Supplies each tag's TextView in place of the layout's default createTitle.
 */
package com.yj.widget.interfaces;

import android.widget.TextView;

/**
 * 由调用方生成标签控件（样式、点击事件由调用方决定）
 */
public interface ViewMaker {
	public TextView getTextView(String text);
}

/*
 * Keeps a letter spacing fixed in pixels by converting it to the em-based system value whenever
 * the spacing or the text size changes.
 */
package com.yj.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以按像素设置字间距的 TextView
 */
public class LetterSpacingTextView extends TextView {

	/** 字间距（px） */
	private int letterSpacingPx;

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 字间距，单位 px（系统的 setLetterSpacing(float) 以字号 em 为单位）
	 */
	public void setLetterSpacing(int px) {
		letterSpacingPx = px;
		applyLetterSpacing();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		applyLetterSpacing();
	}

	private void applyLetterSpacing() {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		float textSize = getTextSize();
		if (textSize > 0) {
			// Example: 4px at a 40px text size gives 0.1 em; below API 21 nothing is applied.
			super.setLetterSpacing(letterSpacingPx / textSize);
		}
	}
}

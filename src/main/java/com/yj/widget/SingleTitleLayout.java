/*
 * Flow layout used for tags. onMeasure measures the children and runs flow without placing them to
 * get the content size. onLayout runs the same flow with the real width to place them, so both
 * passes wrap at the same points. createTitle builds the default pill-shaped tag, and the spacing
 * fields are package-private so the subclass can change them.
 */
package com.yj.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标签流式布局：子控件从左到右排列，一行放不下就换行
 */
public class SingleTitleLayout extends ViewGroup {

	/** 同一行标签之间、行与行之间的间距（px） */
	int horizontalSpacing;
	int verticalSpacing;

	public SingleTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalSpacing = dp(8);
		verticalSpacing = dp(8);
	}

	/**
	 * 显示一组文字标签（替换原有的）
	 */
	public void setSingleTitleList(ArrayList<String> list) {
		removeAllViews();
		if (list == null) {
			return;
		}
		for (String text : list) {
			addView(createTitle(text));
		}
	}

	/**
	 * 圆角描边的文字标签，选中（setSelected）时为蓝底白字
	 */
	TextView createTitle(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setTextColor(new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected }, new int[0] }, new int[] {
				Color.WHITE, Color.parseColor("#666666") }));
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.WHITE);
		// The stroke is half a dp but at least one pixel: at density 1, dp(1) / 2 is 0, so 1 is
		// used.
		normal.setStroke(Math.max(1, dp(1) / 2), Color.parseColor("#CCCCCC"));
		normal.setCornerRadius(dp(14));
		GradientDrawable selected = new GradientDrawable();
		selected.setColor(Color.parseColor("#38ADFF"));
		selected.setCornerRadius(dp(14));
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_selected }, selected);
		bg.addState(new int[0], normal);
		tv.setBackgroundDrawable(bg);
		tv.setPadding(dp(12), dp(4), dp(12), dp(4));
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Children must be measured before flow, which reads their measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int[] size = flow(maxLineWidth, false);
		// EXACTLY keeps the given width; otherwise the widest row plus padding is used, capped by
		// AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : size[0]
				+ getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = size[1] + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()),
				widthMeasureSpec), resolveSize(
				Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the final width, so a parent that gives more or less than measured changes where
		// rows wrap.
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * 按行排列已测量的子控件（跳过 GONE），返回内容的 {宽, 高}；layout 为 true 时同时摆放
	 */
	private int[] flow(int maxLineWidth, boolean layout) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int x = 0, y = 0, lineHeight = 0, contentWidth = 0;
		boolean lineEmpty = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child wider than the line still goes on an empty line, so nothing is skipped; it
			// just overflows.
			if (!lineEmpty && x + horizontalSpacing + w > maxLineWidth) {
				// 换行
				y += lineHeight + verticalSpacing;
				x = 0;
				lineHeight = 0;
				lineEmpty = true;
			}
			int childX = lineEmpty ? 0 : x + horizontalSpacing;
			if (layout) {
				child.layout(left + childX, top + y, left + childX + w, top + y + h);
			}
			x = childX + w;
			lineHeight = Math.max(lineHeight, h);
			contentWidth = Math.max(contentWidth, x);
			lineEmpty = false;
		}
		// Example: max 100, spacing 8, children 40x20, 40x20, 40x30: rows at x 0 and 48, then the
		// third wraps to y 28 (20 + 8); result {88, 58}.
		return new int[] { contentWidth, y + lineHeight };
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Lets addView(view) work without params; such children are then measured at wrap_content.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}

/*
 * Extends the flow layout with single selection and a collapsible list. setSingleTitleList builds
 * one TextView per string, through viewMaker when it is set. It then appends the shared arrow view
 * last and re-applies checkedText, and setCurrierCheckItem selects every title whose text equals
 * it. Each measure pass lays the titles out on paper with lastRow: when they need three or more
 * rows the arrow is shown, and while collapsed, trailing titles are set to GONE until the rest
 * plus the arrow fit in two rows. The arrow toggles showAll and requests a new layout, and the
 * base class then places whatever is not GONE.
 */
package com.yj.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.widget.interfaces.ViewMaker;

import java.util.ArrayList;

/**
 * 单选标签组：标签由 ViewMaker 生成，选中的一个 setSelected(true)。
 * 标签超过两行时先只显示两行，末尾的箭头展开 / 收起全部。
 */
public class CheckSingleTitleLayout extends SingleTitleLayout {

	/** 收起时显示的行数 */
	private static final int COLLAPSED_ROWS = 2;

	private boolean showAll = false;
	private int arrowDownRes, arrowUpRes;
	private ViewMaker viewMaker;
	private String checkedText;

	private final ImageView arrow;
	/**
	 * Resource currently set on the arrow, so onMeasure only calls setImageResource when the
	 * wanted one differs; 0 means none yet.
	 */
	private int arrowShownRes;
	private final ArrayList<TextView> titles = new ArrayList<TextView>();

	public CheckSingleTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		arrow = new ImageView(context);
		arrow.setPadding(dp(8), dp(4), dp(8), dp(4));
		arrow.setVisibility(GONE);
		arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowAll(!showAll);
			}
		});
	}

	/**
	 * true：展开显示全部标签
	 */
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
		requestLayout();
	}

	/**
	 * @param arrowDownRes 收起状态下“展开”箭头
	 * @param arrowUpRes 展开状态下“收起”箭头
	 * @param paddingLeft 左边距
	 * @param horizontalSpacing 标签左右间距
	 * @param verticalSpacing 行间距
	 * @param paddingRight 右边距
	 * @param viewMaker 生成每个标签
	 */
	public void changeLayoutInfo(int arrowDownRes, int arrowUpRes, int paddingLeft,
			int horizontalSpacing, int verticalSpacing, int paddingRight,
			ViewMaker viewMaker) {
		this.arrowDownRes = arrowDownRes;
		this.arrowUpRes = arrowUpRes;
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		this.viewMaker = viewMaker;
		arrowShownRes = 0;
		setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
		requestLayout();
	}

	@Override
	public void setSingleTitleList(ArrayList<String> list) {
		removeAllViews();
		titles.clear();
		if (list != null) {
			for (String text : list) {
				TextView tv = viewMaker != null ? viewMaker.getTextView(text)
						: createTitle(text);
				if (!tv.getTextColors().isStateful()) {
					// 标签本身没有选中样式时，选中的文字变蓝
					tv.setTextColor(new ColorStateList(new int[][] {
							new int[] { android.R.attr.state_selected }, new int[0] },
							new int[] { Color.parseColor("#38ADFF"),
									tv.getCurrentTextColor() }));
				}
				titles.add(tv);
				addView(tv);
			}
		}
		// The arrow goes after the titles so the flow puts it at the end of the last visible row;
		// removeAllViews above detached it, so it is never added twice.
		addView(arrow);
		applyChecked();
	}

	/**
	 * 选中文字为 text 的标签（其余取消选中）
	 */
	public void setCurrierCheckItem(String text) {
		checkedText = text;
		applyChecked();
	}

	private void applyChecked() {
		for (TextView tv : titles) {
			tv.setSelected(checkedText != null
					&& checkedText.equals(tv.getText().toString()));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 收起时隐藏的标签也要测量（measureChildren 会跳过 GONE）
		for (TextView tv : titles) {
			measureChild(tv, widthMeasureSpec, heightMeasureSpec);
		}
		// Same usable width as the base class flow; an unspecified width puts everything on one
		// row, so the arrow never appears.
		int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
						- getPaddingRight();
		int count = titles.size();
		// lastRow counts from zero, so this holds when the full list needs three or more rows.
		boolean hasMore = count > 0 && lastRow(count, false, maxLineWidth) >= COLLAPSED_ROWS;
		int visibleCount = count;
		if (hasMore) {
			int res = showAll ? arrowUpRes : arrowDownRes;
			if (res != arrowShownRes) {
				arrowShownRes = res;
				if (res != 0) {
					arrow.setImageResource(res);
				}
			}
			setVisibilityIfChanged(arrow, VISIBLE);
			// The arrow must be measured before the loop, since lastRow with the arrow reads its
			// measured width.
			measureChild(arrow, widthMeasureSpec, heightMeasureSpec);
			if (!showAll) {
				// 收起：前两行放得下的标签加上箭头
				while (visibleCount > 0
						&& lastRow(visibleCount, true, maxLineWidth) >= COLLAPSED_ROWS) {
					// Drops titles from the end until those left plus the arrow end on row 1 or
					// earlier; at zero titles the arrow alone sits on row 0, so the loop always
					// stops.
					visibleCount--;
				}
			}
		} else {
			setVisibilityIfChanged(arrow, GONE);
		}
		for (int i = 0; i < count; i++) {
			setVisibilityIfChanged(titles.get(i), i < visibleCount ? VISIBLE : GONE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 前 n 个标签（可再加上箭头）按行排列时，最后一个所在的行号（从 0 开始）
	 */
	private int lastRow(int n, boolean withArrow, int maxLineWidth) {
		int row = 0, x = 0;
		boolean lineEmpty = true;
		int total = withArrow ? n + 1 : n;
		for (int i = 0; i < total; i++) {
			View child = i < n ? titles.get(i) : arrow;
			int w = child.getMeasuredWidth();
			// Same wrapping rule as the base flow: a child starts a new row only when the current
			// row is not empty. Example: width 100, spacing 8, widths 40, 40, 40 give x 40, then
			// 88, then 136 > 100, so the third starts row 1 and 1 is returned.
			if (!lineEmpty && x + horizontalSpacing + w > maxLineWidth) {
				row++;
				x = 0;
				lineEmpty = true;
			}
			x = (lineEmpty ? 0 : x + horizontalSpacing) + w;
			lineEmpty = false;
		}
		return row;
	}

	private static void setVisibilityIfChanged(View view, int visibility) {
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}
}

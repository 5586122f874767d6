/*
 * Lets the user pick service tags by moving them between two flow layouts. putSingleTitleModel
 * loads every model and the preselected ids into allModels and resultList. showPosition picks
 * which category's unselected tags fill the lower area and moves the pointer under the tapped
 * category. Every change goes through refresh, which throws away and rebuilds the views of both
 * areas from the two lists, and then notifyChange reports the shown category to the listener.
 */
package com.yj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.SingleTitleModel;
import com.ixvavo.ui.guider.interfaces.TitleChangeLister;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 服务标签选择：上面是已选的标签，下面是当前类别（由箭头指向的类别图标）里还没选的标签。
 * 点下面的标签移到上面（选中），点上面的标签移回它的类别（取消）。每次移动后通知 TitleChangeLister。
 * 类别即 SingleTitleModel 的 s_type：1 租车，2 客栈，4 杀价，7 美女伴游，8 旅行管家，9 夜店MM。
 */
public class ClickToMoveLayout extends LinearLayout {

	private static final int ZUCHE = 1;
	private static final int HOTEL = 2;
	private static final int SHAJIA = 4;
	private static final int GIRL = 7;
	private static final int MANAGER = 8;
	private static final int MM = 9;

	/** 全部标签（保持服务端顺序） */
	private final List<SingleTitleModel> allModels = new ArrayList<SingleTitleModel>();
	/** 已选的标签（按选中顺序） */
	private final List<SingleTitleModel> resultList = new ArrayList<SingleTitleModel>();
	private TitleChangeLister lister;
	/** 当前显示的类别，-1 表示还没选类别 */
	private int showingCategory = -1;

	private final SingleTitleLayout selectedArea;
	private final ImageView pointer;
	private final TextView hint;
	private final SingleTitleLayout poolArea;

	public ClickToMoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		selectedArea = new SingleTitleLayout(context, null);
		selectedArea.setPadding(dp(16), dp(12), dp(16), dp(12));
		addView(selectedArea, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		FrameLayout pointerBar = new FrameLayout(context);
		View line = new View(context);
		line.setBackgroundColor(Color.LTGRAY);
		FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, Math.max(1, dp(1)));
		// The bar is 8dp tall, so this margin puts the line at its bottom edge, under the pointer.
		lineParams.topMargin = dp(8) - Math.max(1, dp(1));
		pointerBar.addView(line, lineParams);
		pointer = new ImageView(context);
		pointer.setImageResource(R.drawable.arrow_up_gray);
		pointer.setScaleType(ImageView.ScaleType.FIT_XY);
		pointer.setVisibility(INVISIBLE);
		pointerBar.addView(pointer, new FrameLayout.LayoutParams(dp(13), dp(8)));
		addView(pointerBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(8)));

		hint = new TextView(context);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		hint.setTextColor(Color.parseColor("#999999"));
		hint.setPadding(dp(16), dp(12), dp(16), 0);
		addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		poolArea = new SingleTitleLayout(context, null);
		poolArea.setPadding(dp(16), dp(12), dp(16), dp(12));
		addView(poolArea, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		refresh();
	}

	/**
	 * @param all 全部标签
	 * @param selectedIds 已选标签的 s_id，用 "|" 隔开，如 "3|5"（可为空）
	 * @param lister 标签移动后的回调
	 */
	public void putSingleTitleModel(ArrayList<SingleTitleModel> all, String selectedIds,
			TitleChangeLister lister) {
		this.lister = lister;
		allModels.clear();
		resultList.clear();
		Set<String> ids = new HashSet<String>();
		if (selectedIds != null) {
			// The bar is escaped because split takes a regular expression; ids are trimmed and
			// blanks dropped, so "3| |5" gives {3, 5}.
			for (String id : selectedIds.split("\\|")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		if (all != null) {
			for (SingleTitleModel model : all) {
				if (model == null) {
					continue;
				}
				allModels.add(model);
				// Selection order here follows the order of all, not of selectedIds; later clicks
				// append at the end.
				if (ids.contains(String.valueOf(model.getS_id()).trim())) {
					resultList.add(model);
				}
			}
		}
		refresh();
		// The listener is called on every load, even when nothing was selected.
		notifyChange();
	}

	/**
	 * 已选的标签
	 */
	public List<SingleTitleModel> getResultList() {
		// Returns the live list the widget edits; a change made through it shows on screen only
		// after the next refresh.
		return resultList;
	}

	/**
	 * 显示 category 类别里未选的标签，箭头指向 midX（相对本控件左边）
	 */
	public void showPosition(int category, int midX) {
		showingCategory = category;
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) pointer.getLayoutParams();
		// Centers the pointer on midX, clamped at the left edge. Example: 13dp at density 2 is
		// 26px, so midX 100 gives margin 87.
		p.leftMargin = Math.max(0, midX - p.width / 2);
		pointer.setLayoutParams(p);
		pointer.setVisibility(VISIBLE);
		refresh();
	}

	// 各类别中还没选的标签，以及该类别的标签总数

	public List<SingleTitleModel> getZucheList() {
		return unselectedOf(ZUCHE);
	}

	public List<SingleTitleModel> getHotelList() {
		return unselectedOf(HOTEL);
	}

	public List<SingleTitleModel> getGirlList() {
		return unselectedOf(GIRL);
	}

	public List<SingleTitleModel> getShajiaList() {
		return unselectedOf(SHAJIA);
	}

	public List<SingleTitleModel> getManagerList() {
		return unselectedOf(MANAGER);
	}

	public List<SingleTitleModel> getMMList() {
		return unselectedOf(MM);
	}

	public int getZucheMaxSize() {
		return countOf(ZUCHE);
	}

	public int getHotelMaxSize() {
		return countOf(HOTEL);
	}

	public int getGirlMaxSize() {
		return countOf(GIRL);
	}

	public int getShajiaMaxSize() {
		return countOf(SHAJIA);
	}

	public int getManagerMaxSize() {
		return countOf(MANAGER);
	}

	private List<SingleTitleModel> unselectedOf(int category) {
		List<SingleTitleModel> list = new ArrayList<SingleTitleModel>();
		for (SingleTitleModel model : allModels) {
			// The result keeps the order of allModels, and a new list is built on each call.
			if (categoryOf(model) == category && !resultList.contains(model)) {
				list.add(model);
			}
		}
		return list;
	}

	private int countOf(int category) {
		int count = 0;
		for (SingleTitleModel model : allModels) {
			if (categoryOf(model) == category) {
				count++;
			}
		}
		return count;
	}

	private static int categoryOf(SingleTitleModel model) {
		try {
			// Parses the text form of s_type; anything that is not an integer maps to -1, which
			// matches no category constant.
			return Integer.parseInt(String.valueOf(model.getS_type()).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 按当前状态重建两块标签
	 */
	private void refresh() {
		// Both areas are rebuilt from scratch, so the click listeners always capture the current
		// models.
		selectedArea.removeAllViews();
		for (final SingleTitleModel model : resultList) {
			TextView tv = selectedArea.createTitle(model.getS_name());
			tv.setSelected(true);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing puts the tag back in its category's pool on the refresh, since the
					// pool is every unselected model of that category.
					resultList.remove(model);
					refresh();
					notifyChange();
				}
			});
			selectedArea.addView(tv);
		}
		selectedArea.setVisibility(resultList.isEmpty() ? GONE : VISIBLE);

		poolArea.removeAllViews();
		// Before any showPosition there is no pool to show, only the hint.
		if (showingCategory == -1) {
			hint.setText("点击上方的类别选择服务标签");
			hint.setVisibility(VISIBLE);
			return;
		}
		List<SingleTitleModel> pool = unselectedOf(showingCategory);
		for (final SingleTitleModel model : pool) {
			TextView tv = poolArea.createTitle(model.getS_name());
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guards against adding a model twice, which would leave two copies in the
					// selected area.
					if (!resultList.contains(model)) {
						resultList.add(model);
					}
					refresh();
					notifyChange();
				}
			});
			poolArea.addView(tv);
		}
		if (pool.isEmpty()) {
			// An empty pool means either the category has no tags at all or every one is already
			// selected.
			hint.setText(countOf(showingCategory) == 0 ? "该类别暂无标签" : "该类别的标签已全部选择");
			hint.setVisibility(VISIBLE);
		} else {
			hint.setVisibility(GONE);
		}
	}

	private void notifyChange() {
		if (lister != null) {
			// Passes -1 when no category has been shown yet.
			lister.onTitleChange(showingCategory);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 13dp at density 1.5 is 19.5, plus 0.5 gives 20.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}

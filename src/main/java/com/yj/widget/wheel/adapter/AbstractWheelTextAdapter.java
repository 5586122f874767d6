/*
 * Builds the wheel's item views. getItem checks the index against the subclass's getItemsCount,
 * then reuses the cached view or creates one. It then finds the TextView through the text id and
 * fills it from getItemText. createView and findTextView share the two ids given at construction;
 * only the text id can be changed later.
 */
package com.yj.widget.wheel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字型滚轮适配器：子类给出条目数和每项文字。
 * 条目布局为 0 时用代码生成的居中 TextView；文字控件 id 为 0 时条目布局本身应是 TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final int itemResourceId;
	private int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource,
			int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/**
	 * 条目布局中显示文字的 TextView 的 id
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0 to count minus 1 gives null instead of a view; for example, index 5
		// with 5 items.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = createView(parent);
		}
		TextView textView = findTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text is shown as empty, so a reused view never keeps an older item's text.
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}

	private View createView(ViewGroup parent) {
		if (itemResourceId != 0) {
			return inflater.inflate(itemResourceId, parent, false);
		}
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setSingleLine(true);
		// Converts 8 dp to whole pixels by truncation; a density of 1.5 gives 12.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private TextView findTextView(View view) {
		// With no text id, the item view itself must be a TextView; otherwise no text is set.
		if (itemTextResourceId == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		View tv = view.findViewById(itemTextResourceId);
		return tv instanceof TextView ? (TextView) tv : null;
	}
}

/*
 * Feeds a grid of category entries, each a CheckBox with a selector background plus a label. The
 * names come from a string array resource, and selection is a bitmask supplied through the
 * constructor and setIndex.
 */
package com.ixvavo.ui.guider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvavo.R;

/**
 * 类别下类别适配器
 */
public class FeatureNavigationBarGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private String[] NavigationBarNames;
	// 按位标记选中项，第 n 位为 1 表示第 n 项选中
	private int index = 0;
	/**
	 * Backgrounds are matched to entries by position, so their order must follow the name array.
	 */
	private int[] icon = { R.drawable.guider_selector_rent_car_check,
			R.drawable.guider_selector_hotel_check,
			R.drawable.guider_selector_guide_check,
			R.drawable.guider_selector_shajia_check,
			R.drawable.guider_selector_service_check,
			R.drawable.guider_selector_food_check };

	public FeatureNavigationBarGridViewAdapter(Context context, int index) {
		inflater = LayoutInflater.from(context);
		NavigationBarNames = context.getResources().getStringArray(
				R.array.guider_navigation_bar_array);
		this.index = index;
	}

	/**
	 * This only stores the mask; callers must call notifyDataSetChanged for the checkboxes to
	 * update.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return NavigationBarNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		CheckBox cb;
		TextView tv;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guider_feature_item, null);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.guider_navigation_bar_image_iv);
			holder.tv = (TextView) convertView
					.findViewById(R.id.guider_navigation_bar_text_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb.setBackgroundResource(icon[position]);
		// Example: index 5 is binary 101, so positions 0 and 2 are checked and position 1 is not.
		holder.cb.setChecked((index & (1 << position)) != 0);
		holder.tv.setText(NavigationBarNames[position]);
		return convertView;
	}
}

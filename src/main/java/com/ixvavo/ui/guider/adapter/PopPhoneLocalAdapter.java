/*
 * Lists phone area codes from a map of code to display label, in the map's iteration order. The
 * entries are copied into two parallel lists at construction, so later map changes are not seen.
 * Each row shows the label and keeps its code in the ViewHolder tag, where click handlers read it
 * through getLocalNum.
 */
package com.ixvavo.ui.guider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 电话区号弹窗列表：map 为 区号 -> 显示文字（如 "86" -> "(+86)中国大陆"），按 map 的顺序列出。
 * 每行本身就是一个 TextView，显示文字；它的 tag 为 ViewHolder，保存该行的区号。
 */
public class PopPhoneLocalAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> nums = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();

	public PopPhoneLocalAdapter(Context context, Map<String, String> map) {
		inflater = LayoutInflater.from(context);
		// A null map simply yields an empty list.
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				nums.add(e.getKey());
				names.add(e.getValue());
			}
		}
	}

	@Override
	public int getCount() {
		return nums.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guider_phone_pop_item, parent, false);
			holder = new ViewHolder();
			// The inflated layout's root must itself be a TextView, or this cast fails.
			holder.tv = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind, because a recycled row's holder still carries the code of the row
		// it last showed.
		holder.localNum = nums.get(position);
		holder.tv.setText(names.get(position));
		return convertView;
	}

	public static class ViewHolder {
		TextView tv;
		String localNum;

		/**
		 * 该行的区号，如 "86"
		 */
		public String getLocalNum() {
			return localNum;
		}
	}

}

package com.ixvavo.ui.guider.adapter;

import android.content.Context;

import com.ixvavo.R;
import com.yj.widget.wheel.adapter.AbstractWheelTextAdapter;

/**
 * 地区滚轮适配器：每项显示 names 中的一个地名（国家/省/城市）。
 * 条目布局 wheel_country_layout，文字写入其中的 R.id.country_name。
 */
public class CityDateWheelAdapter extends AbstractWheelTextAdapter {

	private String[] names;

	public CityDateWheelAdapter(Context context, String[] names) {
		super(context, R.layout.wheel_country_layout, R.id.country_name);
		// A null list (areas not loaded yet) shows an empty wheel.
		this.names = names == null ? new String[0] : names;
	}

	@Override
	public int getItemsCount() {
		return names.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return names[index];
	}

}

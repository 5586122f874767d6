/*
 * Supplies a wheel picker with text rows built from a list of integers, each followed by a fixed
 * unit string. Each row is inflated from a layout, and the text is written into the view set as
 * the item text target.
 */
package com.ixvavo.ui.guider.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavo.R;
import com.yj.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.List;

public class DateWheelAdapter extends AbstractWheelTextAdapter {

	private List<Integer> data;
	private String unit;

	protected DateWheelAdapter(Context context) {
		super(context, R.layout.guider_age_age_wheel, 0);
		this.setItemTextResource(R.id.country_name);
	}

	public DateWheelAdapter(Context context, List<Integer> data, String unit) {
		this(context);
		this.data = data;
		this.unit = unit;
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		
		// The text is the number followed directly by the unit with no space: with data [5, 12]
		// and unit "x", index 1 gives "12x".
		return String.valueOf(data.get(index)) + unit;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View item = super.getItem(index, cachedView, parent);
		return item;
	}

}

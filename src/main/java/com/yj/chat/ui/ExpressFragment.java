/*
 * Shows the expression panel as a grid of the UtilFuncs expression images followed by one delete
 * cell, and sends each tap to an ExpressCallBack. The callback is given through getInstance, or
 * taken from the host Activity at attach time when none was given. Taps are ignored while no
 * callback is set.
 */
package com.yj.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvavo.R;
import com.yj.chat.UtilFuncs;

/**
 * 表情面板：表情网格，最后一格是删除键。点击交给 ExpressCallBack。
 */
public class ExpressFragment extends Fragment {
	/**
	 * Set only through getInstance or onAttach. It is not saved in the fragment's arguments, so it
	 * does not survive the fragment being recreated.
	 */
	private ExpressCallBack mCallBack;

	public static ExpressFragment getInstance(ExpressCallBack callBack) {
		ExpressFragment f = new ExpressFragment();
		f.mCallBack = callBack;
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 被系统重建时没有回调，用宿主 Activity
		if (mCallBack == null && activity instanceof ExpressCallBack) {
			mCallBack = (ExpressCallBack) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.smiley_panel, container, false);
		GridView grid = (GridView) v.findViewById(R.id.chat_smiley_grid);
		grid.setAdapter(new ExpressAdapter(inflater));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mCallBack == null) {
					return;
				}
				// Any position at or past the end of EXPRESSION_NAMES is the trailing delete cell,
				// and is reported with a null name.
				if (position >= UtilFuncs.EXPRESSION_NAMES.length) {
					mCallBack.onExpressClick(true, null);
				} else {
					mCallBack.onExpressClick(false,
							UtilFuncs.EXPRESSION_NAMES[position]);
				}
			}
		});
		return v;
	}

	private static class ExpressAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		ExpressAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			// One more cell than there are expression images; the extra last cell is the delete
			// key.
			return UtilFuncs.EXPRESSION_RES.length + 1;
		}

		@Override
		public Object getItem(int position) {
			// The delete cell has no name, so its item is null.
			return position < UtilFuncs.EXPRESSION_NAMES.length ? UtilFuncs.EXPRESSION_NAMES[position]
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; both the image and the description are reset
			// below, so no earlier state shows through.
			View v = convertView != null ? convertView : mInflater.inflate(
					R.layout.singleexpression, parent, false);
			ImageView iv = (ImageView) v.findViewById(R.id.chat_expression_iv);
			if (position < UtilFuncs.EXPRESSION_RES.length) {
				iv.setImageResource(UtilFuncs.EXPRESSION_RES[position]);
				iv.setContentDescription(UtilFuncs.EXPRESSION_LABELS[position]);
			} else {
				iv.setImageResource(R.drawable.delete);
				iv.setContentDescription("删除");
			}
			return v;
		}
	}
}

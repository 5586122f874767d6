/*
 * Shows a read-only grid of a guide's service types. The constructor trims the given ids and drops
 * null or blank ones. getView maps each id to a fixed name and a top icon through getName and
 * getIcon.
 */
package com.ixvavo.ui.guider.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 向导主页“关于我”中的服务类型栏（只展示）：每格一个类型图标和名称。
 * types 为服务类型 id（1 租车师傅、2 客栈老板、4 杀价高手、7 美女伴游、8 旅行管家、9 夜店MM），
 * 空项跳过；不认识的值原样作为名称显示，不带图标。
 */
public class FeatureBarGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> types = new ArrayList<String>();

	public FeatureBarGridViewAdapter(Context context, String[] types) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (types != null) {
			for (String t : types) {
				if (t != null && t.trim().length() > 0) {
					this.types.add(t.trim());
				}
			}
		}
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the trimmed id string, not the display name.
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guider_feature_bar_item, parent, false);
		}
		// Views are reused, so both the text and the icon are set on every call.
		tv = (TextView) convertView.findViewById(R.id.guider_feature_bar_item_tv);
		String type = types.get(position);
		tv.setText(getName(type));
		int icon = getIcon(type);
		if (icon != 0) {
			Drawable d = context.getResources().getDrawable(icon);
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's minimum size.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tv.setCompoundDrawables(null, d, null, null);
		} else {
			// A reused view may still hold another type's icon, so it is cleared for types without
			// one.
			tv.setCompoundDrawables(null, null, null, null);
		}
		return convertView;
	}

	private String getName(String type) {
		if ("1".equals(type)) {
			return "租车师傅";
		} else if ("2".equals(type)) {
			return "客栈老板";
		} else if ("4".equals(type)) {
			return "杀价高手";
		} else if ("7".equals(type)) {
			return "美女伴游";
		} else if ("8".equals(type)) {
			return "旅行管家";
		} else if ("9".equals(type)) {
			return "夜店MM";
		}
		// An unknown id such as "3" is shown as the id itself.
		return type;
	}

	// 与 GuiderFeatureActitivity 中各类型的高亮图标一致
	private int getIcon(String type) {
		if ("1".equals(type)) {
			return R.drawable.guider_zuche;
		} else if ("2".equals(type)) {
			return R.drawable.guider_hotel;
		} else if ("4".equals(type)) {
			return R.drawable.guider_shajia;
		} else if ("7".equals(type)) {
			return R.drawable.guider_guide;
		} else if ("8".equals(type)) {
			return R.drawable.btn_manager_hover;
		} else if ("9".equals(type)) {
			return R.drawable.btn_yedian_hover;
		}
		// 0 means no icon, and getView then clears the compound drawables.
		return 0;
	}

}

/*
 * Binds a list of GuideModel entries to list rows that show avatar, name, age with a sex icon,
 * location and introduction. getView inflates a row and its ItemViewHolder only when no view is
 * recycled, then initVisibleView fills the holder from the entry at that position. The width and
 * height fields start at -1 and are computed on the first bind. setGuideList swaps the backing
 * list; rows change only after the caller notifies the adapter.
 */
package com.ixvavo.ui.guider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.GuideModel;
import com.yj.common.QiniuUtil;
import com.yj.util.DateUtils;
import com.yj.util.ImageLoadUtil;
import com.yj.util.StringUtil;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;

import java.util.List;
import java.util.Locale;

public class GuiderMainContentAdapter extends BaseAdapter {
	static Handler handler = new Handler();

	Context context;

	private List<GuideModel> guideList;

	private LayoutInflater inflater;

	/**
	 * -1 means not yet computed; initVisibleView fills both on its first call.
	 */
	int width = -1;
	int height = -1;

	private int photosPx;

	private ColorDrawable defaultDrawable;

	public GuiderMainContentAdapter(Context context, List<GuideModel> guideList) {
		this.inflater = LayoutInflater.from(context);
		this.guideList = guideList;
		this.context = context;
		photosPx = context.getResources().getDimensionPixelSize(R.dimen.msg_card_avatar);
		// 0xffffffff is opaque white in ARGB.
		defaultDrawable = new ColorDrawable(0xffffffff);
	}

	public List<GuideModel> getGuideList() {
		return guideList;
	}

	public void setGuideList(List<GuideModel> guideList) {
		this.guideList = guideList;
	}

	@Override
	public int getCount() {
		return guideList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guider_main_item, parent, false);
			ItemViewHolder itemViewHolder = new ItemViewHolder();
			convertView.setTag(itemViewHolder);
			itemViewHolder.guider_main_item_root = (LinearLayout) convertView.findViewById(R.id.guider_main_item_root);
			itemViewHolder.guider_main_item_headpart_iv = (ImageView) convertView
					.findViewById(R.id.guider_main_item_headpart_iv);
			itemViewHolder.guider_main_item_name = (TextView) convertView.findViewById(R.id.guider_main_item_name);
			itemViewHolder.guider_main_item_info = (TextView) convertView.findViewById(R.id.guider_main_item_info);
			itemViewHolder.guider_main_item_local = (TextView) convertView.findViewById(R.id.guider_main_item_local);
			itemViewHolder.guider_main_item_details = (TextView) convertView
					.findViewById(R.id.guider_main_item_details);
		}

		final ItemViewHolder itemViewHolder = (ItemViewHolder) convertView.getTag();
		initVisibleView(position, itemViewHolder);
		return convertView;

	}

	@SuppressLint("DefaultLocale")
	public void initVisibleView(int position, ItemViewHolder itemViewHolder) {
		Log.i("pos", position+"");
		// Suppose the screen is 1080 px wide and 40 dp converts to 120 px. Then width = (1080 -
		// 120) / 2 = 480, which is half the screen minus margins.
		if (width == -1 || height == -1) {
			width = (WindowUtil.getPhoneWidth(context) - UnitCaseChangeUtil.dip2px(context, 40)) / 2;
			height = UnitCaseChangeUtil.dip2px(context, 160);
		}

		itemViewHolder.guider_main_item_name.setText(guideList.get(position).getU_name());

		String sBir = guideList.get(position).getGu_birthday();
		// Birthdays come in two forms. A dash-separated string is split by character position. Any
		// other value is parsed as a number and multiplied by 1000 before it reaches DateUtils. A
		// dashed string shorter than 9 characters, or a non-numeric value, throws here and aborts
		// the bind.
		if (sBir.contains("-")) {
			String sMonth = sBir.substring(5, 7);
			Integer.parseInt(sMonth);

			String sDay = sBir.substring(8, 9);
			Integer.parseInt(sDay);
		} else {
			Long birthday = Long.parseLong(guideList.get(position).getGu_birthday());
			birthday = birthday * 1000;
			DateUtils.getIntMonth(birthday);
			DateUtils.getIntDay(birthday);
		}

		itemViewHolder.guider_main_item_info
				.setText(String.valueOf(guideList.get(position).getGu_age()) + "岁");

		Drawable drawable = null;

		if(position == 3)
		{
		    Log.i(guideList.get(position).getU_name(), guideList.get(position).getGu_sex());
		}

		// Only "1" selects the boy icon; every other value selects the girl icon.
		// setCompoundDrawables draws using the drawable's current bounds, so the bounds are set to
		// its minimum size first.
		if (guideList.get(position).getGu_sex().equals("1")) {
			drawable = context.getResources().getDrawable(R.drawable.icon_boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

			itemViewHolder.guider_main_item_info.setCompoundDrawables(drawable, null, null, null);

		} else {
			drawable = context.getResources().getDrawable(R.drawable.icon_girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			itemViewHolder.guider_main_item_info.setCompoundDrawables(drawable, null, null, null);
		}

		String pos = guideList.get(position).getAr_sname();
		// When the short area name is the literal "全部", the row shows the getAr_pname value
		// instead.
		if (pos.equals("全部"))
			pos = guideList.get(position).getAr_pname();

		itemViewHolder.guider_main_item_local.setText(pos);

		String intro = guideList.get(position).getGu_introduce();
		itemViewHolder.guider_main_item_details.setText(intro);

		int wh = context.getResources().getDimensionPixelSize(R.dimen.guide_img_sile);
		String url;
		// wh sets the requested image size in both branches. Without a getGu_avatar_path_qn value,
		// the URL is built from getGu_avatar_path, and Locale.US keeps the %d digits ASCII.
		// Otherwise QiniuUtil builds a square wh-by-wh URL.
		if (StringUtil.isEmpty(guideList.get(position).getGu_avatar_path_qn()))
			url = String.format(Locale.US, "http://api.guideapp.example/image/view/avatar/%s/%d",
					guideList.get(position).getGu_avatar_path(), wh);
		else
			url = QiniuUtil.getImageUrl(guideList.get(position).getGu_avatar_path_qn(), wh, wh);

		// Loads the avatar as a circular image, showing head_default until it arrives.
		ImageLoadUtil.loadCirImage(url, itemViewHolder.guider_main_item_headpart_iv, R.drawable.head_default,
				0);
	}

	public class ItemViewHolder {
		LinearLayout guider_main_item_root;
		ImageView guider_main_item_headpart_iv;
		TextView guider_main_item_name;
		TextView guider_main_item_info;
		TextView guider_main_item_local;
		TextView guider_main_item_details;
	}

}

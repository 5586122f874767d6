/*
 * Shows each guide in a grid cell with an avatar, name and introduction. It reads the very list it
 * was given, so the owner's changes appear after notifyDataSetChanged. Each avatar is requested
 * asynchronously from a URL that embeds the avatar path and the target pixel size.
 */
package com.ixvavo.ui.guider.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.GuideModel;
import com.yj.util.AsyncImageLoaderHandler;
import com.yj.util.UnitCaseChangeUtil;

import java.util.List;
import java.util.Locale;

/**
 * 向导适配器
 */
public class GuiderItemGridViewAdapter extends BaseAdapter {

	private List<GuideModel> guideList;
	private LayoutInflater inflater;

	Context context;

	private int photosPx;

	private ColorDrawable cd;

	public GuiderItemGridViewAdapter(Context context,
			List<GuideModel> guideList) {
		inflater = LayoutInflater.from(context);
		this.guideList = guideList;
		this.context = context;
		// Avatar size requested from the server: 140 dp converted to pixels for this screen's
		// density.
		photosPx = UnitCaseChangeUtil.dip2px(context, 140);
		cd = new ColorDrawable(Color.WHITE);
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
		// Parses the guide's u_id string, so a non-numeric id throws NumberFormatException;
		// callers use the result as the guide id.
		return Long.parseLong(guideList.get(position).getU_id());
	}

	class ViewHolder {
		ImageView iv;
		TextView title_tv;
		TextView detail_tv;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guider_main_gridview_item,
					parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.guider_item_image_iv);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.guider_item_title_tv);
			holder.detail_tv = (TextView) convertView
					.findViewById(R.id.guider_item_detail_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String url = String.format(
				Locale.US, "http://api.travelapp.example/image/view/avatar/%s/%d",
				guideList.get(position).getGu_avatar_path(), photosPx);

		// A recycled cell first shows plain white so the previous guide's avatar doesn't linger
		// while loading.
		holder.iv.setImageDrawable(cd);
		holder.iv.setTag(url);
		new AsyncImageLoaderHandler() {
			@Override
			public void doAfterBitmapSuccess(Bitmap bitmap) {
				// The tag holds the latest URL for this ImageView. If the cell was reused for
				// another guide before the load finished, the tags differ and the stale bitmap is
				// dropped.
				if (url.equals(holder.iv.getTag())) {
					holder.iv.setImageBitmap(bitmap);
				}
			}
		}.asyncLoadImage(url);

		holder.title_tv.setText(guideList.get(position).getU_name());
		holder.detail_tv.setText(guideList.get(position).getGu_introduce());
		return convertView;
	}

}

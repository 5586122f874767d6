/*
 * Supplies the pages of an image carousel from a list of TravelModel items: each page is a
 * full-size ImageView showing the item's thumbnail, and tapping it opens TravelGoodsActivity with
 * a web address built from the item's t_id. setList replaces the data and notifies the pager.
 * Because getItemPosition returns POSITION_NONE, every existing page is then destroyed and rebuilt
 * through instantiateItem and destroyItem.
 */
package com.ixvavo.ui.guider.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavo.R;
import com.ixvavo.model.TravelModel;
import com.ixvavo.ui.travel.TravelGoodsActivity;
import com.yj.common.QiniuUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.StringUtil;
import com.yj.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 向导首页顶部特价线路轮播图（MyViewPager）的 PagerAdapter：每页一张线路缩略图，
 * 点击打开该线路的详情网页（TravelGoodsActivity）。
 */
public class GuiderMainViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<TravelModel> list = new ArrayList<TravelModel>();

	public GuiderMainViewPagerAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置线路数据；之后由 MyViewPager.refershData 重建页面
	 */
	public void setList(List<TravelModel> list) {
		// A null list becomes an empty one, so getCount and list.get never see null; a non-null
		// list is kept by reference.
		this.list = list == null ? new ArrayList<TravelModel>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后所有页面重建
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the click listener opens the item this page was built for, even after setList
		// swaps the list.
		final TravelModel travel = list.get(position);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// 轮播图宽为屏宽，高为屏宽的一半
		int width = WindowUtil.getPhoneWidth(context);
		// Without a thumbnail key the default picture is set directly; with one, the request asks
		// for width by width/2, e.g. 1080 by 540 on a 1080-pixel screen.
		if (StringUtil.isNotEmpty(travel.getT_thumb_path_qn())) {
			ImageLoadUtil.loadImage(QiniuUtil.getImageUrl(travel.getT_thumb_path_qn(), width, width / 2),
					iv, R.drawable.pic_default);
		} else {
			iv.setImageResource(R.drawable.pic_default);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TravelGoodsActivity.class);
				intent.putExtra("url", String.format(
						"http://wap.travelapp.example/wap/travel_bargain/travel_view?t_id=%s",
						travel.getT_id()));
				context.startActivity(intent);
			}
		});
		// The page view is itself the key object, so isViewFromObject can compare by identity and
		// destroyItem can cast it back.
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

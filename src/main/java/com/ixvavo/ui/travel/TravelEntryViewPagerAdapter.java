/*
 * Supplies the hot-topic banner pages of TravelEntryActivity. setList stores the topics and asks
 * the pager to rebuild, getCount reports how many there are, and instantiateItem inflates one
 * banner view per position with a title, a picture and a click that opens TopicActivity through
 * the activity's intentTo. Because getItemPosition always answers POSITION_NONE, every data change
 * discards all existing pages and recreates them. Positions are reduced modulo the list size, so
 * position 5 of a 3-topic list shows topic 2.
 */
package com.ixvavo.ui.travel;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.TopicModel;
import com.ixvavo.ui.group.TopicActivity;
import com.yj.common.QiniuUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.StringUtil;
import com.yj.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅行首页热门话题轮播图的PagerAdapter: one page per hot topic (picture and title); tapping a
 * page opens the topic. Positions beyond the topic count wrap around onto the list.
 */
public class TravelEntryViewPagerAdapter extends PagerAdapter {

	private TravelEntryActivity mcontext;
	private List<TopicModel> topicList = new ArrayList<TopicModel>();

	public TravelEntryViewPagerAdapter(TravelEntryActivity context) {
		mcontext = context;
	}

	/**
	 * 设置热门话题数据; the owner refreshes the pager afterwards.
	 */
	public void setList(List<TopicModel> list) {
		// A null list becomes an empty list, so getCount and instantiateItem never dereference
		// null. The list passed in is kept as the same object, so later changes the caller makes
		// to it appear on the next rebuild.
		topicList = list == null ? new ArrayList<TopicModel>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt whenever the list changes.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Since getCount equals the list size, the modulo only matters when a larger position is
		// requested; for example, position 4 of three topics picks index 1. With an empty list
		// getCount is 0, so no page is requested.
		final TopicModel topic = topicList.get(position % topicList.size());
		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.travel_entry_banner_item, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.travel_banner_img);
		TextView title = (TextView) view.findViewById(R.id.travel_banner_title);
		title.setText(topic.getT_title());

		// 图片: 七牛地址优先, 否则服务器路径(以"/"开头), 都没有则默认图
		int width = WindowUtil.getPhoneWidth(mcontext);
		String imageUrl = null;
		// The picture source is chosen in this order: first the Qiniu key, scaled to the screen
		// width by half that height (a 1080-pixel screen asks for 1080 x 540); otherwise the
		// server path with a 480 suffix; otherwise the default drawable.
		if (StringUtil.isNotEmpty(topic.getT_thumb_path_qn())) {
			imageUrl = QiniuUtil.getImageUrl(topic.getT_thumb_path_qn(), width,
					width / 2);
		} else if (StringUtil.isNotEmpty(topic.getT_thumb_path())) {
			imageUrl = "http://api.travelapp.example" + topic.getT_thumb_path()
					+ "/480";
		}
		if (imageUrl == null) {
			image.setImageResource(R.drawable.pic_default);
		} else {
			ImageLoadUtil.loadImage(imageUrl, image, R.drawable.pic_default);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent topicIntent = new Intent();
				topicIntent.setClass(mcontext, TopicActivity.class);
				// The topic id is sent as a string extra named tId.
				topicIntent.putExtra("tId", topic.getT_id() + "");
				mcontext.intentTo(topicIntent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

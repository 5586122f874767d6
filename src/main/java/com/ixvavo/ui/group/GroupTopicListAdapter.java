/*
 * Supplies the rows of the group topic list. Row 0 is a header built from the GroupInfo given to
 * setGroup, and each later row shows topicList entry position - 1. The list is the caller's own
 * instance, so the activity changes it and then calls notifyDataSetChanged. The header's colour
 * comes from matching the group's colour string against a fixed set of drawables, and its
 * background image is loaded asynchronously through the cache.
 */
package com.ixvavo.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.GroupInfo;
import com.ixvavo.model.TopicInfoModel;
import com.yj.image.browse.util.ImageFetcher;
import com.yj.util.AsyncImageLoaderHandler;

import java.util.List;

import org.afinal.simplecache.ACache;

public class GroupTopicListAdapter extends BaseAdapter {

	Context mcontext;

	ImageFetcher mImageFetcher;
	private List<TopicInfoModel> topicList;
	private ACache mCache;
	/**
	 * Group info for the header row; null until setGroup is called with the first page's group
	 * info.
	 */
	private GroupInfo Group;

	public GroupTopicListAdapter(Context mcontext,
			List<TopicInfoModel> topicList, ImageFetcher imageFetcher,
			ACache mcache) {
		this.mcontext = mcontext;
		this.topicList = topicList;
		this.mImageFetcher = imageFetcher;
		this.mCache = mcache;
	}

	public void setGroup(GroupInfo group) {
		
		Group = group;
	}

	public GroupInfo getGroup() {
		return Group;
	}

	@Override
	public int getCount() {
		// One extra row for the group header at position 0.
		return topicList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a topic.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// convertView is not reused for either kind of row; every call inflates a new view.
		if (position == 0) {
			v = thumbsView(v);
		} else {
			v = LayoutInflater.from(mcontext).inflate(
					R.layout.group_list_topic, null);
			HolderG holder = new HolderG();
			holder.ItemImage = (ImageView) v.findViewById(R.id.ItemImage);
			holder.Itemtitle = (TextView) v.findViewById(R.id.Itemtitle);
			holder.Itemcontent = (TextView) v.findViewById(R.id.Itemcontent);
			holder.ItemCount = (TextView) v.findViewById(R.id.ItemCount);
			v.setTag(holder);
			// Row position n shows topicList entry n - 1.
			holder.Itemtitle.setText(topicList.get(position - 1).getT_title());
			holder.Itemcontent.setText(topicList.get(position - 1)
					.getT_message());
			// 评论数
			holder.ItemCount.setText(topicList.get(position - 1)
					.getComment_num());
			// 图片配置
			if ("".equals(topicList.get(position - 1).getT_thumb_path())) {//没有图片的 没有小缩图
				// An empty thumbnail path shows the default picture. Otherwise the path plus
				// "/150" is appended to the API host and loaded, with nophoto as the placeholder.
				holder.ItemImage.setImageResource(R.drawable.pic_default);
			} else {
				mImageFetcher.loadImage(String.format(
						"http://api.travelgroup.example%s/150", topicList.get(
								position - 1).getT_thumb_path()),
						holder.ItemImage, R.drawable.nophoto);
			}
		}
		return v;
	}

	// 小组图片 和介绍
	public View thumbsView(View v) {
		View view = LayoutInflater.from(mcontext).inflate(R.layout.grouptopic_top, null);
		TextView groupname = (TextView) view.findViewById(R.id.groupname);
		TextView grouptitle = (TextView) view.findViewById(R.id.grouptitle);
		TextView groupcontent = (TextView) view.findViewById(R.id.groupcontent);
		FrameLayout groupItemImage = (FrameLayout) view
				.findViewById(R.id.groupItemImage);
		// Final so that the async image callback can set the loaded bitmap as its background.
		final View group_backimg = view.findViewById(R.id.group_backimg);
		try {
			// If no group is set yet, the first call on it throws, the exception is logged, and
			// the header keeps its inflated defaults.
			Group = getGroup();
			grouptitle.setText(Group.getG_title());
			
			String imgurl = String.format("http://api.travelgroup.example%s",Group.getG_background());
			
			new AsyncImageLoaderHandler() {

				@Override
				public void doAfterBitmapSuccess(Bitmap bitmap) {
					BitmapDrawable bdDrawable = new BitmapDrawable(bitmap);
					group_backimg.setBackgroundDrawable(bdDrawable);
				}
			}.asyncLoadImage(imgurl, mCache);
			
			
			
			if (Group.getG_backcolor() != null) {
				// Drops the first character, e.g. "#6cc1ba" becomes "6cc1ba", the form that
				// setBackcolor matches.
				String colorstring = Group.getG_backcolor().substring(1);
				setBackcolor(colorstring, groupItemImage);
			}
			groupname.setText(Group.getG_name());
			grouptitle.setText(Group.getG_title());
			groupcontent.setText("今日话题 " + Group.getT_count());
		} catch (Exception e) {
			Log.w("GroupTopicListAdapter", "Group header not filled", e);
		}

		return view;
	}

	/**
	 * 设置 背景颜色
	 * 
	 * @param colorstr
	 * @param frameLayout
	 */
	private void setBackcolor(String colorstr, FrameLayout frameLayout) {

		// Twelve fixed strings each select the drawable named after them; any other string leaves
		// the layout's own background.
		if ("5f6778".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_5f6778);
		}
		if ("6cc1ba".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_6cc1ba);
		}
		if ("78c7d8".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_78c7d8);
		}
		if ("79a5d8".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_79a5d8);
		}
		if ("98a6cf".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_98a6cf);
		}
		if ("a8cb87".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_a8cb87);
		}
		if ("bca092".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_bca092);
		}
		if ("ca737b".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_ca737b);
		}
		if ("dfccae".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_dfccae);
		}
		if ("edd277".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_edd277);
		}
		if ("ff8477".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_ff8477);
		}
		if ("ff9ab7".equals(colorstr)) {
			frameLayout.setBackgroundResource(R.drawable.group_ff9ab7);
		}
	}

	/**
	 * Holds the views found in group_list_topic and is attached as the row's tag.
	 */
	static class HolderG {
		ImageView ItemImage;
		View ItemId;
		TextView Itemtitle;
		TextView Itemcontent;
		TextView ItemCount;

	}

}

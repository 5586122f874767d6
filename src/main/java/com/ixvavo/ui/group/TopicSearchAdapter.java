/*
 * Feeds the topic search list: adapter row 0 is a search box, and every later row shows one topic
 * from the list shared with TopicSearchActivity. Each topic row shows the title, message, group
 * name and a thumbnail, and gets a background picked from the group's colour string. Tapping a
 * row's group area opens that group's topic page. The search button passes a new keyword back to
 * the activity, which resets paging and sends a new request.
 */
package com.ixvavo.ui.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.R;
import com.ixvavo.model.TopicModel;
import com.yj.image.browse.util.ImageFetcher;

import java.util.List;

/**
 * topic Adapter <br>
 */
public class TopicSearchAdapter extends BaseAdapter {

	TopicSearchActivity mcontext;


	private List<TopicModel> topicList;
	ImageFetcher mImageFetcher;

	/**
	 * Keeps a reference to the activity's list, not a copy, so the activity's changes show up
	 * after notifyDataSetChanged.
	 */
	public TopicSearchAdapter(TopicSearchActivity mcontext,
								List<TopicModel> topicList, ImageFetcher loader) {
		this.mcontext = mcontext;
		this.topicList = topicList;
		this.mImageFetcher = loader;
	}

	//搜索框
	private EditText searchText;
	private ImageButton searchgroupbtn;

	private String keywords;
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getKeywords() {
		return keywords;
	}

	@Override
	public int getCount() {
		// The extra row is the search box, so an empty topic list still gives a count of 1.
		return topicList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a TopicModel.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Row 0 always gets a newly built search box, so it shows the keyword last set through
		// setKeywords.
		if(position == 0 ){
			convertView = thumbsView();
		}else{
			// Each call inflates a fresh row. The holder is stored as the tag, but views are
			// always looked up again here.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.list_topic, null);
			HolderG holder = new HolderG();
			holder.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.Itemtitle = (TextView) convertView.findViewById(R.id.Itemtitle);
			holder.Itemcontent = (TextView) convertView.findViewById(R.id.Itemcontent);
			holder.ItemText = (TextView) convertView.findViewById(R.id.ItemText);
			holder.ItemId = (View) convertView.findViewById(R.id.ItemId);		// 背景
			holder.groupbackcloror = (FrameLayout) convertView.findViewById(R.id.groupbackcloror);

			convertView.setTag(holder);

			// Adapter position p maps to topic p - 1 because of the search row; for example,
			// position 1 shows topic 0.
			holder.Itemtitle.setText(topicList.get(position-1).getT_title());
			holder.Itemcontent.setText(topicList.get(position-1).getT_message());
			holder.ItemText.setText(topicList.get(position-1).getG_name());
			// An empty thumbnail path shows the default picture. Any other path is placed into the
			// image URL with "/150" appended, and the default picture is used while loading.
			if(("").equals(topicList.get(position-1).getT_thumb_path())){
				holder.ItemImage.setImageResource(R.drawable.pic_default);
			}else{
				mImageFetcher.loadImage(String.format("http://api.travelapp.example%s/150", topicList.get(position-1).getT_thumb_path()),
						holder.ItemImage, R.drawable.pic_default);
			}

			try {
				// Drops the first character of the colour string before matching it. A null or
				// empty colour throws here, the exception is swallowed, and the row keeps its
				// layout background.
				String colorstring = topicList.get(position-1).getG_backcolor().substring(1);
				setBackcolor(colorstring, holder.groupbackcloror);
			} catch (Exception e) {
			}

			// The listener captures the final position, so it opens the group of the topic this
			// row was built for.
			holder.groupbackcloror.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent  GroupTopic = new Intent();
					GroupTopic.setClass(mcontext, GroupTopicActivity.class);
					GroupTopic.putExtra("gId", topicList.get(position-1).getG_id() + "");
					// 这里要是传的是G_id
					mcontext.intentTo(GroupTopic);
				}
			});
		}
		return convertView;
	}

	/**
	 * 动态设置背景图片的背景颜色
	 * @param colorstr
	 * @param frameLayout
	 */
	private void setBackcolor(String colorstr, FrameLayout frameLayout) {
		// Compares the string against twelve listed values, each with its own drawable. A string
		// that matches none leaves the background unchanged.
		if("5f6778".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_5f6778);
		}
		if("6cc1ba".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_6cc1ba);
		}
		if("78c7d8".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_78c7d8);
		}
		if("79a5d8".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_79a5d8);
		}
		if("98a6cf".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_98a6cf);
		}
		if("a8cb87".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_a8cb87);
		}
		if("bca092".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_bca092);
		}
		if("ca737b".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_ca737b);
		}
		if("dfccae".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_dfccae);
		}
		if("edd277".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_edd277);
		}
		if("ff8477".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_ff8477);
		}
		if("ff9ab7".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_ff9ab7);
		}
	}

	/**
	 * Row view references stored as the row's tag.
	 */
	static class HolderG {
		ImageView ItemImage;
		TextView Itemtitle;
		TextView Itemcontent;
		TextView ItemText;
		View ItemId;
		FrameLayout groupbackcloror;
	}

	@SuppressLint("InflateParams")
	public View thumbsView() {

		// Inflated with a null parent, so the layout's root layout parameters are not applied from
		// a parent.
		View view = LayoutInflater.from(mcontext).inflate(R.layout.group_search_title, null);

		searchText = (EditText) view.findViewById(R.id.searchText);
		// Filled from the keyword that TopicSearchActivity.setData passes in through setKeywords.
		searchText.setText(this.getKeywords());
		searchgroupbtn = (ImageButton) view.findViewById(R.id.searchgroupbtn);

		searchgroupbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank keyword only shows a toast. Otherwise the activity's keyword and params
				// are replaced and a new request is sent for the first page.
				if ("".equals(searchText.getText().toString().trim())) {
					Toast.makeText(mcontext, "请输入搜索话题的关键词",Toast.LENGTH_SHORT).show();
				} else {
					mcontext.setKeyword(searchText.getText().toString().trim());
					mcontext.setParams();
					mcontext.getByCodeAndService();
				}
			}
		});
		return view;
	}

}

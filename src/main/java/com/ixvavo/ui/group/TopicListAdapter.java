/*
 * Renders the rows of TopicListActivity's list, with a search box added as row 0 ahead of the
 * topics. The list is the caller's own topicList, so the rows follow its changes after
 * notifyDataSetChanged, and topic i appears at adapter position i + 1. Each topic row shows the
 * title, message and group name, a thumbnail loaded through the shared ImageFetcher, and a group
 * background. Tapping the group area opens that group, and the search row opens a topic search for
 * the typed keyword.
 */
package com.ixvavo.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.yj.main.BaseActivity;

import java.util.List;

public class TopicListAdapter extends BaseAdapter {
	BaseActivity mcontext;
	private List<TopicModel> topicList; 
	ImageFetcher mImageFetcher;

	/**
	 * The context must be a BaseActivity, because it is cast to one to call intentTo.
	 */
	public TopicListAdapter(Context mcontext,List<TopicModel> topicList,ImageFetcher mImageFetcher) {
		this.mcontext = (BaseActivity) mcontext;
		this.topicList = topicList;
		this.mImageFetcher=mImageFetcher;
	}
	
	
	
	/** 搜索框中显示的关键词 **/
	private String keywords;
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getKeywords() {
		return keywords;
	}


	@Override
	public int getCount() { 
		// Adds one row for the search box at position 0, so an empty topic list still shows the
		// search row.
		return this.topicList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a topic.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;

		// Position 0 always gets a fresh search view, and other positions map to
		// topicList.get(position - 1). Each call inflates a new view and ignores convertView.
		if (position == 0) {
			v = thumbsView();
		} else {
			v = LayoutInflater.from(mcontext).inflate(R.layout.list_topic, null);
			HolderG holder = new HolderG();

			holder.ItemImage = (ImageView) v.findViewById(R.id.ItemImage);
			holder.Itemtitle = (TextView) v.findViewById(R.id.Itemtitle);
			holder.Itemcontent = (TextView) v.findViewById(R.id.Itemcontent);
			holder.ItemText = (TextView) v.findViewById(R.id.ItemText);
			holder.ItemId = v.findViewById(R.id.ItemId);
			holder.groupbackcloror=(FrameLayout) v.findViewById(R.id.groupbackcloror);
			v.setTag(holder);

			holder.Itemtitle.setText(topicList.get(position - 1).getT_title());
			holder.Itemcontent.setText(topicList.get(position - 1).getT_message());
			holder.ItemText.setText(topicList.get(position - 1).getG_name());
			
			// An empty thumb path shows the default picture. Otherwise the path goes into the
			// image URL with "/150" appended, and the default picture is passed as the
			// placeholder.
			if("".equals(topicList.get(position - 1).getT_thumb_path())){
				holder.ItemImage.setImageResource(R.drawable.pic_default);
			}else{
				mImageFetcher.loadImage( String.format("http://api.sample.example%s/150", 
						topicList.get(position - 1).getT_thumb_path()),
						holder.ItemImage, R.drawable.pic_default);
				
			}
			
			try {
				// Drops the first character of the group colour and looks the rest up in
				// setBackcolor. A null or empty colour throws here, and the exception is
				// swallowed, which leaves the layout's own background.
				String colorstring=topicList.get(position - 1).getG_backcolor().substring(1);
				
				setBackcolor(colorstring, holder.groupbackcloror);
				
			} catch (Exception e) {

			}
			
			holder.groupbackcloror.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View view) {
					
					Intent GroupTopic=new Intent();
					GroupTopic.setClass(mcontext, GroupTopicActivity.class);
					// position is final and captured, so the click opens the group of the topic
					// this row was built for.
					GroupTopic.putExtra("gId", topicList.get(position-1).getG_id()+"");
					mcontext.intentTo(GroupTopic);
					
				}
			});
		}
		return v;
	}
	
	static class HolderG {
		ImageView ItemImage;
		TextView Itemcontent;
		TextView Itemtitle;
		TextView ItemText;
		View ItemId;
		FrameLayout groupbackcloror;
	}
	
	private EditText searchText;
	private ImageButton searchgroupbtn;
	
	/**
	 * Maps a six-character colour string to its matching drawable, and an unknown string leaves
	 * the background unchanged. The strings all differ, so at most one branch applies.
	 */
	private void setBackcolor(String colorstr,FrameLayout frameLayout){
		if("5f6778".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_5f6778);
		}
		if("6cc1ba".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_6cc1ba);
		}if("78c7d8".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_78c7d8);
		}if("79a5d8".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_79a5d8);
		}if("98a6cf".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_98a6cf);
		}if("a8cb87".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_a8cb87);
		}if("bca092".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_bca092);
		}if("ca737b".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_ca737b);
		}if("dfccae".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_dfccae);
		}if("edd277".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_edd277);
		}if("ff8477".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_ff8477);
		}if("ff9ab7".equals(colorstr)){
			frameLayout.setBackgroundResource(R.drawable.group_ff9ab7);
		}
	}
	
	
	@SuppressLint("InflateParams")
	public View thumbsView(){
		// Builds the search row with the field prefilled from keywords.
		View view = LayoutInflater.from(mcontext).inflate(R.layout.group_search_title, null);
		searchText =(EditText) view.findViewById(R.id.searchText);
		searchText.setText(getKeywords());
		searchgroupbtn =(ImageButton) view.findViewById(R.id.searchgroupbtn);
		searchgroupbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or all-space input shows a prompt instead of searching; otherwise the
				// trimmed text is passed on as "keyword".
				if("".equals(searchText.getText().toString().trim())){
					Toast.makeText(mcontext, "请输入搜索话题的关键词", Toast.LENGTH_SHORT).show();
				}else{
					Intent GroupSearch=new Intent();
					GroupSearch.setClass(mcontext, TopicSearchActivity.class);
					GroupSearch.putExtra("keyword", searchText.getText().toString().trim());
					mcontext.intentTo(GroupSearch);
				}
			}
		});
		return view;
	}
	
	
}

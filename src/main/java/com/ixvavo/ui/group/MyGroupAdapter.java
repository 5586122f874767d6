/*
 * Turns the activity's shared group list into rows, with an extra search row first. Adapter
 * position 0 builds the search bar, and any position p above 0 reads groupList index p-1: g_id
 * "-1" and "-2" items become section headings, and any other item becomes a group card tinted by
 * setBackcolor. The list is held by reference, so the activity's notifyDataSetChanged calls show
 * its in-place edits.
 */
package com.ixvavo.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.R;
import com.ixvavo.model.GroupModel;
import com.yj.main.BaseActivity;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter{

	/**
	 * The same list object the activity fills; it is not copied here.
	 */
	private List<GroupModel> groupList;	
	
	BaseActivity mcontext;
	
	/**
	 * The context is cast to BaseActivity because the search click calls its intentTo; passing any
	 * other Context type throws ClassCastException.
	 */
	public MyGroupAdapter(Context mcontext, List<GroupModel> groupList) {
		this.mcontext = (BaseActivity)mcontext;
		this.groupList = groupList;		
	}
	
	@Override
	public int getCount() {
		// One extra row for the search bar at position 0, so an empty list still gives a count of
		// 1.
		return groupList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a GroupModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		if(position==0){
			v = thumbsView();
		}else{
			// Shifts by one past the search row: position 1 reads groupList index 0.
			String gid = groupList.get(position-1).getG_id();
			if(gid.equals("-1")){
				v  = LayoutInflater.from(mcontext).inflate(R.layout.group_title_tips, null);
				TextView grouptitles = (TextView) v.findViewById(R.id.grouptitles);
				// The "-1" marker carries the group count in g_name, so "3" shows as 我的小组 (3).
				grouptitles.setText("我的小组"+" ("+groupList.get(position-1).getG_name()+")");
			}else if(gid.equals("-2")){
				v  = LayoutInflater.from(mcontext).inflate(R.layout.group_title_tips, null);
				TextView grouptitles = (TextView) v.findViewById(R.id.grouptitles);
				grouptitles.setText("你可能感兴趣的小组");
			}else{
				v = LayoutInflater.from(mcontext).inflate(R.layout.group_list, null);
				HolderG holder = new HolderG();
				holder.grouptitle = (TextView) v.findViewById(R.id.grouptitle);
				holder.groupcontent = (TextView) v.findViewById(R.id.groupcontent);
				holder.groupname = (TextView) v.findViewById(R.id.groupname);
				holder.groupbackcolor = (FrameLayout) v.findViewById(R.id.groupbackcolor);
				v.setTag(holder);
				holder.grouptitle.setText(groupList.get(position-1).getG_title());
				holder.groupcontent.setText("今日话题 "+groupList.get(position-1).getT_count());
				holder.groupname.setText(groupList.get(position-1).getG_name());
				// The first character is dropped before matching, so "#ff8477" becomes "ff8477".
				String colorstring = groupList.get(position-1).getG_backcolor();
				colorstring = colorstring.substring(1);
				setBackcolor(colorstring, holder.groupbackcolor);
			}
		}

		return v;
	}
	
	/**
	 * Compares the string with twelve known values and sets the matching drawable; a value that
	 * matches none leaves the layout's own background.
	 */
	private void setBackcolor(String colorstr,FrameLayout frameLayout){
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
	 * Holds the card's views; it is stored as the row view's tag.
	 */
	static class HolderG{
		TextView grouptitle;
		TextView groupcontent;
		TextView groupname;
		FrameLayout groupbackcolor;
	}
	@SuppressLint("InflateParams")
	public View thumbsView(){
		View view = LayoutInflater.from(mcontext).inflate(R.layout.group_search_title, null);
		searchText = (EditText) view.findViewById(R.id.searchText);
		searchgroupbtn = (ImageButton) view.findViewById(R.id.searchgroupbtn);

		searchgroupbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a short toast instead of opening the
				// search; otherwise the trimmed text goes to TopicSearchActivity as "keyword".
				if("".equals(searchText.getText().toString().trim())){
					Toast.makeText(mcontext, "请输入搜索话题的关键词", 0).show();
				}else{
					Intent GroupSearch = new Intent();
					GroupSearch.setClass(mcontext, TopicSearchActivity.class);
					GroupSearch.putExtra("keyword", searchText.getText().toString().trim());
					mcontext.intentTo(GroupSearch);
				}
			}
		});
		return view;
	}
	/**
	 * Rebound on every thumbsView call and read by the search click handler.
	 */
	private EditText searchText;
	private ImageButton searchgroupbtn;
}

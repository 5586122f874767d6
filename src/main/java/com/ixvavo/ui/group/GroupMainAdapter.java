/*
 * Adapts a list of topics into rows for a list view, with one extra header row on top that holds a
 * search box, links to more topics and up to three recommended topics. getView sends position 0 to
 * thumbsView and every later position to a topic row whose data comes from topicList at position
 * minus one. Clicks on a row, on the header links or on a recommended topic build an Intent and
 * hand it to the activity's intentTo. thumbsView stores the header's widgets in fields, so
 * listeners read whichever header was built last.
 */
package com.ixvavo.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.R;
import com.ixvavo.model.TopicInfoModel;
import com.ixvavo.model.TopicModel;
import com.yj.image.browse.util.ImageFetcher;
import com.yj.main.BaseActivity;
import com.yj.util.AsyncImageLoaderHandler;

import java.util.List;

import org.afinal.simplecache.ACache;

public class GroupMainAdapter extends BaseAdapter {
	
	BaseActivity mcontext;
	private List<TopicInfoModel> topicList;
	private List<TopicModel> tuijianList;
	ImageFetcher mImageFetcher;
	ACache mCache;
	private EditText searchText; // 搜索框
	private ImageButton searchgroupbtn;// 关键字查询
	private View moretopicview;// 更多热门话题
	private TextView tjtopic1, tjtopic2, tjtopic3;// 推荐话题
	private Button moretopic;

	public GroupMainAdapter(Context context,List<TopicInfoModel> mlist,List<TopicModel> tuijianlist,ImageFetcher imageFetcher,ACache msCache) {
		// The cast means the constructor throws ClassCastException unless the context is a
		// BaseActivity, whose intentTo is used for every navigation.
		mcontext = (BaseActivity)context;
		topicList = mlist;
		tuijianList = tuijianlist;
		mImageFetcher=imageFetcher;
		mCache=msCache;
	}

	@Override
	public int getCount() {
		// The extra row is the header, so five topics give six rows, and an empty topic list still
		// shows the header.
		return topicList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a topic model; callers get no data object from this
		// adapter.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// convertView is ignored, so each call inflates a new layout and the holder set as its tag
		// is never read back.
		if (position==0) {//列表第一页preView
			view=thumbsView();
		} else {
			view=LayoutInflater.from(mcontext).inflate(R.layout.list_topic, null);
			HolderG hg=new HolderG();
			hg.ItemImage=(ImageView)view.findViewById(R.id.ItemImage);
			hg.Itemtitle=(TextView)view.findViewById(R.id.Itemtitle);
			hg.Itemcontent=(TextView)view.findViewById(R.id.Itemcontent);
			hg.ItemText=(TextView)view.findViewById(R.id.ItemText);
			hg.ItemId=view.findViewById(R.id.ItemId);
			hg.groupbackcloror=(FrameLayout)view.findViewById(R.id.groupbackcloror);
			view.setTag(hg);
			hg.Itemtitle.setText(topicList.get(position-1).getT_title());
			hg.Itemcontent.setText(topicList.get(position-1).getT_message());
			hg.ItemText.setText(topicList.get(position-1).getG_name());
			// A thumb path equal to "" shows the default image; any other value is appended to a
			// fixed host with a size suffix of 150 and loaded, with pic_default as the
			// placeholder.
			if ("".equals(topicList.get(position-1).getT_thumb_path())) {
				hg.ItemImage.setImageResource(R.drawable.pic_default);
			}else {
				mImageFetcher.loadImage(String.format("http://api.server.example%s/150",topicList.get(position-1).getT_thumb_path()), hg.ItemImage, R.drawable.pic_default);
			}
			// substring(1) drops the first character of the stored color before matching, and
			// throws if the color string is empty, so every topic needs a non-empty back color.
			String colorstring=topicList.get(position-1).getG_backcolor().substring(1);
			setBackcolor(colorstring, hg.groupbackcloror);
			hg.groupbackcloror.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent GroupTopic = new Intent();
					GroupTopic.setClass(mcontext,GroupTopicActivity.class);
					// position is final and captured here, so the click reads the group id of this
					// row's topic, for example position 3 reads topicList index 2.
					GroupTopic.putExtra("gId", ""+topicList.get(position-1).getG_id());
					mcontext.intentTo(GroupTopic);
				}
			});
		}
		return view;
	}

	//根据颜色设置背景
	private void setBackcolor(String colorstr,FrameLayout frameLayout) {
		// The twelve values are distinct, so at most one branch sets a drawable; a color outside
		// the list leaves the frame's background as the layout defined it.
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
	
	public View thumbsView(){
		View view=LayoutInflater.from(mcontext).inflate(R.layout.group_main_top, null);
		// These fields are overwritten each time the header is built, and the search listener
		// reads the searchText field, not a local, so it always uses the most recently inflated
		// header.
		searchText = (EditText) view.findViewById(R.id.searchText);
		searchgroupbtn = (ImageButton) view.findViewById(R.id.searchgroupbtn);
		searchgroupbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed both for the empty check and for the extra, so input of
				// only spaces shows the toast instead of opening the search.
				if ("".equals(searchText.getText().toString().trim())) {
					Toast.makeText(mcontext, "请输入搜索话题的关键词", Toast.LENGTH_SHORT).show();
				} else {
					Intent GroupSearch = new Intent();
					GroupSearch.setClass(mcontext,TopicSearchActivity.class);
					GroupSearch.putExtra("keyword", searchText.getText().toString().trim());
					mcontext.intentTo(GroupSearch);
				}
			}
		});
		moretopicview = (View) view.findViewById(R.id.moretopicview);
		// Both the panel and the button below open the same topic list with the same tag extra,
		// giving two tap targets for one action.
		moretopicview.setClickable(true);
		moretopicview.setOnClickListener(new OnClickListener() {// 更多热门话题
					public void onClick(View arg0) {
						Intent iTopicList = new Intent();
						iTopicList.setClass(mcontext,TopicListActivity.class);
						iTopicList.putExtra("TAGNAME", "MORETOPIC");
						mcontext.intentTo(iTopicList);
					}
				});
		moretopic = (Button) view.findViewById(R.id.moretopic);
		moretopic.setOnClickListener(new OnClickListener() {// 更多热门话题
					public void onClick(View arg0) {
						Intent iTopicList = new Intent();
						iTopicList.setClass(mcontext,TopicListActivity.class);
						iTopicList.putExtra("TAGNAME", "MORETOPIC");
						mcontext.intentTo(iTopicList);
					}
				});
		// 推荐话题，显示话题,初始化话题
		tjtopic1 = (TextView) view.findViewById(R.id.tjtopic1);
		tjtopic2 = (TextView) view.findViewById(R.id.tjtopic2);
		tjtopic3 = (TextView) view.findViewById(R.id.tjtopic3);
		// 添加推荐话题内容
		try {
			// get(0) throws on an empty or null list; the catch below then swallows it, leaving
			// the recommended slots with their layout defaults and no listeners or images.
			tjtopic1.setText(tuijianList.get(0).getT_title());
			// The size checks let one or two recommendations fill their slots while later slots
			// stay unset instead of throwing.
			if (tuijianList.size() > 1) tjtopic2.setText(tuijianList.get(1).getT_title());
			if (tuijianList.size() > 2) tjtopic3.setText(tuijianList.get(2).getT_title());
			tjtopic1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					/******* 跳转到话题详细页面 *****/
					Intentto(tuijianList.get(0).getT_id());
				}
			});
			if (tuijianList.size() > 1) tjtopic2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					/************* 跳转到话题详细页面 ****************/
					Intentto(tuijianList.get(1).getT_id());
				}
			});
			if (tuijianList.size() > 2) tjtopic3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					/************* 跳转到话题详细页面 ****************/
					Intentto(tuijianList.get(2).getT_id());
				}
			});
			final ImageView tjtopicbg1 = (ImageView) view.findViewById(R.id.tjtopicbg1);
			final ImageView tjtopicbg2 = (ImageView) view.findViewById(R.id.tjtopicbg2);
			final ImageView tjtopicbg3 = (ImageView) view.findViewById(R.id.tjtopicbg3);
			// Recommended images use a size suffix of 480, larger than the 150 used for list rows,
			// and url2 and url3 stay null when no topic exists for them.
			String url1 = String.format("http://api.server.example%s/480",tuijianList.get(0).getT_thumb_path());
			String url2 = tuijianList.size() > 1 ? String.format("http://api.server.example%s/480",tuijianList.get(1).getT_thumb_path()) : null;
			String url3 = tuijianList.size() > 2 ? String.format("http://api.server.example%s/480",tuijianList.get(2).getT_thumb_path()) : null;
			// Each loader is given the shared cache and sets its bitmap only in the success
			// callback, so a failed load leaves that image view unchanged.
			new AsyncImageLoaderHandler() {
				@Override
				public void doAfterBitmapSuccess(Bitmap bitmap) {
					tjtopicbg1.setImageBitmap(bitmap);
				}
			}.asyncLoadImage(url1,mCache);
			if (url2 != null) new AsyncImageLoaderHandler() {
				@Override
				public void doAfterBitmapSuccess(Bitmap bitmap) {
					tjtopicbg2.setImageBitmap(bitmap);
				}
			}.asyncLoadImage(url2,mCache);
			if (url3 != null) new AsyncImageLoaderHandler() {
				@Override
				public void doAfterBitmapSuccess(Bitmap bitmap) {
					tjtopicbg3.setImageBitmap(bitmap);
				}
			}.asyncLoadImage(url3,mCache);
		} catch (Exception e) {
			 	//可能没有获取到数据,不响应异常
		}
		return view;
	}
	public void Intentto(String tid) {
		Intent topicIntent = new Intent();
		topicIntent.setClass(mcontext,TopicActivity.class);
		// Prefixing "" turns a null id into the text "null" instead of a null extra.
		topicIntent.putExtra("tId", "" + tid);
		mcontext.intentTo(topicIntent);
	}

	/**
	 * Holds the row widgets found in getView; since rows are never recycled, it is only filled
	 * once per inflated row.
	 */
	static class HolderG {
		public ImageView ItemImage;
		public TextView Itemtitle;
		public TextView Itemcontent;
		public View ItemId;
		public TextView ItemText;
		public FrameLayout  groupbackcloror;
	}
}

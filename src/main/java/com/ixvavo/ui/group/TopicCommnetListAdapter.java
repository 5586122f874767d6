/*
 * Backs a list that shows one topic's detail header at position 0 and one row per comment after
 * it. The header is filled from the topic and group info that callers store through the setters,
 * while the comment rows come from the list given to the constructor, shifted by one position.
 * Avatars load through the shared ImageFetcher, and attached thumbnails load asynchronously
 * through ACache. Message text is converted to HTML and rendered with the supplied ImageGetter.
 * Taps on avatars or names open CommonSingle, taps on thumbnails register a URL list with
 * ImagesBrowse before opening ImageLargeActivity, and the group button either closes the activity
 * or opens GroupTopicActivity, depending on the tag.
 */
package com.ixvavo.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.model.Comment;
import com.ixvavo.model.GroupInfo;
import com.ixvavo.model.TopicInfoModel;
import com.ixvavo.model.TopicThumbsModel;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.partner.ImageLargeActivity;
import com.yj.chat.UtilFuncs;
import com.yj.image.browse.provider.ImagesBrowse;
import com.yj.image.browse.util.ImageFetcher;
import com.yj.main.BaseActivity;
import com.yj.util.AsyncImageLoaderHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;

public class TopicCommnetListAdapter extends BaseAdapter{
	/**
	 * Topic shown in the header row; it is stored by settopicinfo and read by thumbsView each time
	 * the header is built.
	 */
	private TopicInfoModel topicinfo;
	private List<Comment> topiccommentList;
	ImageFetcher mImageFetcher;
	BaseActivity mcontext;
	/**
	 * Compared with "topic" when the group button is tapped, to choose between closing the page
	 * and opening the group's topic list.
	 */
	private String tag;
	private GroupInfo groupinfo;
	ACache mCache;
	Html.ImageGetter mImageGetter;
	/**
	 * Un-suffixed URLs of the header topic's thumbnails, in display order; a header image tap
	 * hands this list to ImagesBrowse.
	 */
	public List<String> pathList = new ArrayList<String>();
	
	/**
	 * The context is cast to BaseActivity, so passing any other Context throws ClassCastException.
	 * The caller's comment list is kept by reference, not copied.
	 */
	public TopicCommnetListAdapter(Context mcontext,List<Comment> topiccommentList,ImageFetcher imageFetcher,ACache Cache,Html.ImageGetter mImageGetter){
		this.mcontext = (BaseActivity)mcontext;
		this.topiccommentList = topiccommentList;
		this.mImageFetcher = imageFetcher;
		this.mImageGetter = mImageGetter;
		this.mCache =Cache;
	}
	
	/** 获取/设置标识符 **/
	public String getTag(){
		return tag;
	}
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public void settopicinfo(TopicInfoModel Topicinfo){
		this.topicinfo = Topicinfo;
	}
	
	/** 获取帖子信息 **/
	public TopicInfoModel getTopicinfo(){
		return this.topicinfo;
	}
	
	/** 获取聚会组信息**/
	public GroupInfo getGroupinfo(){
		return this.groupinfo;
	}
	/** 设置聚会组信息**/
	public void setGroupinfo(GroupInfo groupinfo){
		this.groupinfo = groupinfo;
	}
	
	
	@Override
	public int getCount() {
		// One extra row for the header. For example, 3 comments give a count of 4: position 0 is
		// the header and positions 1 to 3 map to comments 0 to 2.
		return topiccommentList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Comment object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//Item of the List
		HolderG holder;
		View v=null;
		// The header row is rebuilt by thumbsView on every call for position 0.
		if(position ==0){
			v = thumbsView();
		}else{
			
			v = LayoutInflater.from(mcontext).inflate(R.layout.list_topic_comment,null);
			
			holder = new HolderG();
			holder.ItemImage = (ImageView)v.findViewById(R.id.ItemImage);
			holder.Itemtitle =(TextView) v.findViewById(R.id.Itemtitle);
			holder.Itemcontent =(TextView) v.findViewById(R.id.Itemcontent);
			holder.Itemdate  = (TextView)v.findViewById(R.id.Itemdate);
			holder.commentimgs = (LinearLayout) v.findViewById(R.id.commentimgs);
			
			v.setTag(holder);
			
			// Comment rows read index position-1 because position 0 is taken by the header.
			holder.Itemtitle.setText(this.topiccommentList.get(position-1).getU_name());
			//备注：先判断回复人id是否存在（0为未被存在）
			if("0".equals(this.topiccommentList.get(position-1).getTc_replyuid())){
				String message = UtilFuncs.convertToHtml(this.topiccommentList.get(position-1).getTc_message());
				holder.Itemcontent.setText(Html.fromHtml(message,mImageGetter,null));
			}else{
				String message = UtilFuncs.convertToHtml("回复 "+this.topiccommentList.get(position-1).getReply_u_name()+"："+this.topiccommentList.get(position-1).getTc_message());
				holder.Itemcontent.setText(Html.fromHtml(message,mImageGetter,null));
			}
			
			//将时间格式转换为：*月*日 号
			holder.Itemdate.setText(getStrTime(this.topiccommentList.get(position-1).getTc_created()));
			// Comment avatars use the "/100" size suffix, while the header avatar uses "/150".
			String image_url = String.format("http://api.app.example%s/100", this.topiccommentList.get(position-1).getU_avatar_path());
			// Fade-in is turned off on the shared fetcher before each load, so the setting also
			// affects later loads.
			mImageFetcher.setImageFadeIn(false);
			mImageFetcher.loadImage(image_url, holder.ItemImage, R.drawable.avatar_default);

			//点击头像进入评论者的个人页面
			holder.ItemImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
	    			Intent commonsingle = new Intent();
					commonsingle.setClass(mcontext, CommonSingle.class);
	    			// The user id is read from the list when the avatar is tapped, not when the
	    			// row is built.
	    			commonsingle.putExtra("uId", topiccommentList.get(position-1).getU_id());
	    			mcontext.intentTo(commonsingle);

			}
			});
			
			// getTc_thumbs() must return a non-null list, since its size is read directly.
			final int thumbsize = topiccommentList.get(position-1).getTc_thumbs().size();
			
			if(thumbsize>0){
				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				margin.setMargins(0, 10, 0, 10);
				
				for(int i=0;i<thumbsize;i++){
					final ImageView imagview2 = new ImageView(mcontext);
					imagview2.setLayoutParams(margin);
					imagview2.setScaleType(ImageView.ScaleType.CENTER_CROP);
					final String commentimagurl = String.format("http://api.app.example%s", this.topiccommentList.get(position-1).getTc_thumbs().get(i).getThumb_path());
					
		    		String imageurl = commentimagurl +"/480";
		        	// The bitmap is set only when the load succeeds; on failure the ImageView
		        	// keeps no image.
		        	new AsyncImageLoaderHandler(){

		    			@Override
		    			public void doAfterBitmapSuccess(Bitmap bitmap) {
		    				imagview2.setImageBitmap(bitmap);
		    			}

		    		}.asyncLoadImage(imageurl, mCache);
					
					holder.commentimgs.addView(imagview2);
					imagview2.setClickable(true);
					imagview2.setOnClickListener(new View.OnClickListener(){
	 
						@Override
						public void onClick(View v) {
							// Builds a URL list for this comment only, so browsing covers just its
							// images. For example, a comment with 2 thumbnails yields 2 URLs, and
							// filePath is the one that was tapped.
							List<String> pathList2 = new ArrayList<String>();
							for(int j = 0;j<topiccommentList.get(position-1).getTc_thumbs().size();j++){
								String topicImg2path = String.format("http://api.app.example%s", topiccommentList.get(position-1).getTc_thumbs().get(j).getThumb_path());
								pathList2.add(topicImg2path);
							}
			    			ImagesBrowse.getAddedThreadImages(pathList2); //把PathList中的文件加入到ImagesBrowseProvider中，以供ImagesBrowse访问
			    			
					    	Intent thumbintent = new Intent();
					    	thumbintent.setClass(mcontext, ImageLargeActivity.class);
							// The same un-suffixed form as the entries in pathList2, not the
							// "/480" display URL.
							thumbintent.putExtra("filePath", commentimagurl);  //大图路径
							thumbintent.putExtra("tag", "group");    //标识来源于哪个页面
					    	mcontext.intentTo(thumbintent); 
						}
					});
				}
			}
			

		}
		return v;
	}

	/**
	 * holder  List Item属性的控制
	 */
	static class HolderG {
		ImageView ItemImage;
		TextView Itemtitle;
		TextView Itemcontent;
		TextView Itemdate;
		LinearLayout commentimgs; 
		ImageView thumbs_imgs ;
	
	}
	
	/**
	 * 将时间戳转化为简单的时间格式
	 * @param time
	 * @return
	 */
    public String getStrTime(String time) {
    	
        // An empty string yields an empty result. A null argument throws at equals, and
        // non-numeric text throws NumberFormatException from Long.valueOf.
        String re_StrTime ="";
        
        if(time.equals("")){
        	
        	re_StrTime ="";
        }else {

			// Month and day only, formatted in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
			//例如：c_time=1291778220
			long loc_time =Long.valueOf(time);
			// Seconds are multiplied by 1000 because Date takes milliseconds. For example,
			// 1291778220 becomes 1291778220000.
			re_StrTime = sdf.format(new Date(loc_time*1000));
        }
        
        return re_StrTime;
    }
    
    /**
     * 帖子的详情部分的信息
     * @return
     */
   public View thumbsView(){
		   
		   // The header layout is inflated fresh on each call, so its thumbnail container starts
		   // empty.
		   View view = LayoutInflater.from(mcontext).inflate(R.layout.list_topic_thumbs2,null);
		   

	   		//帖子的标题
	        TextView t_title = (TextView) view.findViewById(R.id.t_title);
	        //用户头像
			ImageView u_photo =(ImageView) view.findViewById(R.id.u_photo);
	        //用户名称
	        TextView u_name = (TextView) view.findViewById(R.id.u_name);
	        //帖子的内容
	        TextView t_msg = (TextView) view.findViewById(R.id.t_msg);
	        //帖子的发表时间
	        TextView t_date = (TextView) view.findViewById(R.id.t_date);
	        //聚会组名称
	        Button groupname = (Button)view.findViewById(R.id.groupnamebtn);
	         
	        // Any exception in this block, such as one from a topic or group that was never set,
	        // is caught, and the view is returned as far as it was filled.
	        try{
		   
		        //帖子内容
		       topicinfo = this.getTopicinfo();
		       
		       //聚会组信息
		       groupinfo = this.getGroupinfo();
		       
		       // groupinfo is dereferenced first, so without a group nothing below this line is
		       // filled.
		       groupname.setText("来自  "+groupinfo.getG_name()+" 小组 >");
		       groupname.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The tag is read at tap time, so a setTag call made after the header was
						// built still takes effect.
						tag = getTag();
						
						//标识为 "topic" 时直接关闭当前页面
						if(tag.equals("topic")){
							mcontext.closeActivity();
						}else{
						   Intent GroupTopic = new Intent();
						   GroupTopic.setClass(mcontext, GroupTopicActivity.class);
				    	   // The group id is turned into a string by concatenation before being
				    	   // put in the intent.
				    	   GroupTopic.putExtra("gId", groupinfo.getG_id()+"");
				    	   mcontext.intentTo(GroupTopic);
							
						}
					}
		    	   
		       });
				t_title.setText(this.topicinfo.getT_title());
		     
		
				u_name.setText(this.topicinfo.getU_name());
				
				String message = UtilFuncs.convertToHtml(this.topicinfo.getT_message());
				t_msg.setText(Html.fromHtml(message,mImageGetter,null));
				
				//将时间格式转换为：*月*日 号
				t_date.setText(getStrTime(this.topicinfo.getT_created()));
				String image_url = "http://api.app.example" + this.topicinfo.getU_avatar_path() + "/150";
				
				
				mImageFetcher.setImageFadeIn(false);
				mImageFetcher.loadImage(image_url, u_photo, R.drawable.avatar_default);
				u_name.setClickable(true);
				u_name.setOnClickListener(new View.OnClickListener(){

					@Override
					public void   onClick(View   v)   {
		    			Intent commonsingle = new Intent();
						commonsingle.setClass(mcontext, CommonSingle.class);
						commonsingle.putExtra("uId", topicinfo.getU_id());
		    			mcontext.intentTo(commonsingle);
					} 
			    });
				//设置用户头像的点击事件
				u_photo.setClickable(true);
				u_photo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void   onClick(View   v)   {
		    			Intent commonsingle = new Intent();
						commonsingle.setClass(mcontext, CommonSingle.class);
						commonsingle.putExtra("uId", topicinfo.getU_id());
		    			mcontext.intentTo(commonsingle);
					} 
			    });
				
				// getT_thumbs() must be non-null. With zero thumbnails, pathList keeps whatever it
				// held before.
				if(topicinfo.getT_thumbs().size()>0){//判断一下t_thumbs是否包含图片
					
					// pathList is public and outlives each header rebuild. It is cleared whenever
					// it holds entries, and then it is refilled.
					if(pathList.size() > 0)
						pathList.clear();//将pathList清空
					

					// Filled in the same order as the images added below, so list index i matches
					// image i.
					for(int j = 0;j<topicinfo.getT_thumbs().size();j++){
					String path = String.format("http://api.app.example%s", topicinfo.getT_thumbs().get(j).getThumb_path());
						pathList.add(path);
					}
					
					final LinearLayout thumbslistl = (LinearLayout) view.findViewById(R.id.thumbslistl);
					LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					margin.setMargins(0, 10, 0, 10);
					for(int i=0;i<topicinfo.getT_thumbs().size();i++){
						
						final ImageView imagview = new ImageView(mcontext);
						imagview.setLayoutParams(margin);
						imagview.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The un-suffixed URL is kept for the viewer; only the display load below
						// adds "/480".
						final String topicimagurl =  String.format("http://api.app.example%s", topicinfo.getT_thumbs().get(i).getThumb_path());
						
			        	String imageurl = topicimagurl+"/480";
			        	
			        	 new AsyncImageLoaderHandler(){

			 				@Override
			 				public void doAfterBitmapSuccess(Bitmap bitmap) {
			 					imagview.setImageBitmap(bitmap);
			 					
			 				}

			 			}.asyncLoadImage(imageurl, mCache);
						
						imagview.setClickable(true);
						imagview.setOnClickListener(new View.OnClickListener(){

							@Override
							public void   onClick(View   v)   {
								
								// The shared field is passed as is, so it holds whatever the most
								// recent header build put in it at tap time.
								ImagesBrowse.getAddedThreadImages(pathList); //把PathList中的文件加入到ImagesBrowseProvider中，以供ImagesBrowse访问
				    			
								Intent intent = new Intent();
						    	intent.setClass(mcontext, ImageLargeActivity.class);
						    	intent.putExtra("filePath", topicimagurl);
						    	intent.putExtra("tag", "group");    //标识来源于哪个页面
						    	mcontext.intentTo(intent);
							} 
					    });
						
						// Images appear in thumbnail order inside the header's container.
						thumbslistl.addView(imagview);
					}
				}
				
	        }catch(Exception e){
	        	
	        }
   
        return view;
    }
   
   
}

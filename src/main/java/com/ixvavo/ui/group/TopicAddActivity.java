/*
 * Runs the screen for writing a new group topic or editing an existing one, with a title, a body
 * with an emoji panel, and up to ten attached photos. init wires the views. If the launching
 * intent carries "tId", it enters edit mode, fetches the topic's thumbnails and puts their bitmaps
 * at the front of photolist. Photos picked from the gallery are appended to photolist, and also to
 * photolistedit in edit mode. Publishing writes the bitmaps to JPEG files and posts them with the
 * title and body to the add or edit endpoint. Server code 0 returns RESULT_OK and closes the
 * screen, and each request's progress dialog is dismissed in onFinish.
 */
package com.ixvavo.ui.group;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TopicThumbsModel;
import com.yj.chat.UtilFuncs;
import com.yj.chat.ui.ExpressCallBack;
import com.yj.chat.ui.ExpressFragment;
import com.yj.common.BaseRequestParams;
import com.yj.common.ExpressionUtil;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.AsyncImageLoaderHandler;
import com.yj.util.DateTimeUtil;
import com.yj.util.HttpCacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAddActivity extends BaseActivity implements ExpressCallBack
{
	
	/**
	 * Shows photolist in the grid and is notified after every change to that list.
	 */
	private UploadPhotoListAdapter mAdapter;
	
	/**
	 * Read once when the activity is constructed, from the current login.
	 */
	private String uId=SharedPreferenesManager.getCurrentLogin().getU_id();
	private String gId;
	private String tId;
	/**
	 * Set only when the intent carries "tId". It routes publishing to editTopicInfo and makes
	 * picks and removals also update photolistedit and t_thumbslist.
	 */
	private boolean isedit=false;
	/**
	 * Follows the photo count in photolist and is compared with 10 before the gallery is opened.
	 */
	private int allowaddcount=0;//已选图片数量
	
	/**
	 * Every bitmap shown in the grid. In edit mode the first editcount entries are server
	 * thumbnails and the rest are new picks.
	 */
	public List<Bitmap> photolist=new ArrayList<Bitmap>();;
	/**
	 * Edit mode only: the newly picked bitmaps, where entry i sits at photolist position
	 * editcount+i.
	 */
	public List<Bitmap> photolistedit=new ArrayList<Bitmap>();
	public static final String FILE_PREX="wqtx_";
	public static final String FILE_SUBFIX_FORMAT = "yyyy-MM-dd-HHmmss";	
	public static final String DEFAULT_IMAGE_STORE_DIR = FLFile.getSDPath() + "/wqtx/images/";
	/**
	 * Number of leading photolist entries that are server thumbnails, kept equal to the
	 * t_thumbslist size as thumbnails are removed.
	 */
	private int editcount;
	
	private String t_title;
	private String t_message;
	Gson gson = new GsonBuilder().create();
	/**
	 * Lets Gson turn the t_thumbs JSON array into a List<TopicThumbsModel>.
	 */
	Type collectionthumbsType = new TypeToken<List<TopicThumbsModel>>() {}.getType();
	/**
	 * Metadata of the thumbnails still kept on the topic, serialized by getThumnbs for the edit
	 * request.
	 */
	private List<TopicThumbsModel> t_thumbslist=new ArrayList<TopicThumbsModel>();
	
	/**
	 * Time of the last accepted publish tap, used to allow one attempt per 5 seconds.
	 */
	private long lastClick;
	/**
	 * Popup that asks before discarding text, while change_topic shows as an overlay behind it.
	 */
	private PopupWindow pop;
	private View change_topic;
	private View biaoqing_smiley_panel;
	private Button biaoqingphoto;
	private View uploadephotosview;//添加照片界面;
	private Button addphtotosbtn;
	private TextView countphotos;
	private Button uploadephoto;
	private GridView gridview;
	private Button cancleadd;
	private Button addgroupbtn;
	/**
	 * Replaced on each setProgress call, so setCloseProgress dismisses only the most recent
	 * dialog.
	 */
	private AlertDialog ProgressDialog;
	private static int RESULT_LOAD_IMAGE = 100;

	//添加话题
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.topic_reply);
			init();
		}
		private EditText tc_message;
		private TextView btn_pre;
		private TextView btn_next;
		private View tc_titleview;
		private TextView title;
		private EditText tc_title;
		public void init()
		{	
			change_topic=findViewById(R.id.change_topic);
			View view=LayoutInflater.from(this).inflate(R.layout.topic_reply_cancel_pop, null);
			pop=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			// A PopupWindow needs a background drawable for outside touches to dismiss it.
			pop.setBackgroundDrawable(new BitmapDrawable());
			// Hides the overlay however the popup closes: by cancel, by confirm, or by a touch
			// outside.
			pop.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					change_topic.setVisibility(View.INVISIBLE);
					
				}
			});
			cancleadd=(Button) view.findViewById(R.id.cancleadd);
			addgroupbtn=(Button) view.findViewById(R.id.addgroupbtn);
			cancleadd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					pop.dismiss();
				}
			});
			// Confirms the discard and closes without saving or setting a result.
			addgroupbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					closeActivity();
				}
			});
			btn_pre=((TextView)findViewById(R.id.btn_pre));
			title=((TextView)findViewById(R.id.title));
			btn_next=((TextView)findViewById(R.id.btn_next));
			btn_next.setClickable(true);
			title.setText("发布话题");
			// Closes at once when title and body are both blank, and otherwise asks through the
			// popup.
			btn_pre.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tc_message.getText().toString().trim().equals("")&&tc_title.getText().toString().trim().equals("")){
						closeActivity();
					}else{
						hidekeyborde();
						change_topic.setVisibility(View.VISIBLE);
						pop.showAtLocation(change_topic,Gravity.CENTER , 0, 0);
					}
				}
			});
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setText("发布");
			tc_titleview=(View) findViewById(R.id.tc_titleview);
			tc_titleview.setVisibility(View.VISIBLE);
			tc_title=(EditText) findViewById(R.id.tc_title);
			tc_message=((EditText)findViewById(R.id.tc_message));
			tc_message.setHint("正文");
			countphotos=(TextView) findViewById(R.id.countphotos);
			gridview=(GridView)findViewById(R.id.gridview);
	        mAdapter=new UploadPhotoListAdapter(this, photolist);
	        gridview.setAdapter(mAdapter);
	
	        // Tapping a cell removes that photo. With editcount 3 and two new picks, position 4
	        // removes photolistedit[1]. Position 1 removes t_thumbslist[1] and drops editcount to
	        // 2, so new picks still begin at editcount.
	        gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if(isedit){//表示修改界面。
						if(position>=editcount){
							photolistedit.remove(position-editcount);
						}else{
							t_thumbslist.remove(position);
							editcount--;
						}
					}
					// Done in both modes. Lowering allowaddcount keeps the counter and the
					// 10-photo limit in step.
					photolist.remove(position);
					allowaddcount--;
					if(allowaddcount>0){
						countphotos.setText(allowaddcount+"");
					}else{
						countphotos.setVisibility(View.GONE);
					}
			        mAdapter.notifyDataSetChanged();
				}
			});
	        biaoqing_smiley_panel=findViewById(R.id.biaoqing_smiley_panel);
	        biaoqingphoto=(Button) findViewById(R.id.biaoqingphoto);
	        uploadephotosview=findViewById(R.id.uploadephotosview);
	        uploadephoto=(Button) findViewById(R.id.uploadephoto);
	        // The emoji and photo buttons switch between two panels, so only one shows at a time.
	        biaoqingphoto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					uploadephoto.setBackgroundResource(R.drawable.uploade_photo_btn);
					biaoqingphoto.setBackgroundResource(R.drawable.message_smile_hover);
					uploadephotosview.setVisibility(View.GONE);
					biaoqing_smiley_panel.setVisibility(View.VISIBLE);
					hidekeyborde();
				}
			});
	        uploadephoto.setBackgroundResource(R.drawable.add_photo_hover);
	        uploadephoto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					biaoqingphoto.setBackgroundResource(R.drawable.smile_msg_btn);
					uploadephoto.setBackgroundResource(R.drawable.add_photo_hover);
					biaoqing_smiley_panel.setVisibility(View.GONE);
					uploadephotosview.setVisibility(View.VISIBLE);
					hidekeyborde();
				}
			});
	        // Returns false so the EditText still handles the touch for focus and caret after the
	        // panels close.
	        tc_message.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					biaoqingphoto.setBackgroundResource(R.drawable.smile_msg_btn);
					uploadephoto.setBackgroundResource(R.drawable.uploade_photo_btn);
					biaoqing_smiley_panel.setVisibility(View.GONE);
					uploadephotosview.setVisibility(View.GONE);
					return false;
				}
			});
			addphtotosbtn=(Button) findViewById(R.id.addphtotosbtn);
			addphtotosbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ten photos at most, counting existing thumbnails in edit mode.
					if(allowaddcount>=10){
						Toast.makeText(getApplicationContext(), "最多添加10张照片", Toast.LENGTH_SHORT).show();
					}else{
						// The chosen image comes back in onActivityResult with request code
						// RESULT_LOAD_IMAGE.
						Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);		            
				        startActivityForResult(i, RESULT_LOAD_IMAGE);
			        }
				}
			});
			Intent intentGet=getIntent();
			gId=intentGet.getStringExtra("gId");
			// Edit mode. The progress dialog opened here is closed by setTopicinfo's onFinish.
			if (intentGet.hasExtra("tId"))
			{
				isedit = true;
				tId=intentGet.getStringExtra("tId");
				t_title=intentGet.getStringExtra("t_title");
				// Converted to HTML so setTopicinfo can render emoji through Html.fromHtml with
				// mImageGetter.
				t_message=UtilFuncs.convertToHtml(intentGet.getStringExtra("t_message"));
				setProgress();
				setTopicinfo();
				
			}
			// The emoji fragment reports taps back through onExpressClick, since this activity is
			// its ExpressCallBack.
			getSupportFragmentManager().beginTransaction().add(R.id.biaoqing_smiley_panel,
					ExpressFragment.getInstance(this)).commit();
			btn_next.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Taps within 5000 ms of the last accepted one are ignored. A tap at 0 s is
					// accepted, 3 s is ignored and 6 s is accepted. lastClick is updated even when
					// validation then fails.
					if(System.currentTimeMillis()-lastClick>5*1000){
					lastClick=System.currentTimeMillis();
					if (tc_message.getText().toString().trim().equals("") || tc_title.getText().toString().trim().equals(""))
					{
						Toast.makeText(getApplicationContext(), "请填写标题和内容", Toast.LENGTH_SHORT).show();
					}
					else
					{
						setProgress();
						// Stays disabled until a failure or a non-zero server code turns it back
						// on.
						btn_next.setClickable(false);
						if (!isedit)
						{
							addTopicInfo();
						}
						else
						{
							editTopicInfo();
						}
					}
				}
				}
			});
		}
		/**
		 * Fills both fields from the intent extras, then asks topicview for the topic. Only a
		 * response with code 0 passes its t_thumbs to setThumbsData.
		 */
		public void setTopicinfo() {//设置编辑试图;
			btn_next.setText("修改");
			tc_title.setText(t_title);
			tc_message.setText(Html.fromHtml(t_message, mImageGetter, null));
			String getTopicinfoUrl="http://api.community.example/api/group/topicview";
			RequestParams params=BaseRequestParams.getRequestParams();	
			params.put("tid", tId+"");
			HttpCacheUtil.getDatafromUrl(getTopicinfoUrl, params, new FirstCacheHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}			
				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse) {
					super.onFailure(throwable,errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					super.onSuccess(statusCode, jsonObject);
					try{
						int code = jsonObject.getInt("code");
						if(code==0){
							JSONArray thumbArray = jsonObject.getJSONObject("data")
									.getJSONObject("topicinfo").getJSONArray("t_thumbs");
							List<TopicThumbsModel> thumbList=new ArrayList<TopicThumbsModel>();
							thumbList = gson.fromJson(thumbArray.toString(),collectionthumbsType);
							setThumbsData(thumbList);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}    

				@Override
				public void onFinish() {
					super.onFinish();
					setCloseProgress();
				}
			});
		}
		/**
		 * An empty list changes nothing. Otherwise t_thumbslist and the count switch to the server
		 * list at once, while the bitmaps load asynchronously into fixed slots so their order
		 * matches t_thumbslist.
		 */
		private void setThumbsData(List<TopicThumbsModel> thumbstmpList) {//处理缩略图片.
			if(!thumbstmpList.isEmpty()){
				t_thumbslist=thumbstmpList;
				photolist.clear();
				int thumbsize=thumbstmpList.size();
				allowaddcount=thumbsize;
				final Bitmap[] loadedthumbs=new Bitmap[thumbsize];
				final boolean[] thumbsadded={false};
				for(int i=0;i<thumbsize;i++){
					final int index=i;
					// The thumbnail path is appended to the host to build the full image URL.
					String imgurl=String.format("http://api.community.example%s", thumbstmpList.get(i).getThumb_path());
					new AsyncImageLoaderHandler() {
						@Override
						public void doAfterBitmapSuccess(Bitmap bitmap)
						{
							loadedthumbs[index]=bitmap;
							// The bitmaps are added only when no slot is still null. With 3
							// thumbnails, callbacks for slots 2 and 0 add nothing, and the third
							// fills slot 1. The flag keeps the insertion to one.
							if(!thumbsadded[0] && !Arrays.asList(loadedthumbs).contains(null)){
								thumbsadded[0]=true;
								// Inserted at index 0, so photos picked while loading stay after
								// the thumbnails.
								photolist.addAll(0, Arrays.asList(loadedthumbs));
								editcount=loadedthumbs.length;
								seTdata();
							}
						}
					}.asyncLoadImage(imgurl, mCache);
				}
				// Zeroed here; the load callback sets it to the thumbnail count when it inserts
				// the bitmaps.
				editcount=0;
				if(thumbsize>0){
					uploadephoto.setBackgroundResource(R.drawable.add_photo_hover);
					uploadephotosview.setVisibility(View.VISIBLE);
					countphotos.setVisibility(View.VISIBLE);
					// The count comes from the metadata, before any bitmap has arrived.
					countphotos.setText(thumbsize+"");
				}
		        mAdapter.notifyDataSetChanged();
			}
		}
		/**
		 * Posts uid, gid, the trimmed title, the body with emoji turned into labels, and each
		 * photo as file field image[i].
		 */
		private void addTopicInfo() {//添加话题
			String addurlKey="http://api.community.example/api/group/addtopic";
			RequestParams params=BaseRequestParams.getRequestParams();
			params.put("uid", uId+"");
			params.put("gid", gId+"");
			params.put("t_title", tc_title.getText().toString().trim());
			params.put("t_message", UtilFuncs.convertExpressionToLabel(tc_message));
			if(photolist.size()>0){
				for (int i = 0; i < photolist.size(); i++)
				{
					Bitmap bitmap=photolist.get(i);
					String imagepath=saveImage(bitmap, i);
					File file = new File(imagepath);
					// A photo whose file is missing or empty is skipped but still uses its index,
					// so keys may jump, for example image[0] then image[2].
					if (file.exists() && file.length() > 0)
					{
						try
						{
							params.put("image["+i+"]", file);
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			HttpCacheUtil.getDatafromUrl(addurlKey, params, new FirstCacheHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}			
				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse) {
					super.onFailure(throwable,errorResponse);
					btn_next.setClickable(true);
				}

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					super.onSuccess(statusCode, jsonObject);
					try{
						int code = jsonObject.getInt("code");
						if(code==0){
							// Any other code re-enables the publish button so the user can retry.
							saveInfo();
						}else{
							btn_next.setClickable(true);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					setCloseProgress();
				}
			});
		}
		/**
		 * Adds tid and t_thumbs, the kept thumbnails, to the add request. Only photolistedit is
		 * uploaded as files, with image[i] keys counting from 0.
		 */
		private void editTopicInfo() {//编辑话题
			String editurlKey="http://api.community.example/api/group/edittopic";
			RequestParams params=BaseRequestParams.getRequestParams();
			params.put("uid", uId+"");
			params.put("tid", tId+"");
			params.put("gid", gId+"");
			params.put("t_title", tc_title.getText().toString().trim());
			params.put("t_message", UtilFuncs.convertExpressionToLabel(tc_message));
			// 上传缩略图.
			params.put("t_thumbs", getThumnbs());
			
			if(photolistedit.size()>0){
				for (int i = 0; i < photolistedit.size(); i++)
				{
					Bitmap bitmap=photolistedit.get(i);
					String imagepath=saveImage(bitmap, i);
					File file = new File(imagepath);
					if (file.exists() && file.length() > 0)
					{
						try
						{
							params.put("image["+i+"]", file);
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			HttpCacheUtil.getDatafromUrl(editurlKey, params, new FirstCacheHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}			
				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable,errorResponse);
				btn_next.setClickable(true);
				}

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					super.onSuccess(statusCode, jsonObject);
					try{
						int code = jsonObject.getInt("code");
						if(code==0){
							saveInfo();
						}else{
							Toast.makeText(getApplicationContext(), "网络不给力，请重新回复", Toast.LENGTH_SHORT).show();
							btn_next.setClickable(true);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}  

				@Override
				public void onFinish() {
					super.onFinish();
					setCloseProgress();
				}
			});
		}
		
		/**
		 * Joins each thumbnail as "w,h,path" with "|" and strips the leading "|". Thumbnails
		 * (100,80,/a.jpg) and (50,40,/b.jpg) give "100,80,/a.jpg|50,40,/b.jpg". An empty list
		 * gives "".
		 */
		private String getThumnbs(){
			String stringthumbs="";
			if(!t_thumbslist.isEmpty()){
				int countthumblist=t_thumbslist.size();
				for (int i = 0; i < countthumblist; i++)
				{
					stringthumbs+="|"+t_thumbslist.get(i).getThumb_w()+","+t_thumbslist.get(i).getThumb_h()+","+t_thumbslist.get(i).getThumb_path();
				}
				Log.i("stringthumbs", stringthumbs.substring(1));
				stringthumbs=stringthumbs.substring(1);
			}
			return stringthumbs;
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Looks up the picked content URI's file path through the MediaStore DATA column and
			// decodes the full image.
			if(requestCode==RESULT_LOAD_IMAGE && resultCode==RESULT_OK && data!=null){
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				if(cursor==null){
					return;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = (cursor.moveToFirst() && columnIndex>=0) ? cursor.getString(columnIndex) : null;
				cursor.close();			
				Bitmap picked = picturePath==null ? null : BitmapFactory.decodeFile(picturePath);
				// Returns with nothing changed when there is no cursor, row, column, path or
				// decodable bitmap.
				if(picked==null){
					return;
				}
				// In edit mode the pick is also recorded as new, so it uploads as a file;
				// appending to both lists keeps the editcount offset true.
				if(isedit){//表示修改界面。
					photolistedit.add(picked);
		        }
				photolist.add(picked);
		        seTdata();
			}
		}
		/**
		 * Resets allowaddcount from photolist size and shows the remaining room: 3 photos give
		 * "可以添加7张照片".
		 */
		private void seTdata() {
			int photosize=photolist.size();
			allowaddcount=photosize;
			TextView allowadd=((TextView)findViewById(R.id.allowadd));
			allowadd.setText("可以添加"+(10-photosize)+"张照片");
			if(photosize>0){
				countphotos.setVisibility(View.VISIBLE);
				countphotos.setText(photosize+"");
			}else{
				countphotos.setVisibility(View.GONE);
			}
	        mAdapter.notifyDataSetChanged();
			
		}
		
		private void hidekeyborde() {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tc_message.getWindowToken(),0);
			
		}
		
		/**
		 * Builds the name from the directory, prefix, time to the second and index i, so photos in
		 * one request get distinct names. The same second and index reuse a file.
		 */
		public String saveImage(Bitmap bitmap,int i) {//存储图片,并返回路径.
			String imgPath = DEFAULT_IMAGE_STORE_DIR+FILE_PREX+DateTimeUtil.getFormatString(new Date(), FILE_SUBFIX_FORMAT)+""+i+".jpeg";
			String imagePathDir = imgPath.substring(0, imgPath.lastIndexOf("/"));
			File dir = new File(imagePathDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File f=new File(imgPath);
		    if(!f.exists()){
		    	try
				{
					f.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		    }
		    FileOutputStream fOut = null;
			try
			{
				fOut = new FileOutputStream(f);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		    // The path is returned even if nothing was written; callers skip files that are
		    // missing or empty.
		    if(fOut==null){
		    	return imgPath;
		    }
		    // JPEG at quality 100.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		    try
			{
				fOut.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		    try
			{
				fOut.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return imgPath;
		}
		
		/**
		 * Sends the launching intent back with RESULT_OK before closing.
		 */
		private void saveInfo(){
			Intent intent=getIntent();
			setResult(RESULT_OK, intent);
			closeActivity();
		}
		@Override
		public void onExpressClick(boolean isDelete, String imageStr) {
			
			
			if(isDelete){
				ExpressionUtil.deleteFromExpressionEt(tc_message, mImageGetter);
			}else{
				ExpressionUtil.addToExpressionEt(tc_message, mImageGetter, imageStr);
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Back follows the same rule as btn_pre: close if both fields are blank, or else ask.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if(tc_message.getText().toString().trim().equals("")&&tc_title.getText().toString().trim().equals("")){
					closeActivity();
				}else{
					hidekeyborde();
					change_topic.setVisibility(View.VISIBLE);
					pop.showAtLocation(change_topic,Gravity.CENTER , 0, 0);
				}
			}
			return false;
		}
		
		//设置进度条
		private void setProgress() {
			// Content is replaced after show(), because AlertDialog builds its own layout when
			// shown. Outside touches do not close it.
			ProgressDialog= new  AlertDialog.Builder(this).create();
			ProgressDialog.show();
			ProgressDialog.getWindow().setContentView(R.layout.progress);
			ProgressDialog.setCanceledOnTouchOutside(false);
		}
		
		private void setCloseProgress() {
			ProgressDialog.dismiss();
		}
}

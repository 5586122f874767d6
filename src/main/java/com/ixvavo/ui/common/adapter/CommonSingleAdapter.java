/*
 * Backs a list for a user's profile page. Position 0 is a header with the user's background,
 * avatar, name, gender, age with star sign, location and signature; each later position is one
 * travel photo entry with dates, image, location, praise and comment counts. setJsonInfo must run
 * first: it parses data.user and data.list, replaces or extends photoList by page, and refreshes
 * the list, and until a user exists getCount reports no rows. Header binding writes headPortUrl,
 * basHeadPortUrl and hasHeadport, which the avatar popup built in the constructor later reads, and
 * when self is true the background opens a camera or gallery chooser.
 */
package com.ixvavo.ui.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.ixvavo.R;
import com.ixvavo.model.TravelPhotoModel;
import com.ixvavo.model.UserModel;
import com.ixvavo.ui.guider.GuiderImageReaderActivity;
import com.yj.chat.GlobalData;
import com.yj.chat.UtilFuncs;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuUtil;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.AsyncImageLoaderHandler;
import com.yj.util.DateTimeUtil;
import com.yj.util.DateUtils;
import com.yj.util.ImageLoadUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心adapter */
public class CommonSingleAdapter extends BaseAdapter {
	/**
	 * Holds the constructor's Context cast to BaseActivity, so any Context passed in must be a
	 * BaseActivity or construction fails with ClassCastException.
	 */
	BaseActivity context;
	UserModel user;
	/**
	 * The two view types from getItemViewType; getViewTypeCount returns 2 to match, so recycled
	 * views never cross between header and photo rows.
	 */
	static final int HEAD_VIEW = 0;
	static final int OTHER_VIEW = 1;
	LayoutInflater inflater;
	String praiseUrl = "http://api.travelapp.example/api/feed/addPraise";
	String removePraiseUrl = "http://api.travelapp.example/api/feed/removePraise";
	/**
	 * Gson needs these Type tokens because generic parameters are erased at runtime; photoListType
	 * keeps the element type, so the list holds TravelPhotoModel objects and not maps.
	 */
	Type userType = new TypeToken<UserModel>() {}.getType();
	Type photoListType = new TypeToken<ArrayList<TravelPhotoModel>>() {}.getType();
	Drawable defaultDrawable;
	/**
	 * Computed once in the constructor from the screen size; px is passed as both width and height
	 * of the avatar request in initHeadPort.
	 */
	int needX, needY, px, activityWidth;
	public ArrayList<TravelPhotoModel> photoList;
	ACache mCache;
	RelativeLayout common_single_root;
	PopupWindow popHead;
	boolean hasHeadport = false;//记录头像是否已经加载到了
	TextView guider_single_canel ,guider_single_save;
	LinearLayout guider_single_save_dig;
	ImageView guider_single_title_pop_iv;
	/**
	 * headPortUrl is the sized avatar URL shown in the header; basHeadPortUrl is built without
	 * size arguments and is used for the enlarged view and for saving.
	 */
	String headPortUrl , basHeadPortUrl;
	PopupWindow popFindPhoto;
	private Handler handler;
	private Html.ImageGetter mImageGetter;
	
	public CommonSingleAdapter(Context context , ACache mCache , Html.ImageGetter mImageGetter , RelativeLayout common_single_root , boolean self , Handler handler){
		// A non-BaseActivity Context throws here.
		this.context = (BaseActivity) context;
		// Each instance keeps the handler it was given.
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		// White placeholder put on the avatar before each load, so a recycled header does not show
		// a stale picture while the new one arrives.
		defaultDrawable = new ColorDrawable(context.getResources().getColor(R.color.common_white));
		// Screen width less 32 converted with dip2px; needY and px likewise convert 250 and 120
		// through dip2px.
		needX =  WindowUtil.getPhoneWidth(context) -  UnitCaseChangeUtil.dip2px(context, 32);
		needY = UnitCaseChangeUtil.dip2px(context, 2 * 125);
		px = UnitCaseChangeUtil.dip2px(context, 2 * 60);
		this.mCache = mCache;
		activityWidth = WindowUtil.getPhoneWidth(context);
		this.mImageGetter = mImageGetter;
		photoList = new ArrayList<TravelPhotoModel>();
		this.common_single_root = common_single_root;
		this.self = self;
		// Must come after inflater and common_single_root are set, since initHeadPop inflates
		// against that root.
		initHeadPop();
	}

	/**
	 * Becomes true once setJsonInfo has parsed a user; callers should check it before getUName or
	 * getU_avatar_path_qn, which read user directly.
	 */
	public boolean isDataOK() {
		return user != null;
	}
	
	/**
	 * Filled only when the header row is bound in getView, so it stays null until the list has
	 * drawn position 0.
	 */
	public String getU_name() {
		return u_name;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? HEAD_VIEW : OTHER_VIEW;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public String getHeadPortUrl() {
		return headPortUrl;
	}
	
	public String getUName() {
		return user.getU_name();
	}
	
	String u_name;
	public String getU_avatar_path_qn() {
		return user.getU_avatar_path_qn();
	}
	
	/**
	 * Page "1" replaces the list and any other page appends. For example, page "1" with 10 items
	 * gives getCount 11, then page "2" with 10 more gives 21. page must be non-null. If data.list
	 * is missing, JSONException is caught after user has already been replaced, photoList stays as
	 * it was and no refresh is sent.
	 */
	public void setJsonInfo(final JSONObject jsonInfo, final String page) {
			Gson gson = new Gson();
			try {
				final JSONObject jso = jsonInfo.getJSONObject("data");
				final JSONObject userJso = jso.getJSONObject("user");
				user = gson.fromJson(userJso.toString(), userType);
				JSONArray photoArray = jso.getJSONArray("list");
				ArrayList<TravelPhotoModel> tempList = gson.fromJson(photoArray.toString(), photoListType);
				if (page.equals("1")) {
					photoList.clear();
				}
				
				// New items are appended only when the page has any; the list is refreshed either way.
				if (tempList != null && !tempList.isEmpty()) {
					photoList.addAll(tempList);
				}
				notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	
	@Override
	public int getCount() {
		// One header row plus one row per photo; zero while user is null, so getView never binds
		// the header without a user.
		return user == null ? 0 : (photoList == null ? 1 : photoList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a model; row data is read from photoList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int itemType = getItemViewType(position);
		if (itemType == HEAD_VIEW) {
			HeadViewHolder hvh;
			// Holder lookups run only for a freshly inflated header; a recycled view brings its
			// HeadViewHolder in the tag.
			if (convertView == null) {
				hvh = new HeadViewHolder();
				convertView = inflater.inflate(R.layout.common_single_title_view, parent, false);
				hvh.common_single_title_iv = (ImageView) convertView.findViewById(R.id.common_single_title_iv);
				hvh.common_single_title_headport = (ImageView) convertView.findViewById(R.id.common_single_title_headport);
				hvh.ommon_single_title_name = (TextView) convertView.findViewById(R.id.ommon_single_title_name);
				hvh.common_single_title_sex = (ImageView) convertView.findViewById(R.id.common_single_title_sex);
				hvh.common_single_title_age = (TextView) convertView.findViewById(R.id.common_single_title_age);
				hvh.common_single_title_local_tv = (TextView) convertView.findViewById(R.id.common_single_title_local_tv);
				hvh.common_single_title_aboat_tv = (TextView) convertView.findViewById(R.id.common_single_title_aboat_tv);
				convertView.setTag(hvh);
			} else {
				hvh = (HeadViewHolder) convertView.getTag();
			}
			initHeadBackground(hvh.common_single_title_iv); // 背景
			initHeadPort(hvh.common_single_title_headport); //头像
			u_name = user.getU_name();
			hvh.ommon_single_title_name.setText(u_name); //姓名
			initSex(hvh.common_single_title_sex);  // 性别
			// The substrings expect the date string to carry a two-digit month at indices 5–6 and
			// the day at 8–9, as in a yyyy-MM-dd layout. For example "1990-07-15" yields month 7
			// and day 15 for the star sign. A shorter string throws.
			String date = DateTimeUtil.TimeStamp2Date(user.getU_birthday());//年龄    星座
			String xinzuo  = DateUtils.getConstellation(Integer.valueOf(date.subSequence(5, 7).toString()), Integer.valueOf(date.subSequence(8, 10).toString())) + "座";
			String age = DateUtils.getAge(date, "岁");
			hvh.common_single_title_age.setText(age + " · " + xinzuo);
			hvh.common_single_title_local_tv.setText(user.getU_location_name()); //用户所在地
			hvh.common_single_title_aboat_tv.setText(user.getU_signature());//个性签名
		} else {
			// Type separation means a recycled view here is already a photo row; the null-tag
			// check inflates a new one when no holder is attached.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.common_single_other_view, parent, false);
				ViewHolder holder = new ViewHolder();
				convertView.setTag(holder);
				holder.common_single_other_date_year = (TextView) convertView.findViewById(R.id.common_single_other_date_year);
				holder.common_single_other_date_month = (TextView) convertView.findViewById(R.id.common_single_other_date_month);
				holder.common_single_other_photo = (ImageView) convertView.findViewById(R.id.common_single_other_photo);
				holder.common_single_other_local_tv = (TextView) convertView.findViewById(R.id.common_single_other_local_tv);
				holder.common_single_like_ll = (LinearLayout) convertView.findViewById(R.id.common_single_like_ll);
				holder.common_single_like_iv = (ImageView) convertView.findViewById(R.id.common_single_like_iv);
				holder.common_single_like_tv = (TextView) convertView.findViewById(R.id.common_single_like_tv);
				holder.common_single_comment_ll = (LinearLayout) convertView.findViewById(R.id.common_single_comment_ll);
				holder.common_single_comment_tv = (TextView) convertView.findViewById(R.id.common_single_comment_tv);
				holder.common_single_other_local = (ImageView) convertView.findViewById(R.id.common_single_other_local);
				holder.common_single_other_aboat = (TextView) convertView.findViewById(R.id.common_single_other_aboat);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// Shifted by one because position 0 is the header; position 1 maps to photoList index
			// 0.
			final TravelPhotoModel tpm = photoList.get(position - 1);
			holder.common_single_other_date_year.setText(DateUtils.getFormatYear(tpm.getF_updated()));
			holder.common_single_other_date_month.setText(DateUtils.getFormatMonth(tpm.getF_updated()));
			initOtherPhotos(holder.common_single_other_photo, tpm);
			// Only an exactly empty name hides the pin; INVISIBLE keeps its space so the text does
			// not shift, and a null name leaves the pin visible.
			if ("".equals(tpm.getF_location_name()) ) {
				holder.common_single_other_local.setVisibility(View.INVISIBLE);
			}else {
				holder.common_single_other_local.setVisibility(View.VISIBLE);
			}
			holder.common_single_other_local_tv.setText(tpm.getF_location_name());
			holder.common_single_comment_tv.setText(" " + tpm.getComment_count());
			holder.common_single_like_tv.setText(tpm.getPraises_count());
			// Listeners are reassigned on every bind because row views are recycled and would
			// otherwise act on the previous entry.
			initLikeCheckBox(holder.common_single_like_iv,holder.common_single_like_tv ,holder.common_single_like_ll,tpm);
			initComment(holder.common_single_comment_ll,holder.common_single_comment_tv , tpm);
			textViewTofun(tpm.getF_message(),holder.common_single_other_aboat);
		}
		return convertView;
	}
	
	
	/**
	 * 评论
	 * 
	 * */	
		private void initComment(final LinearLayout ll ,final TextView tv,final TravelPhotoModel tpm) {
			// Opens the comment flow for this entry's id through PraiseAndCommonUtil.common,
			// passing 2 as its last argument.
			ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PraiseAndCommonUtil.common(context,tpm.getF_id(),2);
				}
			});		
		}		
	
	/*超过30个字符时截断并加省略号，再按HTML显示*/	
	public  void textViewTofun(String baseMsg,TextView tv){
	    		String htmlMsg;
	    		if (baseMsg.length() > 30) {
	    			htmlMsg = UtilFuncs.convertToHtml(baseMsg.substring(0, 30) + "...");
				}else {
					htmlMsg = UtilFuncs.convertToHtml(baseMsg);
				}
	    		tv.setText(Html.fromHtml(htmlMsg, mImageGetter, null));
	    	}
	
	private void initLikeCheckBox(final ImageView iv,final TextView tv ,LinearLayout ll,final TravelPhotoModel tpm) {
		
		// A disabled icon marks an entry already praised ("1"). When the flag is null the listener
		// is cleared, so a recycled row cannot praise the entry it showed before.
		if (tpm.getIs_praised() != null) {
			if (tpm.getIs_praised().equals("1")) {
				iv.setEnabled(false);
			}else{
				iv.setEnabled(true);
			}
			
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PraiseAndCommonUtil.isRegister()) {
						PraiseAndCommonUtil.toLogin(context);
					}else{
						RequestParams rp  = BaseRequestParams.getRequestParams();
						// Reached only after isRegister passes, so a current login is expected
						// here.
						rp.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
						rp.put("fId", tpm.getF_id());
						// The icon flips before the request is sent; PraiseAndCommonUtil.praise
						// receives the icon, text and model to carry on from that state.
						iv.setEnabled(!iv.isEnabled());
						PraiseAndCommonUtil.praise(context,iv,rp,tpm,tv);
					}
				}
			});
		} else {
			ll.setOnClickListener(null);
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void initOtherPhotos(ImageView common_single_other_photo , final TravelPhotoModel tpm) {
			 String url;
			
				// With no getF_image_path_qn value, the server image URL is built from
				// getF_image_path and the screen width; otherwise QiniuUtil builds one at screen
				// width by 250 through dip2px.
				if ( StringUtil.isEmpty(tpm.getF_image_path_qn())) {
					url = String.format(Locale.US, "http://api.travelapp.example/image/view/feed_image/%s/%d", tpm.getF_image_path() , activityWidth );
				}else{
					url = QiniuUtil.getImageUrl(tpm.getF_image_path_qn(), activityWidth, UnitCaseChangeUtil.dip2px(context, 250));
				}
				
			ImageLoadUtil.loadImage(url, common_single_other_photo, R.drawable.defaultjpg);
			common_single_other_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PraiseAndCommonUtil.isRegister()) {
						PraiseAndCommonUtil.toLogin(context);
					}else{
						// The reader gets the whole photoList plus the tapped entry's id and
						// owner, with "from" set to 2; unregistered users are sent to login
						// instead.
						Intent intent = new Intent(context, GuiderImageReaderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("from", 2);
						bundle.putString("currentId", tpm.getF_id());
						bundle.putSerializable("images", photoList);
						bundle.putString("uId", tpm.getU_id());
						intent.putExtras(bundle);
						context.intentTo(intent);
					}
				}
			});
		
	}
	
	private void initSex(ImageView common_single_title_sex) {
		// Only "1" selects the boy icon; any other value shows the girl icon, and a null gender
		// throws.
		if (user.getU_gender().equals("1")) {
			common_single_title_sex.setImageResource(R.drawable.icon_boy);
		}else {
			common_single_title_sex.setImageResource(R.drawable.icon_girl);
		}
	}
	
	/**
	 * Builds the avatar popup once per adapter and reuses it on every header bind. Tapping the
	 * image closes it, a long press reveals the save bar, and save or cancel hide that bar again.
	 */
	private void initHeadPop() {
		View headPop = inflater.inflate(R.layout.guider_single_title_pop, common_single_root, false);
		guider_single_title_pop_iv = (ImageView) headPop.findViewById(R.id.guider_single_title_pop_iv);
		guider_single_save_dig = (LinearLayout) headPop.findViewById(R.id.guider_single_save_dig);
		guider_single_save = (TextView) headPop.findViewById(R.id.guider_single_save);
		guider_single_canel = (TextView) headPop.findViewById(R.id.guider_single_canel);
		
		// Full-screen popup; focusable, outside-touchable and given a background drawable, so
		// outside taps and the back key can dismiss it.
		popHead = new PopupWindow(headPop,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popHead.setFocusable(true);
		popHead.setOutsideTouchable(true);
		popHead.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guider_image_reader_barrier));
		popHead.setAnimationStyle(R.style.anim_guider_single_title_inout);
		guider_single_title_pop_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popHead.dismiss();
			}
		});
		guider_single_title_pop_iv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				guider_single_save_dig.setVisibility(View.VISIBLE);
				return true;
			}
		});
		guider_single_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( StringUtil.isNotEmpty("base_gu_avatar_path")) {
					Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
					AsyncImageLoaderHandler ailh = new AsyncImageLoaderHandler();
					// Starts the download of the full avatar; results are posted to the Handler
					// given to the constructor.
					ailh.asyncLoadImage(basHeadPortUrl,-1,handler);
					guider_single_save_dig.setVisibility(View.GONE);
				}
					
			}
		});
		guider_single_canel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guider_single_save_dig.setVisibility(View.GONE);
			}
		});
		
	}
	
	@SuppressLint("DefaultLocale")
	private void initHeadPort(ImageView common_single_title_headport) {
		common_single_title_headport.setImageDrawable(defaultDrawable);
		if (StringUtil.isEmpty(user.getU_avatar_path_qn())) {
			headPortUrl = String.format(Locale.US, "http://api.travelapp.example/image/view/avatar/%s/%d", user.getU_avatar_path() ,px);
		}else {
			headPortUrl = QiniuUtil.getImageUrl(user.getU_avatar_path_qn(), px, px);
		}
		// Built from the qn path even when the sized URL came from the server-side path.
		basHeadPortUrl = QiniuUtil .getImageUrl(user.getU_avatar_path_qn());
		// Drops the last path segment when the URL contains "jpg/". For example ".../a.jpg/120"
		// becomes ".../a.jpg".
		if (headPortUrl.contains("jpg/")) {
			int poss = headPortUrl.lastIndexOf("/");
			headPortUrl = headPortUrl.substring(0, poss);
		}
		// Loads a circular avatar with head_default as fallback; the callbacks record whether it
		// arrived, which gates the enlarged view.
		ImageLoadUtil.loadCirImage(headPortUrl, common_single_title_headport,R.drawable.head_default ,UnitCaseChangeUtil.dip2px(context, 2), new Callback() {
			@Override
			public void onSuccess() {
				hasHeadport = true;
			}
			
			@Override
			public void onError() {
				hasHeadport = false;
			}
		});
		
		common_single_title_headport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens only when a full URL exists and the small avatar loaded. It first tries an
				// already loaded bitmap; if getImage throws, the popup still shows, the sized
				// avatar fills it meanwhile, and the full image load follows whether that succeeds
				// or fails.
				if ( !StringUtil.isEmpty(basHeadPortUrl) && hasHeadport) {
					try {
						Bitmap bitmap = ImageLoadUtil.getImage(basHeadPortUrl);
						guider_single_title_pop_iv.setImageBitmap(bitmap);
						popHead.showAtLocation(common_single_root, Gravity.CENTER, 0, 0);
					} catch (Exception e) {
						popHead.showAtLocation(common_single_root, Gravity.CENTER, 0, 0);
						ImageLoadUtil.loadImage(headPortUrl, guider_single_title_pop_iv,new Callback() {
							@Override
							public void onSuccess() {
								toLoadFullImages();
							}
							@Override
							public void onError() {
								toLoadFullImages();
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Shows the activity's progress barrier over the root, then loads the full avatar into the
	 * popup; both callbacks dismiss the barrier, so it cannot stay up after a failed load.
	 */
	private void toLoadFullImages() {
		context.showPrograssBarPop(common_single_root);
		ImageLoadUtil.loadImage(basHeadPortUrl , guider_single_title_pop_iv ,true ,new Callback() {
			@Override
			public void onSuccess() {
				context.disMissPrograssBarBarrier();
			}

			@Override
			public void onError() {
				context.disMissPrograssBarBarrier();
			}
		});
	}

	/**
	 * Set only in the constructor; the background click handler reads it on each tap.
	 */
	boolean self ;  // 控制图像是否可以点击
	@SuppressLint("DefaultLocale")
	private void initHeadBackground(ImageView iv) {
			String headBackgroundUrl;
			// An empty or null value selects the fallback URL.
			if (!StringUtil.isEmpty(user.getU_profile_image_qn() )) {
				// Requests the background at GlobalData.SCREEN_WIDTH by 240 converted with dip2px.
				headBackgroundUrl = QiniuUtil.getImageUrl(user.getU_profile_image_qn(),  GlobalData.SCREEN_WIDTH,UnitCaseChangeUtil.dip2px(context, 240));
			}else{
				headBackgroundUrl = String.format(Locale.US, "http://api.travelapp.example/image/view/profile_image/%s/%d", user.getU_profile_image(), WindowUtil.getPhoneWidth(context));
			}
			// The listener is set on every bind; taps do nothing unless self is true.
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (self) {
						initPopFindPhoto();
						popFindPhoto.showAtLocation(common_single_root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			});
			ImageLoadUtil.loadImage(headBackgroundUrl, iv, R.drawable.defaultjpg);
	}
	
	private Drawable bitmap2Drawable(Bitmap bitmap) {
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		return bd;
	}
	
	@SuppressLint("InflateParams")
	private void initPopFindPhoto() {
		View popView = LayoutInflater.from(context).inflate(R.layout.common_single_pop, common_single_root,false);
		TextView common_single_camera = (TextView) popView.findViewById(R.id.common_single_camera);
		TextView common_single_images = (TextView) popView.findViewById(R.id.common_single_images);
		TextView common_single_canel = (TextView) popView.findViewById(R.id.common_single_canel);
		common_single_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				popFindPhoto.dismiss();
			}
		});
		common_single_images.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImages();
				popFindPhoto.dismiss();
			}
		});
		common_single_canel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popFindPhoto.dismiss();
			}
		});
		// Full width and half the screen height, shown at the bottom by the background click
		// handler.
		popFindPhoto = new PopupWindow(popView, LayoutParams.MATCH_PARENT,WindowUtil.getPhoneHeight(context)/2);
		popFindPhoto.setFocusable(true);
		popFindPhoto.setOutsideTouchable(true);
		popFindPhoto.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guider_image_reader_barrier));
	}
	
	/**
	 * Request codes for openCamera and getImages; the hosting activity's onActivityResult must
	 * match them to receive the picked or captured image.
	 */
	public static final int CAMERA_RESULT = 102;
	public static final int PHOTO_RESULT = 101;
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivityForResult(intent, CAMERA_RESULT);
	}
	private void getImages() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		context.startActivityForResult(intent, PHOTO_RESULT);
	}
	  public static final int EXTRA_FROM_GUIDER = 103;
	  public static final int EXTRA_FROM_GROUP = 104;
	/**
	 * Caches the header's views in the view tag so rebinding skips findViewById.
	 */
	public class HeadViewHolder {
		ImageView common_single_title_iv; //头部的背景
		ImageView common_single_title_headport;//头像
		TextView ommon_single_title_name;// 用户昵称
		ImageView common_single_title_sex;// 性别
		TextView common_single_title_age;//  年龄
		TextView common_single_title_local_tv; // 所在地
		TextView common_single_title_aboat_tv ; //个性签名
	}

	/**
	 * Caches one photo row's views; getView creates it only when a row view is first inflated.
	 */
	public class ViewHolder { 
		TextView common_single_other_date_year; // 年
		TextView common_single_other_date_month;// 日期
		TextView common_single_other_local_tv; // 所在地
		LinearLayout common_single_like_ll;
		ImageView common_single_like_iv;//  是否赞过你
		TextView common_single_like_tv;//  赞人数
		LinearLayout common_single_comment_ll;
		TextView common_single_comment_tv ; // 评论数
	    public ImageView common_single_other_photo; //旅行图
		ImageView common_single_other_local;// 所在地小图片
		TextView common_single_other_aboat ; //摘要
	}
}

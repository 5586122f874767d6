/*
 * Drives a ListView for one commented item in one of two modes chosen at construction: a guide
 * photo when from is 1, otherwise a feed post. Row 0 is a header bound by TitleView, row 1 is the
 * single avatar strip held by SecondView, and rows from 2 on are comments, plus one extra loading
 * row while isLoading is set. initList fetches one page from the URL given by the
 * CommonCommentUrlMatcher, fills the header fields, the comment list and the avatar strip, then
 * calls notifyDataSetChanged. addPage and refershPage call initList directly, and addComment calls
 * it after a successful post. Tapping the header image opens a full-screen popup built by
 * initHeadPop, from which the full-size image can be downloaded and saved to the gallery.
 */
package com.ixvavo.ui.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.ixvavo.R;
import com.ixvavo.model.CommentModel;
import com.ixvavo.model.CommentPhotoModel;
import com.ixvavo.model.CommentPraiseModel;
import com.ixvavo.model.FeedCommentModel;
import com.ixvavo.model.FeedModel;
import com.ixvavo.model.GuideModel;
import com.ixvavo.model.PraiseModel;
import com.ixvavo.model.UserModel;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.common.interfaces.CommonCommentUrlMatcher;
import com.ixvavo.ui.common.interfaces.EditTextDo;
import com.ixvavo.ui.common.interfaces.impl.factory.CommonCommentFactory;
import com.ixvavo.ui.guider.interfaces.LoadComplete;
import com.ixvavo.ui.guider.interfaces.RefershComplete;
import com.yj.chat.AsyncTaskUtils;
import com.yj.chat.UtilFuncs;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.ImageUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCommentAdapter extends BaseAdapter {
	/**
	 * Comments for guide-photo mode; comment rows map to index position - 2. Feed mode uses fList
	 * instead.
	 */
	private List<CommentModel> list = new ArrayList<CommentModel>();
	Bitmap defaultBitmap;
	/**
	 * Display width in pixels, read once in the constructor and used as the requested width of the
	 * header image.
	 */
	private int scrollWidth = 0;
	/**
	 * Header image URL shared by viewAddData, which sets and may trim it, and the title image
	 * click listener, which reads it at click time as the fallback source for the popup.
	 */
	String url;
	private Gson gson;
	private LayoutInflater inflater;
	private CommonCommentUrlMatcher urlMatcher;
	private BaseActivity context;
	private EditTextDo e;
	/**
	 * Id sent by initList; in feed mode the same value is sent under the key fId.
	 */
	String gupId;
	/**
	 * Set from the constructor's from argument (1 means true); every branch between the two lists,
	 * the two header data sets, the request keys and the response layouts depends on it.
	 */
	boolean fromGuider;
	
	/**
	 * Filled in initList by parsing the whole data object as CommentPhotoModel; it stays null
	 * until the first successful guide-mode load, so viewAddData binds nothing before then.
	 */
	private CommentPhotoModel pm;
	GuideModel gm;
	/**
	 * Filled in initList from the "feedinfo" object; it stays null until the first successful
	 * feed-mode load, and addComment and the header avatar click read it.
	 */
	private FeedModel fm;
	/**
	 * Author filled in initList from "authorinfo"; viewAddData reads its name and avatar for the
	 * feed header.
	 */
	UserModel ower;
	ArrayList<CommentPraiseModel> commentPraises;
	RefershComplete re;
	ArrayList<PraiseModel> praises;
	LoadComplete loadComplete;
	
	Html.ImageGetter mImageGetter;
	/**
	 * Both views are created in the constructor after inflater is set, because SecondView inflates
	 * its layout in a field initializer.
	 */
	public TitleView titleView;
	public SecondView secondView;
	
	/**
	 * View type ids returned by getItemViewType; each must stay within 0 to getViewTypeCount() -
	 * 1.
	 */
	final static int  HEAD_VIEW=0x00;
	final static int PRAISE_VIEW = 0x01;
	final static int OTHER_VIEW=0x02;
	
	/**
	 * Builds the full-image popup once, from the constructor, and the title image click listeners
	 * reuse it for every showing.
	 */
	private void initHeadPop() {
		// Inflating against common_single_root without attaching gives the popup content layout
		// params that match that root.
		View headPop = inflater.inflate(R.layout.guider_single_title_pop,
				common_single_root, false);
		guider_single_title_pop_iv = (ImageView) headPop
				.findViewById(R.id.guider_single_title_pop_iv);
		guider_single_save_dig = (LinearLayout) headPop
				.findViewById(R.id.guider_single_save_dig);
		guider_single_save = (TextView) headPop
				.findViewById(R.id.guider_single_save);
		guider_single_canel = (TextView) headPop
				.findViewById(R.id.guider_single_canel);
		// The popup covers the whole window; a background drawable is set because PopupWindow
		// needs one on older Android versions for outside touches and Back to dismiss it.
		popHead = new PopupWindow(headPop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popHead.setFocusable(true);
		popHead.setOutsideTouchable(true);
		popHead.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.guider_image_reader_barrier));
		popHead.setAnimationStyle(R.style.anim_guider_single_title_inout);
		// A short tap on the image closes the popup.
		guider_single_title_pop_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popHead.dismiss();
			}
		});
		// A long press shows the save bar; returning true consumes the gesture so the tap listener
		// does not also fire and dismiss the popup.
		guider_single_title_pop_iv
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						guider_single_save_dig.setVisibility(View.VISIBLE);
						return true;
					}
				});
		guider_single_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isNotEmpty("base_gu_avatar_path")) {
					// Downloads basHeadPortUrl, the full-size URL that viewAddData set when the
					// header was last bound.
					LoadUserAvatar(basHeadPortUrl);
					Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
				}
			}
		});
		guider_single_canel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only hides the save bar; the popup stays open.
				guider_single_save_dig.setVisibility(View.GONE);
			}
		});
	}
	
	
	

	String reUid;
	LinearLayout common_single_root;
	String basHeadPortUrl;
	PopupWindow popHead;
	ImageView guider_single_title_pop_iv;
	LinearLayout guider_single_save_dig;
	TextView guider_single_save;
	TextView guider_single_canel;
	
	/**
	 * The context must also implement RefershComplete because it is cast to that type below.
	 * initHeadPop is called last because it reads inflater, context and common_single_root, all of
	 * which are set earlier in this constructor.
	 */
	public CommonCommentAdapter(BaseActivity context, EditTextDo e,
			ACache mCache, Html.ImageGetter mImageGetter,String gupId,int from,
			LoadComplete loadComplete,LinearLayout common_single_root) {
		
		inflater = LayoutInflater.from(context);
		gson = new Gson();
		// Throws ClassCastException if the activity does not implement RefershComplete.
		re=(RefershComplete) context;
		urlMatcher = CommonCommentFactory.getUrlMatcher(context);
		urlMatcher.setContext(context);
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.scrollWidth=wm.getDefaultDisplay().getWidth();
		
		// Placeholder shown in comment avatars until loadCirImage delivers the real image.
		defaultBitmap = ImageUtil.Drawable2Bitmap(context.getResources()
				.getDrawable(R.drawable.avatar_default));
		this.context=context;
		this.e=e;
		this.loadComplete=loadComplete;
		this.gupId=gupId;
		// Only the value 1 selects guide-photo mode; any other value selects feed mode.
		if(from==1)
		{
			fromGuider=true;
		}else {
			fromGuider=false;
		}
		this.mImageGetter=mImageGetter;
		titleView=new TitleView();
		secondView=new SecondView();
		this.common_single_root=common_single_root;
		initHeadPop();
	}
	
	/**
	 * Position 0 is the header and position 1 is the avatar strip; every later position, including
	 * the loading row, is OTHER_VIEW.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType=OTHER_VIEW;
		switch (position) {
		case 0:
			viewType=HEAD_VIEW;
			break;
		case 1:
			viewType=PRAISE_VIEW;
			break;
		default:
			viewType=OTHER_VIEW;
			break;
		}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the three type ids, so the ListView keeps a separate recycle pool per type and
		// never hands a header view to a comment row.
		return 3;
	}
	
	
	/**
	 * Downloads the image on a background thread through AsyncTaskUtils. A malformed URL is
	 * printed and an IOException is dropped silently; both leave the result null. onPostExecute
	 * then runs savephoto on the UI thread.
	 */
	private void LoadUserAvatar(final String avatarUrl) {
		AsyncTask<Void, Void, Bitmap> task_down = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(avatarUrl);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inputStream = conn.getInputStream();
					// The inner finally closes the stream even if decoding throws, and the outer
					// finally always disconnects.
					try {
						bitmap = BitmapFactory.decodeStream(inputStream);
					} finally {
						inputStream.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				savephoto(result);
			}
		};
		AsyncTaskUtils.exe(task_down);
	}
	
	/**
	 * Inserts the bitmap into MediaStore with an empty title and description. The returned content
	 * URI string is turned into a file path, and that path is handed to the media scanner so the
	 * gallery shows the new image. If no path is found the scan is skipped, but the toast is still
	 * shown and the save bar hidden.
	 */
	private void savephoto(Bitmap bitmap) {
		String url = MediaStore.Images.Media.insertImage(
				context.getContentResolver(), bitmap, "", "");
		// 最后通知图库更新
		String path = ImageUtil.getMediaStorePath(context, url);
		if (path != null) {
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
		}
		Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
		guider_single_save_dig.setVisibility(View.GONE);
	}

	
	/**
	 * Puts a progress barrier over the root, then loads the full-size URL into the popup image.
	 * The barrier is dismissed on both success and error, so it cannot be left on screen.
	 */
	private void toLoadFullImages() {
		context.showPrograssBarPop(common_single_root);
		ImageLoadUtil.loadImage(basHeadPortUrl, guider_single_title_pop_iv,
				true, new Callback() {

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
	 * page is 1-based; prePage is both the page size sent to the server and the threshold setData
	 * uses to decide whether more pages exist.
	 */
	int page=1;
	int prePage=10;
	/**
	 * While true, getCount reports one extra row, which getView renders as the loading item.
	 */
	boolean isLoading=false;
	private Type listType = new TypeToken<List<CommentModel>>() {
	}.getType();
	private Type praiseType = new TypeToken<List<CommentPraiseModel>>() {
	}.getType();
	
	
	/**
	 * The page is incremented before the request; if it fails, initList's failure handler
	 * decrements it back so the same page is fetched next time. For example, if page 3 fails, page
	 * returns to 2.
	 */
	public void addPage()
	{
		page++;
		initList();
	}
	
	/**
	 * Resetting to page 1 makes setData or setFData clear the old rows before adding the new ones.
	 */
	public void refershPage()
	{
		page=1;
		initList();
	}
	
	/**
	 * Reads the item id from the guide or feed header data, so initList must have succeeded at
	 * least once in the current mode first. Guide mode posts gupId and reUid; feed mode posts fId
	 * and replyuid.
	 */
	public void addComment(final String message,final String replyUid) {
		isLoading = true;
		RequestParams rp = BaseRequestParams.getRequestParams();
		rp.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		rp.put("message", message);
		if(fromGuider)
		{
		rp.put("gupId", pm.getGup_id());
		rp.put("reUid", replyUid);
		}else {
			rp.put("fId", fm.getF_id());
			rp.put("replyuid", replyUid);
		}
		HttpCacheUtil.getDatafromUrl(urlMatcher.getAddCommentUrl(), rp,
				new FirstCacheHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject jsonObject) {
						// A successful post reloads from page 1, so the new comment appears and
						// any pages loaded after the first are dropped.
						isLoading = false;
						page=1;
						initList();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						// Clearing the flag and notifying removes the loading row before the
						// server's error message is shown.
						isLoading = false;
						notifyDataSetChanged();
						ToastUtils.show(context, arg2.getMessage());
					}
				});
	}
		
	List<FeedCommentModel> fList=new ArrayList<FeedCommentModel>();	
	
	/**
	 * Two fixed rows come before the comments. For example, with 5 comments the count is 7
	 * (header, strip, rows 2 to 6), or 8 while loading, with the loading row at position 7.
	 */
	@Override
	public int getCount() {
		if (isLoading) {
			return fromGuider?list.size() + 3:fList.size()+3;
		} else {
			return fromGuider?list.size() + 2:fList.size()+2;
		}
	}

	/**
	 * Returns the position, not the model, so callers must look the comment up in list or fList
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	int j = 0;
	boolean first = true;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each case fills convertView for one of the three row kinds; rows past the end of the
		// comment list only occur while isLoading adds the extra row.
		int itemType=getItemViewType(position);
		switch (itemType) {
		case HEAD_VIEW:
			convertView=titleView.matcherView(convertView, parent);
			break;
		case PRAISE_VIEW:
			// Always returns the same SecondView instance and ignores convertView.
			convertView=secondView.getView();
			break;
		case OTHER_VIEW:
			if(fromGuider)
			{
				// Index list.size() + 2 is reachable only while isLoading is true; that row is
				// inflated fresh without a tag.
				if (position == list.size() + 2) {
					convertView = inflater.inflate(
							R.layout.common_comment_loading_item, parent, false);
				} else {
					// A missing tag covers both a new row and a recycled loading row, since the
					// loading row is inflated without a ViewHolder.
					if (convertView == null || convertView.getTag() == null) {
						convertView = inflater.inflate(
								R.layout.common_comment_lv_item, null);
						ViewHolder holder = new ViewHolder();
						convertView.setTag(holder);
						holder.common_comment_comment_iv = (ImageView) convertView
								.findViewById(R.id.common_comment_comment_iv);
						holder.common_comment_item_date = (TextView) convertView
								.findViewById(R.id.common_comment_item_date);
						holder.common_comment_item_details = (TextView) convertView
								.findViewById(R.id.common_comment_item_details);
						holder.common_comment_item_reply = (TextView) convertView
								.findViewById(R.id.common_comment_item_reply);
						holder.common_comment_item_title = (TextView) convertView
								.findViewById(R.id.common_comment_item_title);
						holder.common_comment_cir_iv = (ImageView) convertView
								.findViewById(R.id.common_comment_cir_iv);
					}
					ViewHolder holder = (ViewHolder) convertView.getTag();
					// Position 2 is the first comment, and only that row shows the comment icon.
					if (position == 2) {
						holder.common_comment_comment_iv
								.setVisibility(View.VISIBLE);
					} else {
						holder.common_comment_comment_iv
								.setVisibility(View.GONE);
					}
					// The created value is in seconds; appending "000" turns it into milliseconds
					// before parsing. For example, 1500 becomes "1500000".
					String date = DateUtils.getFormatDate(Long.parseLong(list
							.get(position - 2).getGupc_created() + "" + "000"));
					holder.common_comment_item_date.setText(date);
					// The reply prefix is used only when a reply user exists and has a non-empty
					// name; otherwise the plain message is shown.
					if(list.get(position - 2).getReuser()!=null)
					{
						if("".equals(list.get(position - 2).getReuser().getU_name())||list.get(position - 2).getReuser().getU_name()==null)
						{
							textViewTofun(list.get(position - 2).getGupc_message(),holder.common_comment_item_details);
						}else 
						{
							String repname= list.get(position - 2).getReuser().getU_name();
							textViewTofun2(list.get(position - 2).getGupc_message(),holder.common_comment_item_details,repname);
						}
					}else 
					{
						textViewTofun(list.get(position - 2).getGupc_message(),holder.common_comment_item_details);
					}
					
					holder.common_comment_item_title.setText(list.get(
							position - 2).getUser().getU_name());
					String url;
					// Without a qn path, the avatar URL is built from the server path and a 44dp
					// size in pixels; otherwise QiniuUtil builds a 44dp square URL.
					if (StringUtil.isEmpty(list.get(position - 2).getUser()
							.getU_avatar_path_qn())) {
						url = String.format(
								Locale.US, "http://api.app.example/image/view/avatar/%s/%d",
								list.get(position - 2).getUser()
										.getU_avatar_path(),
								UnitCaseChangeUtil.dip2px(context, 44f));
					} else {
						url = QiniuUtil
								.getImageUrl(
										list.get(position - 2).getUser()
												.getU_avatar_path_qn(),
										UnitCaseChangeUtil
												.dip2px(context, 44f),
										UnitCaseChangeUtil
												.dip2px(context, 44f));
					}
					// Resetting to the default bitmap first keeps a recycled row from showing the
					// previous user's avatar while the new one loads.
					holder.common_comment_cir_iv.setImageBitmap(defaultBitmap);
					ImageLoadUtil.loadCirImage(url,holder.common_comment_cir_iv,R.drawable.head_default,0);
					// Listeners are set again on every bind so that a recycled row acts on the
					// comment now at this position.
					holder.common_comment_cir_iv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									toSingActivity(list.get(position - 2).getU_id());
								}
							});
					holder.common_comment_item_reply
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Records the tapped comment's author id and passes it, with
									// that author's name, to e.reply.
									reUid=list.get(position-2).getU_id();
									e.reply(list.get(position - 2).getUser().getU_name(),reUid);
								}
							});

				}
				
				
			}else {
				// Feed mode mirrors the guide branch, using fList and the feed comment getters.
				if (position == fList.size() + 2) {
					convertView = inflater.inflate(
							R.layout.common_comment_loading_item, parent, false);
				} else {
					if (convertView == null || convertView.getTag() == null) {
						convertView = inflater.inflate(
								R.layout.common_comment_lv_item, null);
						ViewHolder holder = new ViewHolder();
						convertView.setTag(holder);
						holder.common_comment_comment_iv = (ImageView) convertView
								.findViewById(R.id.common_comment_comment_iv);
						holder.common_comment_item_date = (TextView) convertView
								.findViewById(R.id.common_comment_item_date);
						holder.common_comment_item_details = (TextView) convertView
								.findViewById(R.id.common_comment_item_details);
						holder.common_comment_item_reply = (TextView) convertView
								.findViewById(R.id.common_comment_item_reply);
						holder.common_comment_item_title = (TextView) convertView
								.findViewById(R.id.common_comment_item_title);
						holder.common_comment_cir_iv = (ImageView) convertView
								.findViewById(R.id.common_comment_cir_iv);
					}
					ViewHolder holder = (ViewHolder) convertView.getTag();
					if (position == 2) {
						holder.common_comment_comment_iv
								.setVisibility(View.VISIBLE);
					} else {
						holder.common_comment_comment_iv
								.setVisibility(View.GONE);
					}
					// Same seconds-to-milliseconds conversion as in guide mode.
					String date = DateUtils.getFormatDate(Long.parseLong(fList
							.get(position - 2).getFc_created() + "" + "000"));
					holder.common_comment_item_date.setText(date);
					// Same rule as guide mode: the prefix is shown only for a named reply user.
					if(fList.get(position - 2).getReplyuser()!=null)
					{
						if("".equals(fList.get(position - 2).getReplyuser().getU_name())||fList.get(position - 2).getReplyuser().getU_name()==null)
						{
							textViewTofun(fList.get(position - 2).getFc_message(),holder.common_comment_item_details);
						}else 
						{
							String repname= fList.get(position - 2).getReplyuser().getU_name();
							textViewTofun2(fList.get(position - 2).getFc_message(),holder.common_comment_item_details,repname);
						}
					}else 
					{
						textViewTofun(fList.get(position - 2).getFc_message(),holder.common_comment_item_details);
					}
					
					holder.common_comment_item_title.setText(fList.get(
							position - 2).getUser().getU_name());
					String url;
					if (StringUtil.isEmpty(fList.get(position - 2).getUser()
							.getU_avatar_path_qn())) {
						url = String.format(
								Locale.US, "http://api.app.example/image/view/avatar/%s/%d",
								fList.get(position - 2).getUser()
										.getU_avatar_path(),
								UnitCaseChangeUtil.dip2px(context, 44f));
					} else {
						url = QiniuUtil
								.getImageUrl(
										fList.get(position - 2).getUser()
												.getU_avatar_path_qn(),
										UnitCaseChangeUtil
												.dip2px(context, 44f),
										UnitCaseChangeUtil
												.dip2px(context, 44f));
					}
					holder.common_comment_cir_iv.setImageBitmap(defaultBitmap);
					ImageLoadUtil.loadCirImage(url,holder.common_comment_cir_iv,R.drawable.head_default,0);
					holder.common_comment_cir_iv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the profile of the author of the tapped comment.
									toSingActivity(fList.get(position - 2).getU_id());
								}
							});
					holder.common_comment_item_reply
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									reUid=fList.get(position-2).getU_id();
									e.reply(fList.get(position - 2).getUser().getU_name(),reUid);
								}
							});

				}
			
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	
	
	/**
	 * Fetches the current page. Guide mode sends uId and gupId; feed mode sends myId, with the
	 * same id sent as fId. Both callbacks call loadComplete.toComplete first, so the pull or load
	 * indicator stops whatever the outcome.
	 */
	public void initList() {
		String url = urlMatcher.allPhotoInfo();
		RequestParams p = BaseRequestParams.getRequestParams();
		if (fromGuider) {
			p.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
			p.put("gupId", gupId);
		}else
		{
			p.put("myId", SharedPreferenesManager.getCurrentLogin().getU_id());
			p.put("fId", gupId);
		}
		p.put("page", page);
		p.put("prePage", prePage);
		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1,
					JSONObject jsonObject) {
				loadComplete.toComplete();
				try {
					// Only code 0 is parsed. Other codes leave every list and header field
					// unchanged, and re.isComplete is not called.
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (fromGuider) {
							JSONArray comments = null;
							// Guide responses carry comments, praises, guides and the header
							// fields at the top level of data.
							comments = data.getJSONArray("comments");
							List<CommentModel> tempList = gson.fromJson(
									comments.toString(), listType);
							JSONArray ps = data.getJSONArray("praises");
							ArrayList<CommentPraiseModel> tempPraises = gson
									.fromJson(ps.toString(), praiseType);
							// The whole data object is parsed, so the header fields are read from
							// top-level keys of data.
							pm = gson.fromJson(data.toString(),
									CommentPhotoModel.class);
							JSONObject gms = data.getJSONObject("guides");
							gm = gson.fromJson(gms.toString(), GuideModel.class);
							// The rows are stored and notified before the strip is rebuilt, and
							// re.isComplete runs last, after both are in place.
							setData(tempList);
							secondView.prepareShowCommentPraiseModel(tempPraises);
							re.isComplete();
						}else {
							// Feed responses use list, praises, feedinfo and authorinfo instead.
							JSONArray comments = data.getJSONArray("list");
							List<FeedCommentModel> tempList = gson.fromJson(comments.toString(), new TypeToken<List<FeedCommentModel>>(){}.getType());
							JSONArray ps = data.getJSONArray("praises");
							ArrayList<PraiseModel> tempPraises = gson
									.fromJson(ps.toString(), new TypeToken<List<PraiseModel>>(){}.getType());
							JSONObject fmS = data.getJSONObject("feedinfo");
							fm = gson.fromJson(fmS.toString(), FeedModel.class);
							JSONObject user = data.getJSONObject("authorinfo");
							ower = gson.fromJson(user.toString(), UserModel.class);
							setFData(tempList);
							secondView.prepareShowPraiseModel(tempPraises);
							re.isComplete();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				loadComplete.toComplete();
				// Undoes the increment made by addPage so a retry requests the same page; page
				// never drops below 1.
				if (page > 1) {
					page--;
				}
				ToastUtils.show(context, arg2.getMessage());
			}

			// More pages are assumed only when a full page arrives. For example, with prePage 10,
			// receiving 10 items enables loading more, while 7 or 0 disables it. Page 1 replaces
			// the list; later pages append.
			private void setData(List<CommentModel> tempList) {
				if (tempList.isEmpty()) {
					re.setRefershDisEnable();
				} else if (tempList.size() < prePage) {
					re.setRefershDisEnable();
				} else {
					re.setRefershEnable();
				}
				if (page == 1) {
				list.clear();
				}
				list.addAll(tempList);
				notifyDataSetChanged();
			}
			
			// Same paging rule as setData, applied to fList for feed mode.
			private void setFData(List<FeedCommentModel> tempList) {
				if (tempList.isEmpty()) {
					re.setRefershDisEnable();
				} else if (tempList.size() < prePage) {
					re.setRefershDisEnable();
				} else {
					re.setRefershEnable();
				}
				if (page == 1) {
				fList.clear();
				}
				fList.addAll(tempList);
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Converts the message to HTML with UtilFuncs and renders it with mImageGetter, so image tags
	 * in the markup are resolved by that getter.
	 */
	public void textViewTofun(String baseMsg, TextView tv) {
		String htmlMsg = UtilFuncs.convertToHtml(baseMsg);
		tv.setText(Html.fromHtml(htmlMsg, mImageGetter, null));
	}
	
	public void textViewTofun2(String baseMsg, TextView tv,String str) {
		// The reply name is prepended to the converted message before rendering, so the prefix
		// goes through the same HTML parsing as the message.
		String htmlMsg = "回复 "+str+": "+UtilFuncs.convertToHtml(baseMsg);

		tv.setText(Html.fromHtml(htmlMsg, mImageGetter, null));
	}

	/**
	 * Opens CommonSingle for the given user, always passing from as 1, through the activity's
	 * intentTo.
	 */
	public void toSingActivity(String uId) {
		Intent intent = new Intent(context, CommonSingle.class);
		Bundle bundle = new Bundle();
		bundle.putString("uId", uId);
		bundle.putInt("from", 1);
		intent.putExtras(bundle);
		context.intentTo(intent);
	}
	
	/**
	 * Holds one strip view, inflated once when the adapter is built; getView always returns that
	 * same instance. Each prepare call clears the strip and rebuilds it from the new list.
	 */
	@SuppressLint("InflateParams")
	public class  SecondView{
		View v=inflater.inflate(R.layout.common_comment_second_item, null);
		private LinearLayout ll=(LinearLayout) v.findViewById(R.id.common_comment_second_item_ll);
		public SecondView() {
		}
		/**
		 * Adds one circular 44dp avatar per entry, with 12dp margins on the left, top and bottom;
		 * tapping an avatar opens that user's profile.
		 */
		public void prepareShowCommentPraiseModel(List<CommentPraiseModel> praises) {
			ll.removeAllViews();
				for (final CommentPraiseModel p : praises) {
					UserModel user = p.getUser();
					String url;
					if (StringUtil.isEmpty(user.getU_avatar_path_qn())) {
						url = String.format(Locale.US, "http://api.app.example/image/view/avatar/%s/%d",
								user.getU_avatar_path(),
								UnitCaseChangeUtil.dip2px(context, 44f));
					} else {
						url = QiniuUtil.getImageUrl(
								user.getU_avatar_path_qn(),
								UnitCaseChangeUtil.dip2px(context, 44f),
								UnitCaseChangeUtil.dip2px(context, 44f));
					}
					ImageView cir = new ImageView(context);
					LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
							UnitCaseChangeUtil.dip2px(context, 44f), UnitCaseChangeUtil.dip2px(context, 44f));
					p2.setMargins(UnitCaseChangeUtil.dip2px(context, 12f), UnitCaseChangeUtil.dip2px(context, 12f), 0,
							UnitCaseChangeUtil.dip2px(context, 12f));
					cir.setLayoutParams(p2);
					ImageLoadUtil.loadCirImage(url,cir,R.drawable.head_default,0);
					cir.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toSingActivity(p.getU_id());
						}
					});
					ll.addView(cir);
				}
		}
		
		/**
		 * Same layout as prepareShowCommentPraiseModel, built from PraiseModel entries in feed
		 * mode.
		 */
		public void prepareShowPraiseModel(List<PraiseModel> praises) {
			ll.removeAllViews();
				for (final PraiseModel p : praises) {
					UserModel user = p.getUser();
					String url;
					if (StringUtil.isEmpty(user.getU_avatar_path_qn())) {
						url = String.format(Locale.US, "http://api.app.example/image/view/avatar/%s/%d",
								user.getU_avatar_path(),
								UnitCaseChangeUtil.dip2px(context, 44f));
					} else {
						url = QiniuUtil.getImageUrl(
								user.getU_avatar_path_qn(),
								UnitCaseChangeUtil.dip2px(context, 44f),
								UnitCaseChangeUtil.dip2px(context, 44f));
					}
					ImageView cir = new ImageView(context);
					LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
							UnitCaseChangeUtil.dip2px(context, 44f), UnitCaseChangeUtil.dip2px(context, 44f));
					p2.setMargins(UnitCaseChangeUtil.dip2px(context, 12f), UnitCaseChangeUtil.dip2px(context, 12f), 0,
							UnitCaseChangeUtil.dip2px(context, 12f));
					cir.setLayoutParams(p2);
					ImageLoadUtil.loadCirImage(url,cir,R.drawable.head_default,0);
					cir.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toSingActivity(p.getU_id());
						}
					});
					ll.addView(cir);
				}
		}
		
		
		public View getView() {
			return v;
		}
		
	}
	
	/**
	 * Binds the header row and acts as the click listener for the header avatar.
	 */
	public class TitleView implements android.view.View.OnClickListener{
		Boolean isMine=false;
		/**
		 * Binds the header from the guide or feed data; nothing is bound while that data is still
		 * null, so the header shows its layout defaults until the first load.
		 */
		private void viewAddData(final HeadViewHolder hvh) {
			if(fromGuider)
			{
				if (pm != null) {
					// The like icon is enabled only while the is_praised value is not "1".
					hvh.common_comment_like_iv.setEnabled(!pm.getIs_praised()
							.equals("1"));
					hvh.common_comment_like_tv.setText(pm.getPraise_count());
					hvh.common_comment_comment_tv.setText(" "
							+ pm.getComment_count());
					hvh.dateTextView.setText(DateUtils.getFormatDate(Long
							.parseLong(pm.getGup_created() + "" + "000")));
					String details = "";
					// An empty intro is replaced with a fixed placeholder sentence.
					if (gm.getGu_introduce().equals("")) {
						details = "这家伙很懒，什么都没写";
					} else {
						details = gm.getGu_introduce();
					}
					textViewTofun(details, hvh.detailsTextView);
					hvh.photoTitleTextView.setText(gm.getU_name());
					hvh.headPortrait.setOnClickListener(this);

					hvh.common_comment_like_ll
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The icon is flipped at once, before the request;
									// PraiseAndCommonUtil.praise receives the icon, the count view
									// and the model.
									hvh.common_comment_like_iv
											.setEnabled(!hvh.common_comment_like_iv
													.isEnabled());
									RequestParams rp = BaseRequestParams
											.getRequestParams();
									rp.put(
											"uId",
											SharedPreferenesManager
													.getCurrentLogin()
													.getU_id());
									rp.put("gupId",
											pm.getGup_id()
													);
									PraiseAndCommonUtil.praise(context,
											hvh.common_comment_like_iv, rp,
											pm, hvh.common_comment_like_tv);
								}
							});
					hvh.common_comment_comment_ll
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									e.getFocus();
								}
							});
					String headurl;
					if (StringUtil.isEmpty(gm
							.getGu_avatar_path_qn())) {
						headurl = String.format(
								Locale.US, "http://api.app.example/image/view/avatar/%s/%d",
								gm.getGu_avatar_path(),
								UnitCaseChangeUtil
										.dip2px(context, 44f));
					} else {
						// The qn avatar is requested at 80dp here, while the fallback server URL
						// uses 44dp.
						headurl = QiniuUtil.getImageUrl(
								gm.getGu_avatar_path_qn(), 
								UnitCaseChangeUtil.dip2px(context,
										80f), UnitCaseChangeUtil
										.dip2px(context, 80f));
					}
					ImageLoadUtil.loadCirImage(headurl,hvh.headPortrait,R.drawable.head_default,0);
					// The header image is requested at the display width; on the qn path the
					// height is 248dp.
					if(StringUtil.isEmpty(pm.getGu_photo_path_qn()))
					{
						url=urlMatcher.getPhotoUrl(pm.getGu_photo_path(),scrollWidth);
					}else {
						url=QiniuUtil.getImageUrl(pm.getGu_photo_path_qn(),scrollWidth,UnitCaseChangeUtil.dip2px(context, 248f));
					}
					ImageLoadUtil.loadImage(url,hvh.titleImage,R.drawable.defaultjpg);
					// This URL, made without size arguments, is the one the popup loads in full
					// and the save button downloads.
					basHeadPortUrl = QiniuUtil.getImageUrl(pm.getGu_photo_path_qn());
					// Drops the last path segment when the URL contains "jpg/". For example,
					// "h/p.jpg/720" becomes "h/p.jpg". The header image has already been loaded
					// from the untrimmed value, so only the click fallback uses the trimmed one.
					if(url.contains("jpg/"))
					{
						int poss=url.lastIndexOf("/");
						url=url.substring(0,poss);
					}
					// Does nothing when no full-size URL exists. If getImage throws, the popup is
					// shown anyway, the trimmed url is loaded into it, and toLoadFullImages then
					// runs on either outcome.
					hvh.titleImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!StringUtil.isEmpty(basHeadPortUrl)) {
								try {
									Bitmap bitmap = ImageLoadUtil
											.getImage(basHeadPortUrl);
									guider_single_title_pop_iv
											.setImageBitmap(bitmap);
									popHead.showAtLocation(common_single_root,
											Gravity.CENTER, 0, 0);
								} catch (Exception e) {
									popHead.showAtLocation(common_single_root,
											Gravity.CENTER, 0, 0);
									ImageLoadUtil.loadImage(url,
											guider_single_title_pop_iv,
											new Callback() {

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
			}else {
				// Feed branch: same binding as the guide branch, using the feed post data and its
				// author.
				if (fm != null) {
					hvh.common_comment_like_iv.setEnabled(!fm.getIs_praised()
							.equals("1"));
					hvh.common_comment_like_tv.setText(fm.getPraise_count());
					hvh.common_comment_comment_tv.setText(" "
							+ fm.getComment_count());
					hvh.dateTextView.setText(DateUtils.getFormatDate(Long
							.parseLong(fm.getF_created() + "" + "000")));
					String details = "";
					if (fm.getF_message().equals("")) {
						details = "这家伙很懒，什么都没写";
					} else {
						details = fm.getF_message();
					}
					textViewTofun(details, hvh.detailsTextView);
					hvh.photoTitleTextView.setText(ower.getU_name());
					hvh.headPortrait.setOnClickListener(this);

					hvh.common_comment_like_ll
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									hvh.common_comment_like_iv
											.setEnabled(!hvh.common_comment_like_iv
													.isEnabled());
									RequestParams rp = BaseRequestParams
											.getRequestParams();
									rp.put(
											"uId",
											SharedPreferenesManager
													.getCurrentLogin()
													.getU_id());
									rp.put("fId",
											fm.getF_id());
									PraiseAndCommonUtil.praise(context,
											hvh.common_comment_like_iv, rp,
											fm, hvh.common_comment_like_tv);
								}
							});
					hvh.common_comment_comment_ll
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									e.getFocus();
								}
							});
					String headurl;
					if (StringUtil.isEmpty(ower
							.getU_avatar_path_qn())) {
						headurl = String.format(
								Locale.US, "http://api.app.example/image/view/avatar/%s/%d",
								ower.getU_avatar_path(),
								UnitCaseChangeUtil
										.dip2px(context, 44f));
					} else {
						headurl = QiniuUtil.getImageUrl(
								ower.getU_avatar_path_qn(), 
								UnitCaseChangeUtil.dip2px(context,
										44f), UnitCaseChangeUtil
										.dip2px(context, 44f));
					}
					ImageLoadUtil.loadCirImage(headurl,hvh.headPortrait,R.drawable.head_default,0);
					if(StringUtil.isEmpty(fm.getF_image_path_qn()))
					{
						url=urlMatcher.getPhotoUrl(fm.getF_image_path(),scrollWidth);
					}else {
						url=QiniuUtil.getImageUrl(fm.getF_image_path_qn(),scrollWidth,UnitCaseChangeUtil.dip2px(context, 248f));
					}
					ImageLoadUtil.loadImage(url,hvh.titleImage,R.drawable.defaultjpg);
					basHeadPortUrl = QiniuUtil.getImageUrl(fm.getF_image_path_qn());
					if(url.contains("jpg/"))
					{
						int poss=url.lastIndexOf("/");
						url=url.substring(0,poss);
					}
					hvh.titleImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!StringUtil.isEmpty(basHeadPortUrl)) {
								try {
									Bitmap bitmap = ImageLoadUtil
											.getImage(basHeadPortUrl);
									guider_single_title_pop_iv
											.setImageBitmap(bitmap);
									popHead.showAtLocation(common_single_root,
											Gravity.CENTER, 0, 0);
								} catch (Exception e) {
									popHead.showAtLocation(common_single_root,
											Gravity.CENTER, 0, 0);
									ImageLoadUtil.loadImage(url,
											guider_single_title_pop_iv,
											new Callback() {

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
			
			}
	
		}

		/**
		 * Creates the header holder on first use and keeps it in the view's tag; every call
		 * rebinds through viewAddData, so header data refreshes on each notifyDataSetChanged.
		 */
		@SuppressLint("InflateParams")
		private View matcherView(View converView,ViewGroup parent)
		{
			HeadViewHolder hvh;
			if (converView == null) {
				converView = inflater.inflate(
						R.layout.common_comment_lv_titleview, null);
				hvh = new HeadViewHolder();
				hvh.titleImage = (ImageView) converView
						.findViewById(R.id.common_comment_item1_image);
				hvh.headPortrait = (ImageView) converView
						.findViewById(R.id.common_comment_cir_image);
				hvh.common_comment_like_ll = (LinearLayout) converView
						.findViewById(R.id.common_comment_like_ll);
				hvh.common_comment_like_iv = (ImageView) converView
						.findViewById(R.id.common_comment_like_iv);
				hvh.common_comment_like_tv = (TextView) converView
						.findViewById(R.id.common_comment_like_tv);
				hvh.common_comment_comment_ll = (LinearLayout) converView
						.findViewById(R.id.common_comment_comment_ll);
				hvh.common_comment_comment_tv = (TextView) converView
						.findViewById(R.id.common_comment_comment_tv);
				hvh.photoTitleTextView = (TextView) converView
						.findViewById(R.id.common_comment_ower_name);
				hvh.dateTextView = (TextView) converView
						.findViewById(R.id.common_comment_date);
				hvh.detailsTextView = (TextView) converView
						.findViewById(R.id.common_comment_details);
				converView.setTag(hvh);
			}else {
				hvh = (HeadViewHolder) converView.getTag();
			}
			viewAddData(hvh);
			return converView;
		}

		/**
		 * Only the header avatar is handled; it opens the profile of the user id from the guide or
		 * feed header data.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_comment_cir_image:
				if(fromGuider)
				{
					toSingActivity(pm.getU_id());
				}else {
					toSingActivity(fm.getU_id());
				}
				break;
			default:
				break;
			}
			
		}
		
		
	}
	
	
	/**
	 * Cached in a comment row's tag so its child views are looked up once per inflation.
	 */
	public class ViewHolder {
		public ImageView common_comment_cir_iv;
		public ImageView common_comment_comment_iv;
		public TextView common_comment_item_date;
		public TextView common_comment_item_details;
		public TextView common_comment_item_reply;
		public TextView common_comment_item_title;
	}

	/**
	 * Cached in the header view's tag by matcherView.
	 */
	class HeadViewHolder {
		public ImageView titleImage;
		public TextView photoTitleTextView;
		public TextView dateTextView;
		public TextView detailsTextView;
		public ImageView headPortrait;
		public LinearLayout common_comment_comment_ll;
		public TextView common_comment_comment_tv;
		public LinearLayout common_comment_like_ll;
		public ImageView common_comment_like_iv;
		public TextView common_comment_like_tv;
	}

	
}

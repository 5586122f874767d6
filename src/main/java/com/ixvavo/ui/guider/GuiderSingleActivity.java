/*
 * Shows a guide's profile page: it loads the profile, comments and photos from the server and
 * swaps a body container among about, message and photo fragments, with empty variants for the two
 * lists. After onCreate wires the views, doInViewComplete calls refreshData, which sends the
 * profile and service-type requests in parallel. showState drives the tab states, the animated
 * swap of the two bottom bars (leaveA, then enterA, chained in onAnimationEnd) and the load-more
 * footer. Scroll callbacks post GET_MORE_PHOTO or GET_MORE_MESSAGE to the static Rhandler, and a
 * touch release starts a 200 ms poll that reports when scrolling stops.
 */
package com.ixvavo.ui.guider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.ixvavo.R;
import com.ixvavo.model.CommentModel;
import com.ixvavo.model.CommentPhotoModel;
import com.ixvavo.model.SingleTitleModel;
import com.ixvavo.ui.common.ReportActivity;
import com.ixvavo.ui.common.interfaces.EditTextDo;
import com.ixvavo.ui.guider.fragment.GuiderSingleAboatFragment;
import com.ixvavo.ui.guider.fragment.GuiderSingleEmptyPhotosFragment;
import com.ixvavo.ui.guider.fragment.GuiderSingleMessageEmptyFragment;
import com.ixvavo.ui.guider.fragment.GuiderSingleMessageFragment;
import com.ixvavo.ui.guider.fragment.GuiderSinglePhotoFragment;
import com.ixvavo.ui.guider.interfaces.UpPhoto;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.yj.chat.UtilFuncs;
import com.yj.chat.ui.ChatActivity;
import com.yj.chat.ui.ExpressCallBack;
import com.yj.chat.ui.ExpressFragment;
import com.yj.common.BaseRequestParams;
import com.yj.common.ExpressionUtil;
import com.yj.common.QiniuFileUpload;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.AsyncImageLoaderHandler;
import com.yj.util.DateTimeUtil;
import com.yj.util.DateUtils;
import com.yj.util.FileUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.ImageUtil;
import com.yj.util.NetworkUtils;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UMShareUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;
import com.yj.widget.AllWaysScrollView;
import com.yj.widget.AllWaysScrollView.ScrollViewListener;
import com.yj.widget.SingleTitleLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuiderSingleActivity extends BaseActivity implements UpPhoto,
		EditTextDo, AnimationListener, OnTouchListener,
		OnCheckedChangeListener, ExpressCallBack, ScrollViewListener {
	/**
	 * Static handler that receives the scroll, load-more and footer messages. initData creates a
	 * new one on each onCreate, and it is handed to fragments through getHandler and their
	 * constructors.
	 */
	static Rhandler rhandle;
	/**
	 * Set by the callback of the circular avatar load. A tap on the avatar opens the preview only
	 * after that load has succeeded.
	 */
	boolean hasHeadPort = false;
	/**
	 * Pixel slack for load-more. A load fires when scrollY + viewport height + 50 >= content
	 * height. With content 2000, viewport 800 and scrollY 1150, the sum is 1150 + 800 + 50 = 2000,
	 * so the load fires.
	 */
	int defaultLoad = 50;

	/**
	 * Starts the first data load.
	 */
	@Override
	public void doInViewComplete() {
		refreshData();
	}

	/**
	 * Without a network it only shows a toast and nothing loads. Otherwise it sends both requests
	 * and shows the progress overlay, which initUrlData's callbacks dismiss on every path.
	 */
	private void refreshData() {
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.show(this, "网络不可用");
		} else {
			initUrlData();
			initKeyValueTable();// 对应服务ID的表
			showPrograssBarPop(guider_single_root);
		}
	}

	String u_name;
	private String u_mobile;
	String base_gu_avatar_path;
	String gu_avatar_path;
	/**
	 * Stays null until the service-type response arrives. testLayoutSingleTitle waits for it to be
	 * set.
	 */
	ArrayList<SingleTitleModel> singleTitleList = null;

	private void initKeyValueTable() {
		// Loads the id-to-name table of service types. A non-zero code is ignored silently, and
		// this handler has no onFailure override.
		HttpCacheUtil.getDatafromUrl(
				"http://api.guideapp.example/api/guide/get_all_service_type",
				new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								JSONArray jsa = response.getJSONArray("data");
								Gson gson = new Gson();
								singleTitleList = gson.fromJson(
										jsa.toString(),
										new TypeToken<ArrayList<SingleTitleModel>>() {
										}.getType());
								// Called from here as well because the profile response may
								// already have set gu_service_info. Whichever response arrives
								// second renders the titles.
								testLayoutSingleTitle();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 设置顶部服务名称展示
	 */
	protected void testLayoutSingleTitle() {
		// Both inputs arrive in either order, so the first callback returns without doing
		// anything. Each id in the pipe-separated list is matched against s_id, and ids with no
		// match are dropped. Example: "3|7" against the table {3:A, 5:B, 7:C} gives [A, C], in the
		// order of the id list.
		if (gu_service_info != null && singleTitleList != null) {
			ArrayList<String> singleTitleS = new ArrayList<String>();
			// String.split takes a regular expression, so the pipe must be escaped or it would
			// split between every character.
			String[] list = gu_service_info.split("\\|");
			if (list != null && list.length > 0) {
				for (int i = 0; i < list.length; i++) {
					for (int j = 0; j < singleTitleList.size(); j++) {
						// The numeric s_id is turned into a string so it can be compared with the
						// split tokens.
						if (list[i].equals(singleTitleList.get(j).getS_id()
								+ "")) {
							singleTitleS.add(singleTitleList.get(j).getS_name());
							// The first matching table entry wins, so a duplicate s_id in the
							// table adds its name only once.
							break;
						}
					}
				}
				guider_single_singletitle.setSingleTitleList(singleTitleS);
			}
		}
	}

	/**
	 * 判断是否是自身，设置底部布局
	 */
	private void initAboatBottom() {
		// Depends on user, so getDataFromIntent must run first. For another guide's profile the
		// bottom bar keeps its layout defaults: message on the left and call on the right.
		if (user.equals("self")) {
			initMyAboatBottom();
		}
	}

	/**
	 * On your own profile the follow checkbox is hidden, the left button becomes edit and the
	 * right button becomes photo upload. onClick branches on the same user value to pick the
	 * matching action.
	 */
	private void initMyAboatBottom() {
		guider_single_add_attention.setVisibility(View.GONE);
		guider_single_left_ll.setText(R.string.guider_single_edit);
		Drawable leftD = this.getResources().getDrawable(
				R.drawable.guider_selector_edit);
		// setCompoundDrawables draws nothing unless bounds are set, so each drawable gets its own
		// minimum size first.
		leftD.setBounds(0, 0, leftD.getMinimumWidth(), leftD.getMinimumHeight());
		guider_single_left_ll.setCompoundDrawables(null, leftD, null, null);
		guider_single_right_ll.setText(R.string.guider_single_up_photo);
		Drawable rightD = this.getResources().getDrawable(
				R.drawable.guider_selector_add_photp);
		rightD.setBounds(0, 0, rightD.getMinimumWidth(),
				rightD.getMinimumHeight());
		guider_single_right_ll.setCompoundDrawables(null, rightD, null, null);
	}

	/**
	 * Set to 57dp in showAboatFirst, the same height that leaveA and enterA slide through and the
	 * footer pads by.
	 */
	int BaseBottomH;

	/**
	 * Compares the logged-in id with the uId extra to decide between "self" and "other". A
	 * showPage of EXTRA_SHOW_MESSAGE (4) makes the page switch to messages after the first
	 * bottom-bar animation ends.
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		String myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		uId = intent.getExtras().getString("uId");
		if (myId.equals(uId)) {
			user = "self";
		} else {
			user = "other";
		}
		showPage = intent.getExtras().getInt("showPage");
	}

	ArrayList<CommentPhotoModel> photoList;
	/**
	 * Serves both as the intent extra key and as the request parameter name for the target user.
	 */
	public static final String EXTRA_U_ID = "uId";
	public static final String EXTRA_COMMENT = "showPage";
	/**
	 * Compared with showPage in onAnimationEnd. Once used, showPage is set to -1 so the jump
	 * happens only once.
	 */
	public static final int EXTRA_SHOW_MESSAGE = 4;

	private String uId;

	/**
	 * Area name, shown under the avatar and used in the share title.
	 */
	String pos;

	/**
	 * Requests the profile with the target id and the viewer's id. On code 0 it fills in comments,
	 * photos, name, phone, follow state, age and star sign, sex icon, area, services, the about
	 * fragment and the avatar. The success, error-code, JSON-failure and network-failure paths
	 * each dismiss the overlay.
	 */
	private void initUrlData() {
		RequestParams rp = BaseRequestParams.getRequestParams();
		rp.put(EXTRA_U_ID, uId);
		rp.put("myuId", SharedPreferenesManager.getCurrentLogin().getU_id());
		FirstCacheHandler firstHandler = new FirstCacheHandler() {
			@Override
			@SuppressLint("DefaultLocale")
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject jsO = jsonObject.getJSONObject("data");
						Gson gson = new Gson();
						JSONArray comments = jsO.getJSONArray("commentlist");
						List<CommentModel> tempC = gson.fromJson(
								comments.toString(),
								new TypeToken<List<CommentModel>>() {
								}.getType());
						// page starts at 1, so setData clears commentSet, fills it and moves page
						// to 2. The next load-more therefore asks for the second page.
						setData(tempC);
						JSONArray photos = jsO.getJSONArray("photolist");
						// Replaces the photo list. changeToPhotos later picks the empty fragment
						// or the grid based on its size.
						photoList = gson.fromJson(photos.toString(),
								new TypeToken<ArrayList<CommentPhotoModel>>() {
								}.getType());
						u_name = jsO.getString("u_name");
						title.setText(u_name);
						u_mobile=jsO.getString("gu_mobile");
						// "1" means the viewer already follows this guide. showAboatFirst applies
						// the value to the checkbox without sending a request.
						isguanzhu = jsO.getString("isguanzhu").equals("1");
						// The server gives the birthday in seconds, and the date helpers get
						// milliseconds. Example: 946684800 becomes 946684800000.
						Long birthday = Long.valueOf(jsO
								.getLong("gu_birthday")) * 1000;
						int month = DateUtils.getIntMonth(birthday);
						int day = DateUtils.getIntDay(birthday);
						int age = DateTimeUtil.getAgefromBirthday(birthday);
						String guAge = age + "";
						String star = DateTimeUtil.initStar(month, day);
						// Shows the age and the star sign joined by a dot, with the sex icon drawn
						// to the left.
						guider_single_age_tv.setText(guAge + "." + star);
						Drawable drawable = null;
						if (jsO.getString("gu_sex").equals("1")) {
							drawable = GuiderSingleActivity.this
									.getResources()
									.getDrawable(R.drawable.icon_boy);
						} else {
							drawable = GuiderSingleActivity.this
									.getResources()
									.getDrawable(R.drawable.icon_girl);
						}
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						guider_single_age_tv.setCompoundDrawables(drawable,
								null, null, null);
						pos = jsO.getString("ar_sname");
						// When the sub-area name equals that fixed placeholder string, the parent
						// area name is shown instead.
						if (pos.equals("全部")) {
							pos = jsO.getString("ar_pname");
						}
						guider_single_address_tv.setText(pos);
						gu_service_info = jsO.getString("gu_service_info");
						// 设置标题
						testLayoutSingleTitle();
						gu_introduce = jsO.getString("gu_introduce");
						String gu_intro_desc = jsO.getString("gu_intro_desc");
						String gu_service_types = jsO
								.getString("gu_service_types");
						// The about fragment exists only after this response, so changeToAboat
						// follows at once. Its first run also calls showAboatFirst, which reveals
						// the bottom bar.
						aboatFragment = new GuiderSingleAboatFragment(
								gu_introduce, gu_intro_desc, gu_service_types);
						changeToAboat();
						int wh = getResources().getDimensionPixelSize(
								R.dimen.guide_img_sile);
						// Without a cloud image key, the avatar URL is built from gu_avatar_path
						// and the pixel size wh. With a key, a wh-by-wh cloud URL is used instead.
						if (StringUtil.isEmpty(jsO
								.getString("gu_avatar_path_qn"))) {
							gu_avatar_path = String.format(
									Locale.US, "http://api.guideapp.example/image/view/avatar/%s/%d",
									jsO.getString("gu_avatar_path"), wh);
						} else {
							gu_avatar_path = QiniuUtil.getImageUrl(
									jsO.getString("gu_avatar_path_qn"), wh, wh);
						}
						// The unsized URL of the same key is kept for the full-size preview and
						// for the save-to-device download.
						base_gu_avatar_path = QiniuUtil.getImageUrl(jsO
								.getString("gu_avatar_path_qn"));
						// Raw image key, passed to the chat screen as the peer's avatar.
						avatar_qn = jsO.getString("gu_avatar_path_qn");
						// Draws the circular avatar with a 2dp border. The callback records
						// whether it loaded, which gates the full-size preview.
						ImageLoadUtil.loadCirImage(
								gu_avatar_path,
								GuiderSingleActivity.this.guider_single_oval_iv,
								R.drawable.head_default,
								UnitCaseChangeUtil.dip2px(
										GuiderSingleActivity.this
												.getApplicationContext(), 2),
								new Callback() {

									@Override
									public void onSuccess() {
										hasHeadPort = true;
									}

									@Override
									public void onError() {
										hasHeadPort = false;
									}
								});
						// The same sized avatar also fills the page background image.
						ImageLoadUtil.loadImage(gu_avatar_path, bacgrouimg,
								R.drawable.defaultjpg);
						disMissPrograssBarBarrier();
					} else {
						ToastUtils.show(GuiderSingleActivity.this,
								jsonObject.getString("message"));
						disMissPrograssBarBarrier();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					disMissPrograssBarBarrier();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(GuiderSingleActivity.this, throwable.getMessage());
				disMissPrograssBarBarrier();
			}
		};
		HttpCacheUtil.getDatafromUrl("http://api.guideapp.example/api/guide/view20", rp, firstHandler);
	}

	/**
	 * Builds the share content: a title from the guide's name and area, the introduction as the
	 * body, a page link carrying uId, and the sized avatar as the image.
	 */
	private void toShared() {
		final String title = "无期途行向导 " + u_name + "在" + pos + "等你!";
		PartnerMainBody.waitShared = false;
		UMShareUtils.share(this, title, gu_introduce,
				"http://wap.guideapp.example/wap/guide?uId=" + uId, gu_avatar_path,
				R.drawable.ic_launcher);
	}

	/**
	 * Current body state. Tab enabling, bottom-bar swapping, the footer and scroll handling all
	 * read it.
	 */
	ShowState showState = ShowState.aboat;
	GuiderSingleAboatFragment aboatFragment;
	GuiderSingleMessageFragment messageFragment;
	GuiderSingleMessageEmptyFragment emptyMessageFragment;
	GuiderSingleEmptyPhotosFragment emptyPhotosFragment;

	/**
	 * The two empty variants are shown when the comment set or the photo list holds no items.
	 */
	enum ShowState {
		aboat, message, photo, emptyMessage, emptyPhoto
	}

	LayoutInflater inflater;
	FrameLayout guider_single_body, exp_container;
	private ImageView guider_single_oval_iv;
	private AllWaysScrollView guider_single_scrollview;
	LinearLayout guider_single_scroll_layout_root, guider_single_root,
			guider_single_barrier_ll;
	FrameLayout guider_single_navigation_aboat_me,
			guider_single_navigation_live_message,
			guider_single_navigation_photos;
	private ImageView bacgrouimg;
	View guider_single_aboat_bottom, guider_single_message_bottom;
	TextView guider_single_message_send, guider_single_refersh_foot;
	CheckBox guider_single_message_face, guider_single_add_attention;
	EditText guider_single_message_et;
	SingleTitleLayout guider_single_singletitle;
	LinearLayout guider_single_refersh_bottom;
	/**
	 * p1 is the more menu for other guides (share and report), popHead is the full-size avatar
	 * preview, and popFindPhoto is the camera or gallery chooser.
	 */
	PopupWindow p1, popHead, popFindPhoto;
	ProgressBar guider_single_refersh_down_refersh;
	ImageView guider_single_title_pop_iv;
	LinearLayout guider_single_save_dig;
	TextView guider_single_save, guider_single_canel;
	/**
	 * Static page index for photo requests, so it is shared by every instance. RefershPhoto and
	 * onDestroy reset it to 1, and this class never increments it.
	 */
	public static int PHOTO_PAGE = 1;
	public static int PHOTO_PAGE_SIZE = 20;
	/**
	 * The handler message codes share a channel, and onActivityResult request codes form a
	 * separate one. So CHECK_BOTTOM and SHOW_MESSAGE both equal 4, and GET_MORE_PHOTO and
	 * CAMERA_RESULT both equal 2.
	 */
	public final static int GET_MORE_MESSAGE = 0;
	public final static int GET_MORE_PHOTO = 2;
	public final static int CHECK_SCROLL = 3;
	public final static int CHECK_BOTTOM = 4;
	public final static int PHOTO_LOAD_COMPLETE = 6;
	public final static int MESSAGE_LOAD_COMPLETE = 7;
	public final static int SHOW_MESSAGE = 4;
	public final static int IMAGE_READER_DELETE = 3;
	public final static int CAMERA_RESULT = 2;
	public final static int BACKNOMORE_PHOTO = 11;
	/**
	 * Sentinel for lastScroll meaning no scroll poll is running.
	 */
	public final static int NONE_SCROLL_INFO = -10000;
	public final static int PHOTO_RESULT = 1;
	/**
	 * Ordered by numeric gupc_id, largest first. Two comments with the same id count as one entry.
	 */
	TreeSet<CommentModel> commentSet;
	Animation leaveP, enterP;
	TranslateAnimation leaveA, enterA;
	/**
	 * page is the next comment page to request. prePage is the page size of 10, which setData also
	 * uses to detect the last page.
	 */
	int page = 1, prePage = 10;
	private String user;
	private TextView guider_single_left_ll;
	private TextView guider_single_right_ll;
	FragmentManager fm;
	boolean isguanzhu = false;
	String gu_service_info = null;
	String gu_introduce;
	private TextView guider_single_age_tv;
	private TextView guider_single_address_tv;
	/**
	 * Id of the user being replied to. reply sets it, it is "" for a plain comment, and it is
	 * passed to addComment.
	 */
	String reUid;
	int showPage;
	/**
	 * firstShowAboat makes the bottom-bar entrance run once. noMoreInPhoto stops photo load-more
	 * and switches the footer text.
	 */
	boolean firstShowAboat = true, firstShowMessage = true,
			noMoreInPhoto = false,
			noMorePhoteShow = false;
	GuiderSinglePhotoFragment photosFragment;
	String avatar_qn;

	/**
	 * Restores the comments and photos saved in onSaveInstanceState before any view work. The call
	 * order matters: findViews comes before every step that touches views; getDataFromIntent comes
	 * before initViews, because initMoreBtn reads user; initData comes before initHeadPop and
	 * initPopPrograssBar, which use its inflater.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String commonString = savedInstanceState.getString("commonSet");
			String photoString = savedInstanceState.getString("PhotoList");
			Gson gson = new Gson();
			List<CommentModel> tempC = gson.fromJson(commonString,
					new TypeToken<List<CommentModel>>() {
					}.getType());
			ArrayList<CommentPhotoModel> tempP = gson.fromJson(photoString,
					new TypeToken<ArrayList<CommentPhotoModel>>() {
					}.getType());
			photoList = tempP;
			// The set is created before addAll so the id comparator applies. initData then sees a
			// non-null set and keeps the restored one.
			initTreeSet();
			// 留言为空时不会保存
			if (tempC != null) {
				commentSet.addAll(tempC);
			}
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guider_single);
		findViews();// 寻找控件
		getDataFromIntent();
		initData();
		initViews();
		initPhotoPop();
		initPopPrograssBar();
		initAboatBottom();
		initHeadPop();
	}

	public TreeSet<CommentModel> getCommentSet() {
		return commentSet;
	}

	public Handler getHandler() {
		return rhandle;
	}

	public Html.ImageGetter getImageGetter() {
		return mImageGetter;
	}

	public ArrayList<CommentPhotoModel> getPhotoList() {
		return photoList;
	}

	/**
	 * Full-screen avatar preview. A tap closes it, a long press shows the save bar, and save
	 * starts an async download of base_gu_avatar_path whose result messages go to rhandle.
	 */
	private void initHeadPop() {
		View headPop = inflater.inflate(R.layout.guider_single_title_pop,
				guider_single_root, false);
		guider_single_title_pop_iv = (ImageView) headPop
				.findViewById(R.id.guider_single_title_pop_iv);
		guider_single_save_dig = (LinearLayout) headPop
				.findViewById(R.id.guider_single_save_dig);
		guider_single_save = (TextView) headPop
				.findViewById(R.id.guider_single_save);
		guider_single_canel = (TextView) headPop
				.findViewById(R.id.guider_single_canel);
		// Focusable with a background, so a back press or a touch outside dismisses it.
		popHead = new PopupWindow(headPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popHead.setFocusable(true);
		popHead.setOutsideTouchable(true);
		popHead.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guider_image_reader_barrier));
		popHead.setAnimationStyle(R.style.anim_guider_single_title_inout);
		guider_single_title_pop_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popHead.dismiss();
			}
		});
		guider_single_title_pop_iv
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						guider_single_save_dig.setVisibility(View.VISIBLE);
						return true;
					}
				});
		guider_single_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isNotEmpty("base_gu_avatar_path")) {
					Toast.makeText(GuiderSingleActivity.this, "开始下载",
							Toast.LENGTH_SHORT).show();
					new AsyncImageLoaderHandler().asyncLoadImage(
							base_gu_avatar_path, -1, rhandle);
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

	/**
	 * Photo source chooser at half the screen height. Each option launches its picker, then
	 * dismisses the popup, and a tap on the root area also dismisses it.
	 */
	private void initPhotoPop() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.common_single_pop, guider_single_root, false);
		LinearLayout common_single_pop_root = (LinearLayout) popView
				.findViewById(R.id.common_single_pop_root);
		TextView common_single_camera = (TextView) popView
				.findViewById(R.id.common_single_camera);
		TextView common_single_images = (TextView) popView
				.findViewById(R.id.common_single_images);
		TextView common_single_canel = (TextView) popView
				.findViewById(R.id.common_single_canel);
		common_single_pop_root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popFindPhoto.dismiss();
			}
		});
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
		popFindPhoto = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				WindowUtil.getPhoneHeight(this) / 2);
		popFindPhoto.setFocusable(true);
		popFindPhoto.setOutsideTouchable(true);
		popFindPhoto.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guider_image_reader_barrier));
	}

	/**
	 * 打开相机
	 */
	private void openCamera() {
		// No output Uri is set, so the camera returns only a small bitmap in the "data" extra.
		// getImageResult reads it from there.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentToResult(intent, CAMERA_RESULT);

	}

	// 获取相册文件
	private void getImages() {
		// Picks from external images. The result Uri is resolved to a file path in getPhotoResult.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intentToResult(i, PHOTO_RESULT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	boolean isLoadInPhoto = false, isLoadInMessage = false;

	/**
	 * The activity itself handles clicks for all these controls, and onClick dispatches by view
	 * id. The emoji picker fragment is added at the end.
	 */
	private void initViews() {
		initMoreBtn();
		title_framelayout.setBackgroundColor(getResources().getColor(
				R.color.common_translucence_title));
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		guider_single_left_ll.setOnClickListener(this);
		guider_single_right_ll.setOnClickListener(this);
		guider_single_navigation_aboat_me.setOnClickListener(this);
		guider_single_navigation_live_message.setOnClickListener(this);
		guider_single_navigation_photos.setOnClickListener(this);
		guider_single_scrollview.setOnTouchListener(this);
		guider_single_message_send.setOnClickListener(this);
		guider_single_message_face.setOnCheckedChangeListener(this);
		guider_single_add_attention.setOnCheckedChangeListener(this);
		guider_single_oval_iv.setOnClickListener(this);
		// Looked up here instead of in findViews. It still runs before the profile response that
		// loads the avatar into it.
		bacgrouimg = (ImageView) findViewById(R.id.bacgrouimg);
		guider_single_scrollview.setSListener(this);
		initBottomFragment();
		initMessageBodyET();
	}

	private void initMessageBodyET() {
		// Touching the text box unchecks the emoji toggle, which hides the panel through
		// onCheckedChanged. Returning false lets the EditText still take focus and the cursor.
		guider_single_message_et.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					guider_single_message_face.setChecked(false);
				}
				return false;
			}
		});
	}

	private void initMoreBtn() {
		if (user.equals("self")) {
			initMyMoreBtn();
		} else {
			initOtherMoreBtn();
		}
	}

	private void initOtherMoreBtn() {
		Drawable d = this.getResources().getDrawable(R.drawable.more);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_next.setCompoundDrawables(null, null, d, null);
	}

	private void initMyMoreBtn() {
		Drawable d = this.getResources().getDrawable(
				R.drawable.guider_selector_share);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_next.setCompoundDrawables(null, null, d, null);
	}

	/**
	 * leaveA slides a bar down by 57dp and enterA slides it back up, each over 400 ms. The
	 * activity listens to both, so onAnimationEnd can chain the swap from one to the other.
	 */
	private void initData() {
		rhandle = new Rhandler(this);
		inflater = LayoutInflater.from(this);
		fm = getSupportFragmentManager();
		leaveA = new TranslateAnimation(0, 0, 0, UnitCaseChangeUtil.dip2px(
				this, 57));
		leaveA.setDuration(400);
		leaveA.setAnimationListener(this);
		enterA = new TranslateAnimation(0, 0,
				UnitCaseChangeUtil.dip2px(this, 57), 0);
		enterA.setDuration(400);
		enterA.setAnimationListener(this);
		enterP = AnimationUtils.loadAnimation(this,
				R.anim.guider_single_title_entry);
		leaveP = AnimationUtils.loadAnimation(this,
				R.anim.guider_single_title_out);
		// Keeps a set that onCreate already restored from saved state.
		if (commentSet == null) {
			initTreeSet();
		}

	}

	private void initTreeSet() {
		// Parses both ids to int and sorts larger first. Ids 12, 7 and 30 iterate as 30, 12, 7.
		// Equal ids compare as 0, so the TreeSet keeps the first one, and a non-numeric id throws
		// NumberFormatException.
		Comparator<CommentModel> comparator = new Comparator<CommentModel>() {

			@Override
			public int compare(CommentModel lhs, CommentModel rhs) {
				int l = Integer.parseInt(lhs.getGupc_id());
				int r = Integer.parseInt(rhs.getGupc_id());
				return l == r ? 0 : (l < r ? 1 : -1);
			}
		};
		commentSet = new TreeSet<CommentModel>(comparator);
	}

	/**
	 * Starts at 0, not at NONE_SCROLL_INFO. So the first CHECK_SCROLL compares the current scroll
	 * against 0 directly.
	 */
	int lastScroll;

	private void findViews() {
		findCommonView();
		guider_single_oval_iv = (ImageView) findViewById(R.id.guider_single_oval_iv);
		guider_single_age_tv = (TextView) findViewById(R.id.guider_single_age_tv);
		guider_single_address_tv = (TextView) findViewById(R.id.guider_single_address_tv);
		guider_single_scrollview = (AllWaysScrollView) findViewById(R.id.guider_single_scrollview);
		guider_single_root = (LinearLayout) findViewById(R.id.guider_single_root);
		guider_single_navigation_aboat_me = (FrameLayout) findViewById(R.id.guider_single_navigation_aboat_me);
		guider_single_navigation_live_message = (FrameLayout) findViewById(R.id.guider_single_navigation_live_message);
		guider_single_navigation_photos = (FrameLayout) findViewById(R.id.guider_single_navigation_photos);
		guider_single_aboat_bottom = findViewById(R.id.guider_single_aboat_bottom);
		guider_single_message_bottom = findViewById(R.id.guider_single_message_bottom);
		guider_single_left_ll = (TextView) findViewById(R.id.guider_single_left_ll);
		guider_single_right_ll = (TextView) findViewById(R.id.guider_single_right_ll);
		guider_single_message_face = (CheckBox) findViewById(R.id.guider_single_message_face);
		guider_single_message_et = (EditText) findViewById(R.id.guider_single_message_et);
		guider_single_message_send = (TextView) findViewById(R.id.guider_single_message_send);
		guider_single_refersh_bottom = (LinearLayout) findViewById(R.id.guider_single_refersh_bottom);
		guider_single_refersh_foot = (TextView) findViewById(R.id.guider_single_refersh_foot);
		guider_single_refersh_down_refersh = (ProgressBar) findViewById(R.id.guider_single_refersh_down_refersh);
		guider_single_scroll_layout_root = (LinearLayout) findViewById(R.id.guider_single_scroll_layout_root);
		guider_single_barrier_ll = (LinearLayout) findViewById(R.id.guider_single_barrier_ll);
		exp_container = (FrameLayout) this.findViewById(R.id.exp_container);
		guider_single_add_attention = (CheckBox) findViewById(R.id.guider_single_add_attention);
		guider_single_singletitle = (SingleTitleLayout) findViewById(R.id.guider_single_singletitle);
		guider_single_body = (FrameLayout) findViewById(R.id.guider_single_body);
	}

	/**
	 * Stores the comments and photos as JSON. An empty comment set is not written, so onCreate
	 * gets null and skips addAll.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		if (commentSet != null && commentSet.size() > 0) {
			String commonString = gson.toJson(commentSet).toString();
			outState.putString("commonSet", commonString);
		}
		// The photo list is stored under the photo fragment's key constant.
		if (photoList != null)
			outState.putString(GuiderSinglePhotoFragment.PHOTOS_SIGN, gson.toJson(photoList));
	}

	// 处理EditText表情
	private void initBottomFragment() {
		// Puts the emoji picker into exp_container. Its taps come back through onExpressClick.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.exp_container,
						ExpressFragment.getInstance(GuiderSingleActivity.this))
				.commit();
	}

	/**
	 * Both back press and the back button return to the main screen by bringing its existing
	 * instance forward.
	 */
	public void toMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("to", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		closeTo(intent);
	}

	@Override
	public void onBackPressed() {
		toMain();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			toMain();
			break;
		case R.id.btn_next:
			if (user.equals("self")) {// 本人的话只有分享功能
				toShared();
			} else {
				// Other guides' profiles open the more menu, with share and report.
				p1.showAtLocation(guider_single_root, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 20);
			}
			break;
		case R.id.guider_single_oval_iv:
			// The tap is ignored until the full-size URL is known and the circular avatar has
			// loaded.
			if (StringUtil.isEmpty(base_gu_avatar_path) || !hasHeadPort) {
				return;
			} else {
				try {
					// If getting the full image throws, the preview still opens with the sized
					// avatar. toLoadFullImages then swaps in the full-size one, whether that first
					// load succeeds or fails.
					Bitmap bitmap = ImageLoadUtil
							.getImage(base_gu_avatar_path);
					guider_single_title_pop_iv.setImageBitmap(bitmap);
					popHead.showAtLocation(guider_single_root, Gravity.CENTER,
							0, 0);
				} catch (Exception e) {
					popHead.showAtLocation(guider_single_root, Gravity.CENTER,
							0, 0);
					ImageLoadUtil.loadImage(gu_avatar_path,
							guider_single_title_pop_iv, new Callback() {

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
			break;
		case R.id.guider_single_navigation_aboat_me:
			hideExpressPanel(false);
			hideKeywordMethod();
			changeToAboat();
			break;
		case R.id.guider_single_navigation_live_message:
			hideExpressPanel(false);
			hideKeywordMethod();
			changeToMessage();
			break;
		case R.id.guider_single_navigation_photos:
			hideExpressPanel(false);
			hideKeywordMethod();
			changeToPhotos();
			break;
		case R.id.guider_single_left_ll:
			// The left button needs registration. On your own profile it opens the edit screen,
			// and on another guide's profile it opens chat with their id, name and avatar key.
			if (!PraiseAndCommonUtil.isRegister()) {
				PraiseAndCommonUtil.toLogin(this);
			} else {
				if (user.equals("self")) {
					Intent intent = new Intent(this, GuiderBeGuiderActivity.class);
					intent.putExtra("isRegister", false);
					intent.putExtra(EXTRA_U_ID, uId);
					intentTo(intent);
				} else {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("chat_to_user_id", uId);
					intent.putExtra("chat_to_user_name", u_name);
					intent.putExtra("chat_to_user_avatar", avatar_qn);
					intentTo(intent);
				}
			}
			break;
		case R.id.guider_single_right_ll:
			// Unlike the left button, this checks only for an empty logged-in id.
			if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id())) {
				PraiseAndCommonUtil.toLogin(this);
			} else {
				if (user.equals("self")) {
					popFindPhoto.showAtLocation(guider_single_root,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					// ACTION_DIAL only fills in the dialer with the guide's number and leaves
					// placing the call to the user.
					Uri uri = Uri.parse("tel:" + u_mobile);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					intentTo(intent);
				}
			}
			break;
		case R.id.guider_single_message_send:
			String message = guider_single_message_et.getText().toString();
			if (!PraiseAndCommonUtil.isRegister()) {
				PraiseAndCommonUtil.toLogin(this);
			} else {
				// Empty text only shows a toast, and both panels stay as they are.
				if (StringUtil.isEmpty(message)) {
					ToastUtils.show(this, "写点东西吧  留言不能为空");
				} else {
					hideExpressPanel(false);
					hideKeywordMethod();
					sendComment();
				}
			}
			break;
		}
	}

	/**
	 * Shows the overlay while the full-size avatar loads into the preview, and dismisses it on
	 * success or error.
	 */
	private void toLoadFullImages() {
		showPrograssBarPop(guider_single_root);
		ImageLoadUtil.loadImage(base_gu_avatar_path, guider_single_title_pop_iv,
				true, new Callback() {

					@Override
					public void onSuccess() {
						disMissPrograssBarBarrier();
					}

					@Override
					public void onError() {
						disMissPrograssBarBarrier();
					}
				});
	}

	/**
	 * 提交留言
	 */
	private void sendComment() {
		// If the empty placeholder is showing, it switches to the message fragment first so
		// messageFragment exists for addComment. Emoji spans are turned back into text labels, the
		// box is cleared, and CHECK_BOTTOM runs 200 ms later to refresh the footer.
		if (!PraiseAndCommonUtil.isRegister()) {
			PraiseAndCommonUtil.toLogin(this);
		} else {
			if (showState == ShowState.emptyMessage) {
				showMessage();
			}
			String text = UtilFuncs.convertExpressionToLabel(guider_single_message_et);
			messageFragment.addComment(text, reUid);
			guider_single_message_et.setText("");
			rhandle.sendEmptyMessageDelayed(CHECK_BOTTOM, 200);
		}
	}

	/**
	 * Scrolls the page back to the top.
	 */
	public void scrollBase() {
		guider_single_scrollview.scrollTo(0, 0);
	}

	/**
	 * Builds p1, the more menu, from the image-reader layout: the first action is relabeled and
	 * shares the profile, and the second is relabeled and opens the report screen.
	 */
	private void initPopPrograssBar() {
		View popView = inflater.inflate(R.layout.guider_image_reader_pop1,
				guider_single_root, false);
		p1 = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView guider_image_reader_pop_save = (TextView) popView
				.findViewById(R.id.guider_image_reader_pop_save);
		TextView guider_image_reader_pop_delete = (TextView) popView
				.findViewById(R.id.guider_image_reader_pop_delete);
		TextView guider_image_reader_pop_cancel = (TextView) popView
				.findViewById(R.id.guider_image_reader_pop_cancel);
		LinearLayout guider_image_r_root = (LinearLayout) popView
				.findViewById(R.id.guider_image_r_root);
		guider_image_r_root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				p1.dismiss();
			}
		});
		guider_image_reader_pop_save.setText("分享");
		guider_image_reader_pop_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				p1.dismiss();
				toShared();
			}
		});
		guider_image_reader_pop_delete.setText("举报");
		guider_image_reader_pop_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PraiseAndCommonUtil.isRegister()) {
					p1.dismiss();
					PraiseAndCommonUtil.toLogin(GuiderSingleActivity.this);
				} else {
					Intent intent=new Intent(GuiderSingleActivity.this, ReportActivity.class);
					// The report screen gets report type "1" and the reported user's id.
					intent.putExtra("tId", 1+"");
					intent.putExtra("tuId", uId);
					intentTo(intent);
				}
			}
		});
		guider_image_reader_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				p1.dismiss();
			}
		});
		p1.setFocusable(true);
		p1.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(
				R.color.guider_image_reader_barrier));
		p1.setBackgroundDrawable(dw);
	}

	@Override
	public void toUpPhoto() {
		Intent intent1 = new Intent();
		intent1.setType("image/*");
		intent1.setAction(Intent.ACTION_GET_CONTENT);
		intentToResult(intent1, PHOTO_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 附带获取图片消息而来
		switch (requestCode) {
		case PHOTO_RESULT:
			if (resultCode == RESULT_OK) {
				getPhotoResult(data);
			}
			break;
		case CAMERA_RESULT:
			if (resultCode == RESULT_OK) {
				getImageResult(data);
			}
			break;
		case IMAGE_READER_DELETE:
			if (resultCode == RESULT_OK) {
				RefershPhoto();
			}
			break;
		}
	}

	private void getImageResult(Intent data) {
		// Writes the camera thumbnail to a file so it follows the same upload path as a picked
		// image.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		String path = FileUtils.bitmap2FilePath(bitmap);
		toUploadImageFile(path);
	}

	/**
	 * Turns the picked Uri into a file path through the media DATA column of the first row.
	 */
	private void getPhotoResult(Intent data) {
		Uri uri = data.getData();
		String[] images = { Media.DATA };
		Cursor cursor = managedQuery(uri, images, null, null, null);
		int index = cursor.getColumnIndexOrThrow(Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(index);
		toUploadImageFile(path);
	}

	/**
	 * Compresses the image to at most 1920 pixels and uploads it to the "guide_photos" bucket. On
	 * success the first returned file name is registered with the server under uId, and code 0
	 * reloads the photos. If the compressed file does not exist, nothing happens and no message is
	 * shown.
	 */
	private void toUploadImageFile(String path) {
		final RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", uId);
		p.put("gupMessage", "照片");
		File file = ImageUtil.getCompressImage(this, path, 1920, 1920);
		if (file.exists()) {
			QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {

				@Override
				public void onSuccess(String[] fileNames) {
					String filename = fileNames[0];
					p.put("gu_photo_path_qn", filename);
					HttpCacheUtil
							.getDatafromUrl(
									"http://api.guideapp.example/api/guide_photo/uploadPhoto20", p,
									new FirstCacheHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											try {
												int code = response
														.getInt("code");
												if (code == 0) {
													Toast.makeText(
															GuiderSingleActivity.this,
															"上传成功",
															Toast.LENGTH_LONG)
															.show();
													RefershPhoto();
												} else {
													ToastUtils
															.show(GuiderSingleActivity.this,
																	response.getString("message"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONObject errorResponse) {
											ToastUtils
													.show(GuiderSingleActivity.this,
															throwable
																	.getMessage());
											disMissPrograssBarBarrier();
										}
									});
				}

				@Override
				public void onFailure() {
					ToastUtils.show(GuiderSingleActivity.this, "上传失败");
				}
			};
			final File[] fs = { file };
			QiniuFileUpload qu = new QiniuFileUpload("guide_photos", fs,
					uhandler);
			qu.startUpload();
		}
	}

	/**
	 * Restarts photo paging at page 1 and clears the end flag before fetching.
	 */
	private void RefershPhoto() {
		PHOTO_PAGE = 1;
		noMoreInPhoto = false;
		getMorePhotos();
	}

	/**
	 * Fetches PHOTO_PAGE at 20 photos per page. Page 1 replaces photoList. Later pages are passed
	 * to the existing fragment through setPhotoInfo, and photoList itself is not replaced.
	 */
	private void getMorePhotos() {
		String url = "http://api.guideapp.example/api/guide_photo/getPhotos";
		RequestParams rp = BaseRequestParams.getRequestParams();
		rp.put("uId", uId);
		rp.put("uCId", SharedPreferenesManager.getCurrentLogin().getU_id());
		rp.put("page", PHOTO_PAGE);
		rp.put("prePage", PHOTO_PAGE_SIZE);
		HttpCacheUtil.getDatafromUrl(url, rp, new FirstCacheHandler() {
			GsonBuilder gsonB = new GsonBuilder();
			Gson gson = gsonB.create();

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					JSONObject jso = response.getJSONObject("data");
					int count = jso.getInt("count");
					// A count of 0 does nothing while the empty placeholder is showing. Otherwise
					// it marks the end, posts BACKNOMORE_PHOTO to update the footer and re-runs
					// changeToPhotos.
					if (count == 0) {
						if (showState == ShowState.emptyPhoto) {

						} else {
							noMoreInPhoto = true;
							rhandle.sendEmptyMessage(BACKNOMORE_PHOTO);
							changeToPhotos();
						}
					} else {
						JSONArray jsonArray = jso.getJSONArray("photolist");
						ArrayList<CommentPhotoModel> temp = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<ArrayList<CommentPhotoModel>>() {
								}.getType());
						// The fragment is created with photoList, so on its first creation it
						// receives the page-1 list.
						if (PHOTO_PAGE == 1) {
							photoList = temp;
						}
						if (photosFragment == null) {
							photosFragment = new GuiderSinglePhotoFragment(
									photoList, rhandle, guider_single_body);
						} else {
							photosFragment.setPhotoInfo(temp);
						}
						changeToPhotos();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(GuiderSingleActivity.this, "网络不给力");
			}
		});
	}

	/**
	 * Does nothing while photoList is null, that is before the profile response. An empty list
	 * shows the empty fragment and hides the footer, and anything else shows the grid.
	 */
	private void changeToPhotos() {
		if (photoList != null) {
			if (photoList.size() == 0) {
				if (user.equals("self")) {
					showEmptyPhoto(user);
				} else {
					showEmptyPhoto(user);
				}
				prepareRefershBottomShow();
			} else {
				showPhoto();
			}
			changeNavigationState();
		}
	}

	/**
	 * Does nothing while commentSet is null. Otherwise it picks the list or the empty placeholder
	 * by size.
	 */
	private void changeToMessage() {
		if (commentSet != null) {
			if (commentSet.size() == 0) {
				showEmptyMessage();
			} else {
				showMessage();
			}
			changeNavigationState();
		}
	}

	/**
	 * Sets the about state and swaps the body. The first call also brings in the bottom bar.
	 */
	private void changeToAboat() {
		showState = ShowState.aboat;
		replaceBody(aboatFragment);
		if (firstShowAboat) {
			showAboatFirst();
		}
		changeNavigationState();
	}

	/**
	 * The message fragment shares commentSet itself, so setData's additions appear after
	 * messageFragment.refersh.
	 */
	private void showMessage() {
		showState = ShowState.message;
		if (messageFragment == null) {
			messageFragment = new GuiderSingleMessageFragment(commentSet, mImageGetter,
					this, uId, rhandle, guider_single_body);
		}
		replaceBody(messageFragment);
	}

	private void showEmptyMessage() {
		showState = ShowState.emptyMessage;
		if (emptyMessageFragment == null) {
			emptyMessageFragment = new GuiderSingleMessageEmptyFragment();
		}
		replaceBody(emptyMessageFragment);
	}

	private void showEmptyPhoto(String user) {
		showState = ShowState.emptyPhoto;
		if (emptyPhotosFragment == null) {
			emptyPhotosFragment = new GuiderSingleEmptyPhotosFragment(user);
		}
		replaceBody(emptyPhotosFragment);
	}

	private void showPhoto() {
		showState = ShowState.photo;
		if (photosFragment == null) {
			photosFragment = new GuiderSinglePhotoFragment(photoList, rhandle,
					guider_single_body);
		}
		replaceBody(photosFragment);
	}

	/**
	 * Replaces the body only when the inherited onTop flag is set and the fragment differs from
	 * the current one. commitAllowingStateLoss lets network callbacks switch fragments after the
	 * state has been saved.
	 */
	private void replaceBody(Fragment fragment) {
		if (onTop && fm.findFragmentById(R.id.guider_single_body) != fragment) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.guider_single_body, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Disables the current tab. About, photo and empty-photo use the about bar, and message and
	 * empty-message use the message bar. If the other bar is showing, leaveA starts and its end
	 * swaps the bars; otherwise CHECK_BOTTOM refreshes the footer after 200 ms.
	 */
	private void changeNavigationState() {
		switch (showState) {
		case aboat:
			guider_single_navigation_photos.setEnabled(true);
			guider_single_navigation_live_message.setEnabled(true);
			guider_single_navigation_aboat_me.setEnabled(false);
			if (guider_single_message_bottom.getVisibility() == View.VISIBLE) {
				guider_single_message_bottom.startAnimation(leaveA);
			} else {
				rhandle.sendEmptyMessageDelayed(CHECK_BOTTOM, 200);
			}
			break;
		case message:
			guider_single_navigation_photos.setEnabled(true);
			guider_single_navigation_live_message.setEnabled(false);
			guider_single_navigation_aboat_me.setEnabled(true);
			if (guider_single_aboat_bottom.getVisibility() == View.VISIBLE) {
				guider_single_aboat_bottom.startAnimation(leaveA);
			} else {
				rhandle.sendEmptyMessageDelayed(CHECK_BOTTOM, 200);
			}
			break;
		case photo:
			guider_single_navigation_photos.setEnabled(false);
			guider_single_navigation_live_message.setEnabled(true);
			guider_single_navigation_aboat_me.setEnabled(true);
			if (guider_single_message_bottom.getVisibility() == View.VISIBLE) {
				guider_single_message_bottom.startAnimation(leaveA);
			} else {
				rhandle.sendEmptyMessageDelayed(CHECK_BOTTOM, 200);
			}
			break;
		case emptyMessage:
			guider_single_navigation_photos.setEnabled(true);
			guider_single_navigation_live_message.setEnabled(false);
			guider_single_navigation_aboat_me.setEnabled(true);
			if (guider_single_aboat_bottom.getVisibility() == View.VISIBLE) {
				guider_single_aboat_bottom.startAnimation(leaveA);
			} else {
				rhandle.sendEmptyMessageDelayed(CHECK_BOTTOM, 200);
			}
			break;
		case emptyPhoto:
			guider_single_navigation_photos.setEnabled(false);
			guider_single_navigation_live_message.setEnabled(true);
			guider_single_navigation_aboat_me.setEnabled(true);
			if (guider_single_message_bottom.getVisibility() == View.VISIBLE) {
				guider_single_message_bottom.startAnimation(leaveA);
			} else {
				rhandle.sendEmptyMessageDelayed(CHECK_BOTTOM, 200);
			}
			break;
		}
	}

	/**
	 * Runs once. If the checkbox must change to match isguanzhu, isAutoADD is set first, so the
	 * listener call that setChecked triggers is used up by addAttention or removeAttention without
	 * a request. Example: following but the box is unchecked, so the flag is set and
	 * setChecked(true) reaches addAttention, which clears it. If they already match, no listener
	 * fires and the flag stays false.
	 */
	private void showAboatFirst() {
		firstShowAboat = false;
		// 底部布局
		initAboatBottom();
		guider_single_aboat_bottom.setVisibility(View.VISIBLE);
		boolean nowCheck = guider_single_add_attention.isChecked();
		if (nowCheck != isguanzhu) {
			isAutoADD = true;
		}
		guider_single_add_attention.setChecked(isguanzhu);
		BaseBottomH = UnitCaseChangeUtil.dip2px(this, 57);
		guider_single_aboat_bottom.startAnimation(enterA);
	}

	/**
	 * Called through EditTextDo to focus the box and raise the keyboard.
	 */
	@Override
	public void getFocus() {
		guider_single_message_et.requestFocus();
		showKeywordMethod(guider_single_message_et);
	}

	/**
	 * With a target id, the hint names the user and replies go to that id. Without one, reUid
	 * becomes "" and the box takes a plain comment. Both cases clear the text and raise the
	 * keyboard.
	 */
	@Override
	public void reply(String name, String reUid) {
		if (StringUtil.isNotEmpty(reUid)) {
			this.reUid = reUid;
			guider_single_message_et.setText("");
			guider_single_message_et.setHint("回复 " + name + ":");
			guider_single_message_et.requestFocus();
			showKeywordMethod(guider_single_message_et);
		} else {
			this.reUid = "";
			guider_single_message_et.setText("");
			guider_single_message_et.setHint("请输入评论内容");
			guider_single_message_et.requestFocus();
			showKeywordMethod(guider_single_message_et);
		}
	}

	/**
	 * Hides the footer while a bar slides out so it does not float over the gap.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == leaveA) {
			guider_single_refersh_bottom.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == leaveA) {
			if (showState == ShowState.aboat || showState == ShowState.photo
					|| showState == ShowState.emptyPhoto) {
				if (guider_single_message_bottom.getVisibility() == View.VISIBLE) {
					guider_single_message_bottom.setVisibility(View.GONE);
					guider_single_aboat_bottom.setVisibility(View.VISIBLE);
					guider_single_aboat_bottom.startAnimation(enterA);
				}
			} else {
				if (guider_single_aboat_bottom.getVisibility() == View.VISIBLE) {
					guider_single_aboat_bottom.setVisibility(View.GONE);
					guider_single_message_bottom.setVisibility(View.VISIBLE);
					guider_single_message_bottom.startAnimation(enterA);
				}
			}
		} else if (animation == enterA) {
			if (showState == ShowState.aboat && showPage == EXTRA_SHOW_MESSAGE) {
				showPage = -1;
				changeToMessage();
			} else {
				if (showState == ShowState.emptyPhoto) {
				} else {
					prepareRefershBottomShow();
				}
			}
		}
	}

	/**
	 * The footer shows only for the message and photo lists, padded 57dp so it clears the bottom
	 * bar. Its text and spinner follow the matching end flag, and the other states hide it and
	 * remove the padding.
	 */
	private void prepareRefershBottomShow() {
		switch (showState) {
		case aboat:
			guider_single_refersh_bottom.setPadding(0, 0, 0, 0);
			guider_single_refersh_bottom.setVisibility(View.INVISIBLE);
			break;
		case message:
			guider_single_refersh_bottom.setVisibility(View.VISIBLE);
			guider_single_refersh_bottom.setPadding(
					0,
					0,
					0,
					UnitCaseChangeUtil.dip2px(this, 57));
			if (noMoreInMessage) {
				guider_single_refersh_foot.setText("没有更多了");
				guider_single_refersh_down_refersh.setVisibility(View.GONE);
			} else {
				guider_single_refersh_foot.setText("正在加载");
				guider_single_refersh_down_refersh.setVisibility(View.VISIBLE);
			}
			break;
		case photo:
			guider_single_refersh_bottom.setVisibility(View.VISIBLE);
			guider_single_refersh_bottom.setPadding(
					0,
					0,
					0,
					UnitCaseChangeUtil.dip2px(this, 57));
			if (noMoreInPhoto) {
				guider_single_refersh_foot.setText("没有更多了");
				guider_single_refersh_down_refersh.setVisibility(View.GONE);
			} else {
				guider_single_refersh_foot.setText("正在加载");
				guider_single_refersh_down_refersh.setVisibility(View.VISIBLE);
			}
			break;
		case emptyMessage:
			guider_single_refersh_bottom.setPadding(0, 0, 0, 0);
			guider_single_refersh_bottom.setVisibility(View.INVISIBLE);
			break;
		case emptyPhoto:
			guider_single_refersh_bottom.setPadding(0, 0, 0, 0);
			guider_single_refersh_bottom.setVisibility(View.INVISIBLE);
			break;
		}
	}

	int scroll = 0;

	/**
	 * Tells the visible list fragment where scrolling stopped, so it can act on the rows now in
	 * view.
	 */
	private void stopScroll() {
		if (showState == ShowState.photo && photosFragment != null) {
			photosFragment.onStopScroll(guider_single_scrollview.getScrollY());
		}
		if (showState == ShowState.message && messageFragment != null) {
			messageFragment
					.checkVisibility(guider_single_scrollview.getScrollY());
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * A finger lift on the photo or message list starts the CHECK_SCROLL poll. Returning false
	 * keeps normal scroll and fling handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (showState == ShowState.photo
					|| showState == ShowState.message) {
				rhandle.sendEmptyMessage(CHECK_SCROLL);
			}
			break;
		}
		return false;
	}

	int beginY;
	int lastY = 0, currentY = 0;
	int baseMargin = 0;

	/**
	 * Only downward content movement counts. Each list triggers at most one pending load: the
	 * isLoad flags stay set until PHOTO_LOAD_COMPLETE or MESSAGE_LOAD_COMPLETE arrives at the
	 * handler.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		if (y - oldy > 0) {// 向上滑动
			if (showState == ShowState.photo && !noMoreInPhoto
					&& !isLoadInPhoto) {
				if (guider_single_scrollview.getScrollY()
						+ guider_single_scrollview.getHeight() + defaultLoad >= guider_single_scroll_layout_root
						.getHeight()) {
					rhandle.sendEmptyMessage(GET_MORE_PHOTO);
					isLoadInPhoto = true;
				}
			}

			if (showState == ShowState.message && !noMoreInMessage
					&& !isLoadInMessage) {
				if (guider_single_scrollview.getScrollY()
						+ guider_single_scrollview.getHeight() + defaultLoad >= guider_single_scroll_layout_root
						.getHeight()) {
					Log.i("getMorePhoto", "scrollChange");
					rhandle.sendEmptyMessage(GET_MORE_MESSAGE);
					if (messageFragment != null) {
						// Pauses the message fragment's visibility checks while the next page
						// loads. setData resumes them when no more data comes.
						messageFragment.setStopCheck(true);
					}
					isLoadInMessage = true;
				}
			}
		}
	}

	/**
	 * 刷新留言数据
	 */
	public void toLoadMoreComment() {
		RequestParams rp = BaseRequestParams.getRequestParams();
		rp.put("gid", uId);
		rp.put("page", page + "");
		rp.put("perpage", prePage + "");
		HttpCacheUtil.getDatafromUrl("http://api.guideapp.example/api/guide_comment/listcomment", rp,
				new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONArray commons = jsonObject.getJSONObject(
										"data").getJSONArray("list");
								Type commentType = new TypeToken<List<CommentModel>>() {
								}.getType();
								Gson gson = new Gson();
								List<CommentModel> tempList = gson.fromJson(
										commons.toString(), commentType);
								setData(tempList);
							} else {
								ToastUtils.show(GuiderSingleActivity.this,
										jsonObject.getJSONObject("data")
												.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtils.show(GuiderSingleActivity.this, throwable.getMessage());
						disMissPrograssBarBarrier();
					}
				});
	}

	boolean noMoreInMessage = false;

	/**
	 * Example with prePage 10: page 1 returns 10, so page becomes 2; page 2 returns 4, so
	 * noMoreInMessage is set, the 4 are added and page becomes 3. An empty or null result only
	 * sets the end flag, resumes checks and refreshes the footer, and page stays the same.
	 */
	private void setData(List<CommentModel> tempList) {
		if (tempList == null || tempList.size() == 0) {
			noMoreInMessage = true;
			if (messageFragment != null) {
				messageFragment.setStopCheck(false);
			}
			prepareRefershBottomShow();
		} else {
			if (tempList.size() < prePage) {
				noMoreInMessage = true;
				prepareRefershBottomShow();
			}
			// Page 1 is a full reload, so the old comments are cleared before the new ones are
			// added.
			if (page == 1) {
				commentSet.clear();
			}
			commentSet.addAll(tempList);
			if (messageFragment != null) {
				messageFragment.refersh();
			}
			page++;
		}
	}

	/**
	 * SHOW_IMPLICIT asks for the keyboard without forcing it.
	 */
	private void showKeywordMethod(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Does nothing when no view has focus, since a window token is needed.
	 */
	private void hideKeywordMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Runs a 400 ms translate on the emoji panel, sets it to GONE when it ends, and raises the
	 * keyboard afterwards if asked.
	 */
	private void hideExpressPanel(final boolean showKeyBoard) {
		TranslateAnimation exp_ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		exp_ta.setDuration(400);
		exp_ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				exp_container.setVisibility(View.GONE);
				if (showKeyBoard) {
					showKeywordMethod(exp_container);
				}
			}
		});
		exp_container.startAnimation(exp_ta);
	}

	/**
	 * Makes the emoji panel visible before animating it, so the animation has a laid-out view to
	 * move.
	 */
	private void showExpressPanel() {
		TranslateAnimation exp_ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		exp_ta.setDuration(400);
		exp_container.setVisibility(View.VISIBLE);
		exp_container.startAnimation(exp_ta);
	}

	/**
	 * Marks the next checkbox callback as one made by code, so it is skipped.
	 */
	boolean isSystemChangeCheck = false;

	/**
	 * When nobody is logged in, the toggle is undone. That setChecked fires this listener again,
	 * and the flag turns the second call into a no-op.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 注册用户
		if (isSystemChangeCheck) {
			isSystemChangeCheck = false;
		} else {
			if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin().getU_id())) {
				PraiseAndCommonUtil.toLogin(this);
				isSystemChangeCheck = true;
				buttonView.setChecked(!isChecked);
			} else {
				switch (buttonView.getId()) {
				case R.id.guider_single_add_attention:
					if (isChecked) {
						guider_single_add_attention
								.setText(R.string.common_single_has_attention);
						addAttention();
					} else {
						guider_single_add_attention
								.setText(R.string.common_single_add_attention);
						removeAttention();
					}
					break;
				case R.id.guider_single_message_face:
					if (isChecked) {
						hideKeywordMethod();
						showExpressPanel();
					} else {
						// Unchecking while the panel is open closes it and then raises the
						// keyboard. If the panel is already hidden, the keyboard shows right away.
						if (exp_container.getVisibility() == View.VISIBLE) {
							hideExpressPanel(true);
						} else {
							showKeywordMethod(exp_container);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Deletes the expression before the cursor, or inserts the tapped one, rendering images
	 * through mImageGetter.
	 */
	@Override
	public void onExpressClick(boolean isDelete, String imageStr) {
		if (isDelete) {
			ExpressionUtil.deleteFromExpressionEt(
					guider_single_message_et, mImageGetter);
		} else {
			ExpressionUtil.addToExpressionEt(guider_single_message_et,
					mImageGetter, imageStr);
		}
	}

	/**
	 * Set by showAboatFirst so that syncing the checkbox to the server's follow state sends no
	 * follow or unfollow request.
	 */
	boolean isAutoADD = false;

	/**
	 * 添加关注
	 */
	private void addAttention() {
		// Uses up the sync flag. Otherwise, if the user is registered, it follows the guide with
		// the viewer's id as uid1 and the target id as uid2.
		if (isAutoADD) {
			isAutoADD = false;
		} else {
			if (!PraiseAndCommonUtil.isRegister()) {
				PraiseAndCommonUtil.toLogin(this);
			} else {
				String url = "http://api.guideapp.example/api/contact/add";
				RequestParams p = BaseRequestParams.getRequestParams();
				p.put("uid1", SharedPreferenesManager.getCurrentLogin().getU_id());
				p.put("uid2", uId);
				HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								ToastUtils.show(GuiderSingleActivity.this,"你已经成功添加关注");
							} else {
								ToastUtils.show(GuiderSingleActivity.this,
										response.getJSONObject("data")
												.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtils.show(GuiderSingleActivity.this, throwable.getMessage());
						disMissPrograssBarBarrier();
					}
				});
			}
		}
	}

	/**
	 * 取消关注
	 */
	private void removeAttention() {
		// Mirrors addAttention for unfollow, but without its registration check. In this one the
		// error message is read from the response root, not from data.
		if (isAutoADD) {
			isAutoADD = false;
		} else {
			String url = "http://api.guideapp.example/api/contact/remove";
			RequestParams p = BaseRequestParams.getRequestParams();
			p.put("uid1", SharedPreferenesManager.getCurrentLogin().getU_id());
			p.put("uid2", uId);
			HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						int code = response.getInt("code");
						if (code == 0) {
							Toast.makeText(GuiderSingleActivity.this,
									"你已经成功取消关注", Toast.LENGTH_LONG)
									.show();
						} else {
							ToastUtils.show(GuiderSingleActivity.this,
									response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					ToastUtils
							.show(GuiderSingleActivity.this,
									throwable.getMessage());
					disMissPrograssBarBarrier();
				}
			});
		}
	}

	/**
	 * Holds the activity through a WeakReference, so pending delayed messages do not keep it
	 * alive. A message that arrives after the activity has been collected is ignored.
	 */
	static class Rhandler extends Handler {
		WeakReference<GuiderSingleActivity> gmaR;

		public Rhandler(GuiderSingleActivity gsa) {
			super();
			gmaR = new WeakReference<GuiderSingleActivity>(gsa);
		}

		@Override
		public void handleMessage(Message msg) {
			if (gmaR.get() != null) {
				switch (msg.what) {
				case GET_MORE_MESSAGE:
					gmaR.get().toLoadMoreComment();
					break;
				case GET_MORE_PHOTO:
					gmaR.get().getMorePhotos();
					break;
				// Polls every 200 ms until two readings match. Example: readings 500, then 620,
				// then 620: the third check sees no change, calls stopScroll and resets the
				// sentinel.
				case CHECK_SCROLL: {
					if (gmaR.get().lastScroll == NONE_SCROLL_INFO) {
						gmaR.get().lastScroll = gmaR.get().guider_single_scrollview
								.getScrollY();
						sendEmptyMessageDelayed(CHECK_SCROLL, 200);
					} else {
						if (gmaR.get().lastScroll != gmaR.get().guider_single_scrollview
								.getScrollY()) {
							// 滑动中
							gmaR.get().lastScroll = gmaR.get().guider_single_scrollview
									.getScrollY();
							sendEmptyMessageDelayed(CHECK_SCROLL, 200);
						} else {
							// 滑动停止
							gmaR.get().stopScroll();
							gmaR.get().lastScroll = NONE_SCROLL_INFO;
						}
					}
					break;
				}
				case CHECK_BOTTOM:
					gmaR.get().prepareRefershBottomShow();
					break;
				case PHOTO_LOAD_COMPLETE:
					gmaR.get().isLoadInPhoto = false;
					gmaR.get().prepareRefershBottomShow();
					break;
				case MESSAGE_LOAD_COMPLETE:
					gmaR.get().isLoadInMessage = false;
					break;
				case BACKNOMORE_PHOTO:
					gmaR.get().noMoreInPhoto = true;
					gmaR.get().prepareRefershBottomShow();
					break;
				case 20001:
					Toast.makeText(gmaR.get(), "下载因网络原因失败", Toast.LENGTH_LONG)
							.show();
					break;
				case 20004:
					Toast.makeText(gmaR.get(), "下载完成", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	}

	private void showHeadPop() {
		popHead.showAtLocation(guider_single_root, Gravity.CENTER, 0, 0);
	}

	/**
	 * Drops the fragment references and resets the static PHOTO_PAGE, so the next instance starts
	 * its photo paging at page 1.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (aboatFragment != null) {
			aboatFragment = null;
		}
		if (messageFragment != null) {
			messageFragment = null;
		}
		if (emptyMessageFragment != null) {
			emptyMessageFragment = null;
		}
		if (emptyPhotosFragment != null) {
			emptyPhotosFragment = null;
		}
		if (photosFragment != null) {
			photosFragment = null;
		}
		PHOTO_PAGE = 1;
	}
}

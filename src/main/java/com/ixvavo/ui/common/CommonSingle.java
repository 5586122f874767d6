/*
 * Shows one user's feed page: it reads the target user id from the launching intent, sets self
 * mode when that id matches the logged-in user, and loads paged feed data into
 * CommonSingleAdapter. Pull-to-refresh and load-more wait two seconds on the shared handler,
 * adjust page and call getData again. The attention checkbox sends add or remove requests, and
 * three popups offer sharing, publishing or reporting. Picked or captured photos either open the
 * publish screen or are uploaded as the profile image, after which the first page is fetched
 * again.
 */
package com.ixvavo.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TravelPhotoModel;
import com.ixvavo.ui.common.adapter.CommonSingleAdapter;
import com.ixvavo.ui.common.interfaces.impl.factory.CommonCommentFactory;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.yj.chat.ui.ChatActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuFileUpload;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.FileUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageUtil;
import com.yj.util.NetworkUtils;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UMShareUtils;
import com.yj.util.WindowUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for title and message clicks, for attention checkbox changes and for
 * the list's refresh and load-more events.
 */
public class CommonSingle extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, XListView.IXListViewListener {
	public static final int TO_IMAGE_READ = 10;
	/**
	 * Request codes passed to intentToResult and matched again in onActivityResult.
	 */
	public static final int PHOTO_RESULT = 1;
	public static final int CAMERA_RESULT = 2;

	/**
	 * Page size sent to the server; a page that returns fewer than 3 items turns load-more off.
	 */
	private static final int prePage = 3;
	/**
	 * Required extra; getDataFromIntent reads it through getExtras(), so an intent with no extras
	 * fails there.
	 */
	public static final String EXTRA_U_ID = "uId";
	public static final String EXTRA_FROM = "from";
	/**
	 * Of these two values, only EXTRA_FROM_GROUP is passed to CommonCommentFactory in this class.
	 */
	public static final int EXTRA_FROM_GUIDER = 1;
	public static final int EXTRA_FROM_GROUP = 2;

	XListView common_single_list;
	RelativeLayout common_single_root;
	LinearLayout common_single_bottom;
	CheckBox common_single_add_attention;
	TextView common_single_send_msg;

	/**
	 * uId is the user whose page is shown, myId the logged-in user, and self is true when the two
	 * are equal.
	 */
	String uId;
	String myId;
	boolean self;
	/**
	 * Starts at 1 and is reset to 1 on resume, refresh and profile-image update; onLoadMore
	 * increments it; it is passed to the adapter as a string.
	 */
	private int page = 1;
	CommonSingleAdapter adapter;
	/**
	 * Static, so each onCreate replaces it with a handler bound to the newest activity; it is used
	 * both for delayed list loads and by the adapter.
	 */
	private static Handler mHandler;

	/**
	 * Gson target type for turning the "list" JSON array into TravelPhotoModel items.
	 */
	Type photoListType = new TypeToken<ArrayList<TravelPhotoModel>>() {
	}.getType();
	Gson gson = new Gson();
	/**
	 * pop is the menu on one's own page, popOther the menu on another user's page, and
	 * popFindPhoto the camera or gallery chooser.
	 */
	PopupWindow pop;
	PopupWindow popFindPhoto;
	PopupWindow popOther;

	/**
	 * The first onResume skips fetching; every later resume reloads page 1.
	 */
	boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_single);
		// Created before initData because initListView hands this handler to the adapter.
		mHandler = new Rhandler(this);
		findViews();
		// Must run before the comparison below; a missing uId makes equals throw.
		getDataFromIntent();
		myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		if (uId.equals(myId)) {
			self = true;
		} else {
			self = false;
		}
		initData();
	}

	/**
	 * Holds the activity weakly so that queued messages do not keep a finished activity alive; it
	 * shows a download-finished toast for what 20004 and a network-failure toast for 20001.
	 */
	static class Rhandler extends Handler {
		WeakReference<CommonSingle> gmaR;

		public Rhandler(CommonSingle activity) {
			gmaR = new WeakReference<CommonSingle>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped.
			if (gmaR.get() != null) {
				switch (msg.what) {
				case 20004:
					Toast.makeText(gmaR.get(), "下载完成", Toast.LENGTH_LONG).show();
					break;
				case 20001:
					Toast.makeText(gmaR.get(), "下载因网络原因失败",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (first) {
			first = false;
		} else {
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtils.show(this, "网络不可用");
			} else {
				// myId is read again because the login can change while another screen is on top,
				// for example after toLogin.
				page = 1;
				myId = SharedPreferenesManager.getCurrentLogin().getU_id();
				getData();
			}
		}
	}

	@Override
	public void doInViewComplete() {
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.show(this, "网络不可用");
		} else {
			page = 1;
			getData();
		}
	}

	private void getDataFromIntent() {
		uId = getIntent().getExtras().getString(EXTRA_U_ID);
		// Sets state on the factory, not on this activity, so it affects every later user of
		// CommonCommentFactory.
		CommonCommentFactory.setFrom(EXTRA_FROM_GROUP);
	}

	// Set when the attention box is checked from loaded data, so the resulting
	// check event does not send another add request
	boolean isAutoADD = false;

	/**
	 * Requests one page for uId as seen by myId. On success it syncs the attention checkbox from
	 * user.isguanzhu, decides whether more pages exist, and then gives the whole response to the
	 * adapter.
	 */
	private void getData() {
		String url = "http://api.travel-app.example/api/feed/listUserByUId";
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("uId", uId);
		p.put("selfid", myId);
		p.put("page", page);
		p.put("prePage", prePage);

		HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray photoArray = data.getJSONArray("list");
					JSONObject userArray = data.getJSONObject("user");
					String isguanzhu = userArray.getString("isguanzhu");
					// The checkbox becomes usable only after data has arrived.
					common_single_add_attention.setEnabled(true);
					// Only "1" changes the box; any other value leaves it as it was.
					if (isguanzhu.equals("1")) {
						// The flag is set only when setChecked(true) will really fire a change
						// event, that is when the box is still unchecked.
						if (!common_single_add_attention.isChecked()) {
							isAutoADD = true;
						}
						common_single_add_attention
								.setText(R.string.common_single_has_attention);
						common_single_add_attention.setChecked(true);
					}
					ArrayList<TravelPhotoModel> tempList = gson.fromJson(
							photoArray.toString(), photoListType);
					// With prePage 3, a page of 3 items keeps load-more on, while 2 or 0 items
					// turn it off; the footer line is hidden in every case.
					if (tempList.isEmpty()) {
						common_single_list.hideFooterLine();
						common_single_list.setPullLoadEnable(false);
					} else if (tempList.size() < prePage) {
						common_single_list.hideFooterLine();
						common_single_list.setPullLoadEnable(false);
					} else {
						common_single_list.hideFooterLine();
						common_single_list.setPullLoadEnable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs outside the try, so the adapter still gets the response when the JSON
				// parsing above threw.
				adapter.setJsonInfo(jsonObject, page + "");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(CommonSingle.this, "网络不给力");
			}

		});
	}

	private void initData() {
		// On one's own page the bottom bar is hidden and no listeners are attached, so the
		// attention and message controls never react.
		if (uId.equals(myId)) {
			common_single_bottom.setVisibility(View.GONE);
		} else {
			common_single_add_attention.setOnCheckedChangeListener(this);
			common_single_send_msg.setOnClickListener(this);
		}

		Drawable d = getResources().getDrawable(R.drawable.more);
		// setCompoundDrawables draws the drawable with the bounds it already has, so they are set
		// to its minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_next.setCompoundDrawables(null, null, d, null);

		title_framelayout.setBackgroundColor(getResources().getColor(
				R.color.common_translucence_title));
		// A clickable title consumes touches, so taps on the translucent bar do not reach the list
		// underneath.
		title_framelayout.setClickable(true);

		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		initListView();
		initPop();
		initPopOther();
		initPopFindPhoto();
		common_single_list.setAdapter(adapter);

	}

	private void initListView() {
		// self is already computed in onCreate before this runs, so the adapter gets the right
		// mode.
		adapter = new CommonSingleAdapter(this, mCache, mImageGetter,
				common_single_root, self, mHandler);
		common_single_list.setPullLoadEnable(true);
		common_single_list.setAdapter(adapter);
		common_single_list.setXListViewListener(this);
	}

	/**
	 * Stops both the header and footer animations and labels the refresh time.
	 */
	private void onLoad() {
		common_single_list.stopRefresh();
		common_single_list.stopLoadMore();
		common_single_list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After the two-second delay, page 1 is requested; onLoad runs right after the request
		// starts, not when the response arrives, because getData is asynchronous.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page grows before the request, for example from 1 to 2, and it stays at 2
				// even if that request fails.
				++page;
				getData();
				onLoad();
			}
		}, 2000);
	}

	private void findViews() {
		findCommonView();
		common_single_root = (RelativeLayout) findViewById(R.id.common_single_root);
		common_single_bottom = (LinearLayout) findViewById(R.id.common_single_bottom);
		common_single_add_attention = (CheckBox) findViewById(R.id.common_single_add_attention);
		common_single_send_msg = (TextView) findViewById(R.id.common_single_send_msg);

		common_single_list = (XListView) findViewById(R.id.common_single_list);
	}

	public void toMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// The "to" value 4 together with SINGLE_TOP and REORDER_TO_FRONT brings an existing
		// MainActivity forward instead of stacking a new one.
		intent.putExtra("to", 4);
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
			// The menus open only once the adapter reports that data has loaded.
			if (adapter.isDataOK()) {
				if (self) {
					pop.showAtLocation(common_single_root, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					popOther.showAtLocation(common_single_root, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.id.common_single_send_msg:
			// Messaging requires login; the chat screen gets the id, name and avatar that the
			// adapter loaded.
			if (!PraiseAndCommonUtil.isRegister()) {
				PraiseAndCommonUtil.toLogin(this);
			} else {
				if (adapter.isDataOK()) {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("chat_to_user_id", uId);
					intent.putExtra("chat_to_user_name",
							adapter.getUName());
					intent.putExtra("chat_to_user_avatar",
							adapter.getU_avatar_path_qn());
					intentTo(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	private void openCamera() {
		// Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra, which
		// onActivityResult reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentToResult(intent, CAMERA_RESULT);
	}

	private void getImages() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intentToResult(intent, PHOTO_RESULT);
	}

	@SuppressLint("InflateParams")
	private void initPop() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.common_single_pop, common_single_root, false);
		TextView common_single_camera = (TextView) popView
				.findViewById(R.id.common_single_camera);
		TextView common_single_images = (TextView) popView
				.findViewById(R.id.common_single_images);
		TextView common_single_canel = (TextView) popView
				.findViewById(R.id.common_single_canel);
		common_single_camera.setText("分享");
		common_single_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				toShared();
			}
		});
		common_single_images.setText("发布新动态");
		common_single_images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				popFindPhoto.showAtLocation(common_single_root, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		common_single_canel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				WindowUtil.getPhoneHeight(this) / 2);
		// Focus, outside touch and a background together let a tap outside dismiss the popup.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guider_image_reader_barrier));
	}

	@SuppressLint("InflateParams")
	private void initPopOther() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.common_single_pop, common_single_root, false);
		TextView common_single_camera = (TextView) popView
				.findViewById(R.id.common_single_camera);
		TextView common_single_images = (TextView) popView
				.findViewById(R.id.common_single_images);
		TextView common_single_canel = (TextView) popView
				.findViewById(R.id.common_single_canel);
		common_single_camera.setText("分享");
		common_single_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popOther.dismiss();
				toShared();
			}
		});
		common_single_images.setText("举报");
		common_single_images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PraiseAndCommonUtil.isRegister()) {
					PraiseAndCommonUtil.toLogin(CommonSingle.this);
				} else {
					Intent intent = new Intent(CommonSingle.this,
							ReportActivity.class);
					intent.putExtra("tId", "1");
					intent.putExtra("tuId", uId);
					intentTo(intent);
				}
			}
		});
		common_single_canel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popOther.dismiss();
			}
		});
		popOther = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				WindowUtil.getPhoneHeight(this) / 2);
		popOther.setFocusable(true);
		popOther.setOutsideTouchable(true);
		popOther.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guider_image_reader_barrier));
	}

	@SuppressLint("InflateParams")
	private void initPopFindPhoto() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.common_single_pop, common_single_root, false);
		TextView common_single_camera = (TextView) popView
				.findViewById(R.id.common_single_camera);
		TextView common_single_images = (TextView) popView
				.findViewById(R.id.common_single_images);
		TextView common_single_canel = (TextView) popView
				.findViewById(R.id.common_single_canel);
		common_single_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				popFindPhoto.dismiss();
			}
		});
		common_single_images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImages();
				popFindPhoto.dismiss();
			}
		});
		common_single_canel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popFindPhoto.dismiss();
			}
		});
		popFindPhoto = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				WindowUtil.getPhoneHeight(this) / 2);
		popFindPhoto.setFocusable(true);
		popFindPhoto.setOutsideTouchable(true);
		popFindPhoto.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guider_image_reader_barrier));
	}

	/**
	 * 分享
	 */
	private void toShared() {
		// Builds the share text from the name the adapter loaded and links to the user's page by
		// uId.
		String shareTitle = "【" + adapter.getU_name() + "】希望在无期途行遇见你";
		String shareCon = "我在最好玩的旅行约伴社区等你！";
		// Clears a static flag on PartnerMainBody before sharing.
		PartnerMainBody.waitShared = false;
		String Url = "http://wap.travel-app.example/wap/member/index?uid=" + uId;
		UMShareUtils.share(this, shareTitle, shareCon, Url,
				adapter.getHeadPortUrl(), R.drawable.ic_launcher);

	}

	/**
	 * If the flag from getData is set, it consumes the flag and sends nothing; otherwise it asks
	 * the server to make myId follow uId, and shows a toast only when code is 0.
	 */
	private void addAttention() {
		if (isAutoADD) {
			isAutoADD = false;
		} else {
			String url = "http://api.travel-app.example/api/contact/add";
			RequestParams p = BaseRequestParams.getRequestParams();
			p.put("uid1", myId);
			p.put("uid2", uId);
			HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						if (code == 0) {
							Toast.makeText(CommonSingle.this, "你已经成功添加关注",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Same flag handling as addAttention; uid1 is taken from the current login rather than from
	 * myId.
	 */
	private void removeAttention() {
		if (isAutoADD) {
			isAutoADD = false;
		} else {
			String url = "http://api.travel-app.example/api/contact/remove";
			RequestParams p = BaseRequestParams.getRequestParams();
			p.put("uid1", SharedPreferenesManager.getCurrentLogin().getU_id());
			p.put("uid2", uId);
			HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						if (code == 0) {
							Toast.makeText(CommonSingle.this, "你已经成功取消关注",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path;
		Bitmap bitmap;
		switch (requestCode) {
		case PHOTO_RESULT:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				path = getImageFile(uri);
				startPublishActivity(path);
			}
			break;
		case CAMERA_RESULT:
			if (resultCode == RESULT_OK) {
				// The camera thumbnail is written to a file so that both branches continue with a
				// path.
				bitmap = (Bitmap) data.getExtras().get("data");
				path = FileUtils.bitmap2FilePath(bitmap);
				startPublishActivity(path);
			}
			break;
		// 头像设置：101 为相册，102 为相机
		case 101:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				path = getImageFile(uri);
				updateprofile_image(path);
			}
			break;
		case 102:
			if (resultCode == RESULT_OK) {
				bitmap = (Bitmap) data.getExtras().get("data");
				path = FileUtils.bitmap2FilePath(bitmap);
				updateprofile_image(path);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on an existing non-empty file; it compresses it with 1920 by 1920 as limits,
	 * uploads it under "profile_image", and on success posts the first returned name; a failed
	 * upload does nothing.
	 */
	private void updateprofile_image(String path) {
		File file = new File(path);
		if (file.exists() && file.length() > 0) {
			QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {
				@Override
				public void onSuccess(String[] fileNames) {
					String filename = fileNames[0];
					updateprofile_image_post(filename);
				}

				@Override
				public void onFailure() {

				}
			};
			QiniuFileUpload qu = new QiniuFileUpload("profile_image",
					new File[] { ImageUtil.getCompressImage(this,
							file.getAbsolutePath(), 1920, 1920) }, uhandler);
			qu.startUpload();
		}

	}

	/**
	 * Stores the uploaded name as the user's profile image; when code is 0 it reloads page 1 so
	 * the change shows.
	 */
	private void updateprofile_image_post(String filename) {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", myId);
		params.put("u_profile_image_qn", filename);
		String url = "http://api.travel-app.example/api/user/uploadProfileImage20";
		HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						page = 1;
						getData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Hands the chosen image path to the publish screen through the "file_path" extra.
	 */
	private void startPublishActivity(String path) {
		Intent intent = new Intent(CommonSingle.this, CommonPublishPhotos.class);
		intent.putExtra("file_path", path);
		intentTo(intent);
	}

	/**
	 * Maps a gallery content URI to a file path through the DATA column; managedQuery ties the
	 * cursor to this activity's lifecycle.
	 */
	private String getImageFile(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	/**
	 * Refreshes the other-photos row of each visible item. List positions are offset by 2 from
	 * photoList, so with first 0 and five children, children 2 to 4 map to photos 0 to 2, and with
	 * first 1 the loop starts at child 1.
	 */
	private void checkVisible(final AbsListView view) {
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		// When the visible range runs past the adapter's count, the last child is left out.
		if ((count + first - 1) > adapter.getCount()) {
			count--;
		}
		View child;
		CommonSingleAdapter.ViewHolder holder;

		int index = 0;
		if (first == 0) {
			index = 2;
		} else if (first == 1) {
			index++;
		}
		for (int i = index; i < count; i++) {
			child = view.getChildAt(i);
			holder = (CommonSingleAdapter.ViewHolder) child.getTag();
			adapter.initOtherPhotos(
					holder.common_single_other_photo,
					adapter.photoList.get(first + i - 2));

		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without login, the user is sent to the login screen and no request is made.
		if (!PraiseAndCommonUtil.isRegister()) {
			PraiseAndCommonUtil.toLogin(this);
		} else {
			switch (buttonView.getId()) {
			case R.id.common_single_add_attention:
				// The label follows the new state before the request, so it changes even when the
				// request is skipped or fails.
				if (isChecked) {
					common_single_add_attention
							.setText(R.string.common_single_has_attention);
					addAttention();
				} else {
					common_single_add_attention
							.setText(R.string.common_single_add_attention);
					removeAttention();
				}
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Screen for writing a reply to a group topic, made of text with expression images plus up to ten
 * gallery photos, sent as one multipart request. init wires the views, the discard-confirmation
 * popup and the expression panel. It attaches the send action only when the launching intent has
 * "tId" and the logged-in user id is non-empty. Picked photos are decoded into bitmaps in
 * photolist, the same list the grid adapter shows, so every add or removal must be followed by
 * notifyDataSetChanged. On send, each bitmap is written to a JPEG file and attached as image[i],
 * and a response code of 0 returns RESULT_OK and closes the screen. setProgress must run before
 * addReplyContent, because onFinish dismisses the dialog it creates.
 */
package com.ixvavo.ui.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.yj.chat.UtilFuncs;
import com.yj.chat.ui.ExpressCallBack;
import com.yj.chat.ui.ExpressFragment;
import com.yj.common.BaseRequestParams;
import com.yj.common.ExpressionUtil;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateTimeUtil;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ExpressCallBack so the ExpressFragment added in init can report expression taps back
 * to onExpressClick.
 */
public class TopicReplyActivity extends BaseActivity implements ExpressCallBack {

	private Button biaoqingphoto;
	private Button uploadephoto;
	private Button addphtotosbtn;
	private View biaoqing_smiley_panel;

	private View uploadephotosview;

	private GridView gridview;
	private UploadPhotoListAdapter mAdapter;

	private TextView title;
	private TextView btn_pre;
	private TextView btn_next;
	private TextView countphotos;
	private TextView replytitle;
	private EditText tc_message;
	private View replyuserview;
	private View change_topic;

	private String tId;
	/**
	 * Read once when the activity object is constructed, so a later login change is not seen by
	 * this instance.
	 */
	private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();
	/**
	 * Created once in init and reused by every send attempt, so keys put earlier, such as
	 * replyuid, stay in it for every later request.
	 */
	private RequestParams params;
	private long lastClick;
	private int allowaddcount = 0;// 已添加的照片数量
	private String urlKey;

	private String replyName;
	private String replyUid;
	public static final String FILE_PREX = "wqtx_";
	public static final String FILE_SUBFIX_FORMAT = "yyyy-MM-dd-HHmmss";
	public static final String DEFAULT_IMAGE_STORE_DIR = FLFile.getSDPath()
			+ "/wqtx/images/";

	/**
	 * The same list instance is handed to the adapter, so the grid reflects changes here once the
	 * adapter is notified.
	 */
	public List<Bitmap> photolist = new ArrayList<Bitmap>();
	private AlertDialog ProgressDialog;
	/**
	 * Request code that onActivityResult matches to recognise the gallery picker's result.
	 */
	private static int RESULT_LOAD_IMAGE = 100;
	private PopupWindow pop;
	private Button cancleadd;
	private Button addgroupbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_reply);
		init();
	}

	public void init() {

		change_topic = findViewById(R.id.change_topic);

		// 取消回复

		View view = LayoutInflater.from(this).inflate(
				R.layout.topic_reply_cancel_pop, null);

		// Popup asking whether to discard the reply, anchored on change_topic, which is made
		// visible only while the popup is open.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		pop.setOutsideTouchable(true);

		pop.setFocusable(true);

		pop.setOutsideTouchable(true);

		// A background drawable is set so that touches outside the popup can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every dismissal, whether by cancel, confirm or an outside touch, hides the
				// anchor view again.
				change_topic.setVisibility(View.INVISIBLE);

			}
		});

		cancleadd = (Button) view.findViewById(R.id.cancleadd);

		addgroupbtn = (Button) view.findViewById(R.id.addgroupbtn);

		cancleadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		addgroupbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming the discard closes the screen without sending anything.
				pop.dismiss();
				closeActivity();
			}
		});

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setClickable(true);
		title.setText("回复话题");
		btn_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only non-blank text triggers the confirmation; a reply that has photos but no
				// text closes at once.
				if (!tc_message.getText().toString().trim().equals("")) {
					hidekeyborde();

					change_topic.setVisibility(View.VISIBLE);

					pop.showAtLocation(change_topic, Gravity.CENTER, 0, 0);
				} else {
					closeActivity();
				}
			}
		});
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setText("回复");

		countphotos = (TextView) findViewById(R.id.countphotos);

		tc_message = (EditText) findViewById(R.id.tc_message);
		gridview = (GridView) findViewById(R.id.gridview);
		mAdapter = new UploadPhotoListAdapter(this, photolist);

		gridview.setAdapter(mAdapter);

		replytitle = (TextView) findViewById(R.id.replytitle);
		replyuserview = findViewById(R.id.replyuserview);

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {

				// Tapping a photo removes it. For example, with 3 photos, tapping index 1 leaves 2
				// and the label reads "可以添加8张照片".
				photolist.remove(index);

				allowaddcount--;
				TextView allowadd = (TextView) findViewById(R.id.allowadd);
				allowadd.setText("可以添加" + (10 - allowaddcount) + "张照片");
				if (allowaddcount > 0) {
					countphotos.setText(allowaddcount + "");
				} else {
					countphotos.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		// If adding the fragment throws, the exception is ignored and the expression panel stays
		// empty.
		try {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.biaoqing_smiley_panel,
							ExpressFragment.getInstance(this)).commit();
		} catch (Exception e) {
		}

		params = BaseRequestParams.getRequestParams();
		urlKey = "http://api.app.example/api/group/addtopiccomment";

		Intent intentGet = getIntent();
		if (intentGet.hasExtra("tId")) {
			tId = intentGet.getStringExtra("tId");

			// The send listener is attached only inside this check; otherwise btn_next shows "回复"
			// but does nothing.
			if (!StringUtil.isEmpty(uId) && !"".equals(tId)) {
				if (intentGet.hasExtra("replyUid")) {

					replyName = intentGet.getStringExtra("replyName");
					// The quoted message is built as "name : message" and turned into HTML, so
					// Html.fromHtml can render its expression images through mImageGetter.
					String message = UtilFuncs.convertToHtml(replyName + " : "
							+ intentGet.getStringExtra("tMsg"));

					replytitle.setText(Html.fromHtml(message, mImageGetter,
							null));

					replyUid = intentGet.getStringExtra("replyUid");
					replyuserview.setVisibility(View.VISIBLE);
					title.setText("回复 : " + replyName);
					tc_message.setHint("回复:" + replyName);
					params.put("replyuid", replyUid + "");
				}

				btn_next.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps within 1000 ms of the last accepted tap are ignored. lastClick
						// starts at 0, so the first tap always passes, and taps on an empty
						// message also reset the timer.
						if (System.currentTimeMillis() - lastClick > 1000) {
							lastClick = System.currentTimeMillis();
							if (tc_message.getText().toString().trim()
									.equals("")) {
								Toast.makeText(getApplicationContext(),
										"回复内容不能为空", Toast.LENGTH_SHORT).show();
							} else {
								setProgress();
								// The button stays disabled until the request fails or returns a
								// non-zero code.
								btn_next.setClickable(false);
								addReplyContent();
							}
						}
					}
				});
			}
		}
		biaoqing_smiley_panel = findViewById(R.id.biaoqing_smiley_panel);

		biaoqingphoto = (Button) findViewById(R.id.biaoqingphoto);
		uploadephotosview =  findViewById(R.id.uploadephotosview);
		uploadephoto =  (Button) findViewById(R.id.uploadephoto);

		biaoqingphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two toolbar buttons swap drawables so that only one of the expression panel
				// and the photo panel is visible.
				uploadephoto.setBackgroundResource(R.drawable.uploade_photo_btn);
				biaoqingphoto
						.setBackgroundResource(R.drawable.message_smile_hover);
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

		tc_message.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				biaoqingphoto.setBackgroundResource(R.drawable.smile_msg_btn);
				uploadephoto
						.setBackgroundResource(R.drawable.uploade_photo_btn);
				biaoqing_smiley_panel.setVisibility(View.GONE);
				uploadephotosview.setVisibility(View.GONE);
				// Returning false lets the EditText still handle the touch, so it gains focus and
				// shows the keyboard.
				return false;
			}
		});

		addphtotosbtn = (Button) findViewById(R.id.addphtotosbtn);
		addphtotosbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// allowaddcount mirrors photolist.size(), so this caps the grid at 10 photos.
				if (allowaddcount >= 10) {
					Toast.makeText(getApplicationContext(), "最多添加10张照片",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(i, RESULT_LOAD_IMAGE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result from this screen's picker that carries data is handled.
		if (requestCode == RESULT_LOAD_IMAGE
				&& resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// The picked URI is resolved to a file path through the DATA column, and the file is
			// then decoded at full size.
			@SuppressWarnings("deprecation")
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			photolist.add(BitmapFactory.decodeFile(picturePath));
			seTdata();

		}

	}

	/**
	 * Recomputes both counters from photolist.size(). For example, 4 photos give a badge of "4"
	 * and the label "可以添加6张照片".
	 */
	private void seTdata() {
		int photosize = photolist.size();
		countphotos.setText(photosize + "");
		allowaddcount = photosize;

		TextView allowadd = (TextView) findViewById(R.id.allowadd);
		allowadd.setText("可以添加" + (10 - photosize) + "张照片");
		if (photosize > 0) {
			countphotos.setVisibility(View.VISIBLE);
			countphotos.setText(photosize + "");
		} else {
			countphotos.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void hidekeyborde() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tc_message.getWindowToken(), 0);
	}

	/**
	 * Puts the text fields into the shared params, rebuilds the image[i] entries from the current
	 * bitmaps, and posts to urlKey.
	 */
	private void addReplyContent() {
		params.put("uid", uId + "");
		params.put("tid", tId + "");
		params.put("tc_message", UtilFuncs.convertExpressionToLabel(tc_message));
		// Clears the image keys left by an earlier attempt. Without this, a retry after removing a
		// photo would still send the old image[2] when only two remain.
		for (int i = 0; i < 10; i++) {
			params.remove("image[" + i + "]");
		}
		if (photolist.size() > 0) {

			for (int i = 0; i < photolist.size(); i++) {
				Bitmap bitmap = photolist.get(i);
				String imagepath = saveImage(bitmap, i);
				File file = new File(imagepath);
				// saveImage returns its path even when the file could not be opened, so only
				// existing, non-empty files are attached.
				if (file.exists() && file.length() > 0) {
					try {
						params.put("image[" + i + "]", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		HttpCacheUtil.getDatafromUrl(urlKey, params,
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						btn_next.setClickable(true);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {

						super.onSuccess(statusCode, response);
						try {

							int code = response.getInt("code");
							// A code of 0 means success; any other code shows a toast and
							// re-enables sending.
							if (code == 0) {
								saveInfo();
							} else {
								Toast.makeText(getApplicationContext(),
										"网络不给力，请重新回复", Toast.LENGTH_SHORT).show();
								btn_next.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the dialog from setProgress is
						// always dismissed.
						setCloseProgress();
					}
				});
	}

	/**
	 * The file name joins the prefix, a timestamp to the second, and the index, for example
	 * "wqtx_" + timestamp + "2.jpeg" for index 2. The index keeps photos saved in the same second
	 * apart.
	 */
	public String saveImage(Bitmap bitmap, int index) {
		String imgPath = DEFAULT_IMAGE_STORE_DIR + FILE_PREX + new StringBuilder()
				.append(DateTimeUtil.getFormatString(new Date(),
						FILE_SUBFIX_FORMAT))
				.append(index).append(".jpeg").toString();

		File f = new File(imgPath);
		// Creates the image directory chain if it does not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return imgPath;
		}

		// Written as JPEG at quality 100, then flushed and closed. Each failure is only printed.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {

			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgPath;
	}

	/**
	 * The launching intent is handed back unchanged as the result, so the caller gets its own
	 * extras back along with RESULT_OK.
	 */
	private void saveInfo() {
		Intent intent = getIntent();
		setResult(Activity.RESULT_OK, intent);
		closeActivity();
	}

	@Override
	public void onExpressClick(boolean isDelete, String imageStr) {
		if (isDelete) {
			ExpressionUtil.deleteFromExpressionEt(tc_message, mImageGetter);
		} else {
			ExpressionUtil.addToExpressionEt(tc_message, mImageGetter,
					imageStr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as btn_pre: ask before discarding non-blank text,
		// otherwise close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!tc_message.getText().toString().trim().equals("")) {

				hidekeyborde();

				change_topic.setVisibility(View.VISIBLE);
				pop.showAtLocation(change_topic, Gravity.CENTER, 0, 0);
			} else {
				closeActivity();
			}

		}
		return false;
	}

	private void setProgress() {
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		// The layout is set after show(), because AlertDialog installs its own content when shown
		// and would replace a view set earlier.
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void setCloseProgress() {
		// Relies on setProgress having created the dialog earlier in the same send.
		ProgressDialog.dismiss();
	}

}

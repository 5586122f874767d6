/*
 * Lets the logged-in user view and edit their profile: avatar, nickname, gender, birthday (shown
 * as an age), signature and address. init binds the rows and builds the address popup, which
 * starts fetching the area lists, then getByCodeAndService loads the profile and fills every row
 * and the birthday wheels. Edits go into view text and into the fields birthday and filename, and
 * SaveUserInfo reads them back through getJsondata to post the update and store the returned user
 * as the current login. Both popups' wheels report to the single onChanged, so the field choose
 * must name the open popup before it is shown. A new avatar comes back through onActivityResult,
 * is saved to a file, shown rounded and uploaded, and the upload's file name becomes filename.
 */
package com.ixvavo.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.CityMode;
import com.ixvavo.model.LocalMode;
import com.ixvavo.model.UserModel;
import com.ixvavo.ui.guider.adapter.CityDateWheelAdapter;
import com.ixvavo.ui.guider.adapter.DateWheelAdapter;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuFileUpload;
import com.yj.common.QiniuUtil;
import com.yj.common.Validate;
import com.yj.handler.FirstCacheHandler;
import com.yj.listener.CameraClickListener;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateTimeUtil;
import com.yj.util.DateUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.ImageUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.widget.wheel.OnWheelChangedListener;
import com.yj.widget.wheel.OnWheelScrollListener;
import com.yj.widget.wheel.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the title buttons, gender row, avatar row and region
 * radio buttons, and the change listener for all five wheels. onClick and onChanged therefore
 * dispatch on view ids and on choose.
 */
public class SettingUserEditActivity extends BaseActivity implements
		OnWheelChangedListener, OnWheelScrollListener {
	private TextView btn_pre, title, btn_next;
	private View btnUserIcon, btnNickName, btnGender, btnAge, btnSign,
			btnAddress, change_topic;
	EditText right_txt_edit, signedittext;
	/**
	 * Order matters: the gender dialog lists these entries by index, and getJsondata sends the
	 * first as 1 and the second as 2.
	 */
	private String[] genderStrings = new String[] { "男", "女" };

	private TextView rtvNickName, rtvGender, rtvAge, rtvSign, section_address;

	private ImageView roundImg;
	/**
	 * Path of the most recently saved avatar image, set in onActivityResult just before
	 * uploadefile reads it.
	 */
	private String imagePath = "";
	private CameraClickListener cameraClickListener;

	/**
	 * Each setProgress call replaces this with a new dialog, so setCloseProgress dismisses only
	 * the latest one.
	 */
	private AlertDialog ProgressDialog;
	/**
	 * Read once, when the activity instance is created, from the stored login, and used by both
	 * the load and the save request.
	 */
	private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();
	/**
	 * image_url is the avatar URL from the last profile load, reused to restore the picture after
	 * a failed upload; filename stays null until an upload succeeds.
	 */
	private String image_url, urlKey, filename;

	Gson gson = new GsonBuilder().create();

	/**
	 * Birth date behind the wheels, 1900-01-01 until a profile birthday is parsed; showpop turns
	 * these values into wheel positions with indexOf.
	 */
	private int year = 1900, day = 1, month = 1;

	private WheelView guider_age_year, guider_age_month, guider_age_day;
	private CityDateWheelAdapter stateAdapter;
	private CityDateWheelAdapter cityAdapter;
	private DateWheelAdapter yearAdapter, monthAdapter, dayAdapter;
	private List<Integer> years, monthes, days;

	String[] cities;

	private PopupWindow pop, popcity;
	private String birthday, city, country;
	public int currentBut = 1;

	private int yearItem, monthItem, dayItem;

	private RadioButton guider_service_in, guider_service_out;
	/**
	 * Every region lookup branches on this: "1" uses cList and inCountry, any other value uses
	 * fList and outCountry.
	 */
	private String inOut = "1";// 1:国内，2：国外;
	/**
	 * Null until the area response arrives, which is why initWheel returns early.
	 */
	ArrayList<LocalMode> cList, fList;
	private WheelView guider_service_state_wv, guider_service_city_wv;
	String[] inCountry, outCountry;
	int countryIndex, cityIndex;

	/**
	 * Set to 1 by showpop and the age row, and to 2 by showpopcity and the address row. onChanged
	 * ignores wheel events while it is 0.
	 */
	private int choose = 0;// 1:popup 2：popupaddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.setting_useredit);
		init();
	}

	/**
	 * The address popup is built here at once, so its area request starts right away. The birthday
	 * popup is built only after the profile loads or on the first age click.
	 */
	private void init() {
		change_topic = findViewById(R.id.change_topic);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setting_editinfo);
		btn_next.setText(R.string.savebtn);

		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setVisibility(View.VISIBLE);

		btnUserIcon = findViewById(R.id.btnUserIcon);
		roundImg = (ImageView) btnUserIcon.findViewById(R.id.imgUser);
		btnUserIcon.setClickable(true);
		btnUserIcon.setOnClickListener(this);

		btnNickName = findViewById(R.id.btnNickName);

		((TextView) btnNickName.findViewById(R.id.left_txt_1))
				.setText(R.string.setting_nickname);

		rtvNickName = (TextView) btnNickName.findViewById(R.id.right_txt_1);
		right_txt_edit = (EditText) btnNickName
				.findViewById(R.id.right_txt_edit);

		btnNickName.setClickable(true);
		// Swaps the read-only label for the EditText, prefilled with the trimmed label text and
		// with the cursor at the end. The save reads the nickname from the EditText, not from the
		// label.
		btnNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rtvNickName.setVisibility(View.GONE);
				right_txt_edit.setText(rtvNickName.getText().toString().trim());
				right_txt_edit.setVisibility(View.VISIBLE);
				right_txt_edit.requestFocus();
				right_txt_edit.setSelection(rtvNickName.getText().toString()
						.trim().length());
				showKeywordMethod(right_txt_edit);
			}

		});

		btnGender = findViewById(R.id.btnGender);

		((TextView) btnGender.findViewById(R.id.left_txt_1))
				.setText(R.string.setting_gender);

		rtvGender = (TextView) btnGender.findViewById(R.id.right_txt_1);

		btnGender.setClickable(true);
		btnGender.setOnClickListener(this);

		btnAge = findViewById(R.id.btnAge);
		((TextView) btnAge.findViewById(R.id.left_txt_1))
				.setText(R.string.setting_age);
		rtvAge = (TextView) btnAge.findViewById(R.id.right_txt_1);
		btnAge.setClickable(true);
		btnAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideKeywordMethod();
				choose = 1;
				change_topic.setVisibility(View.VISIBLE);
				// pop is still null if the age row is clicked before the profile load succeeded,
				// for example when there was no network.
				if (pop == null) {
					showpop();
				}
				pop.showAtLocation(change_topic, Gravity.BOTTOM, 0, 0);
			}
		});

		btnSign = findViewById(R.id.btnSign);
		rtvSign = (TextView) findViewById(R.id.tvSign);
		signedittext = (EditText) findViewById(R.id.signedittext);

		btnSign.setClickable(true);
		// Same label-to-editor swap as the nickname row. The signature that is saved also comes
		// from signedittext.
		btnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rtvSign.setVisibility(View.GONE);
				signedittext.setText(rtvSign.getText().toString().trim());
				signedittext.setVisibility(View.VISIBLE);
				signedittext.requestFocus();
				signedittext.setSelection(rtvSign.getText().toString().trim()
						.length());
				showKeywordMethod(signedittext);
			}

		});

		btnAddress = findViewById(R.id.btnAddress);
		((TextView) btnAddress.findViewById(R.id.left_txt_1))
				.setText(R.string.setting_address);
		section_address = (TextView) btnAddress.findViewById(R.id.right_txt_1);
		// Built here, before the click listener is set, so popcity already exists when the address
		// row is clicked.
		showpopcity();

		btnAddress.setClickable(true);
		btnAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideKeywordMethod();
				choose = 2;
				change_topic.setVisibility(View.VISIBLE);
				// The popup's dismiss listener hides change_topic again.
				popcity.showAtLocation(change_topic, Gravity.BOTTOM, 0, 0);
			}
		});

		urlKey = "http://api.travel-app.example/api/user/view";

		getByCodeAndService();
	}

	/**
	 * Loads the profile for uId. On code 0 it fills every row and rebuilds the birthday popup. On
	 * any other code it only closes the progress dialog, and a JSONException is logged.
	 */
	private void getByCodeAndService() {
		// check Net status
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uid", uId + "");
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
				setProgress();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject userdata = jsonObject
								.getJSONObject("data");
						UserModel user = gson.fromJson(userdata.toString(),
								UserModel.class);
						int img_wh = getResources().getDimensionPixelSize(
								R.dimen.guide_img_sile);
						// An empty Qiniu path builds an image URL from u_avatar_path and the pixel
						// size. Any other value, including null (since "".equals(null) is false),
						// goes through QiniuUtil with an img_wh square.
						if ("".equals(user.getU_avatar_path_qn())) {
							image_url = "http://api.travel-app.example/image/view"
									+ "/avatar/" + user.getU_avatar_path()
									+ "/" + img_wh;

						} else {
							image_url = QiniuUtil.getImageUrl(
									user.getU_avatar_path_qn(), img_wh, img_wh);
						}
						ImageLoadUtil.loadImage(image_url, roundImg,
								R.drawable.avatar_default);
						rtvNickName.setText(user.getU_name());
						right_txt_edit.setText(user.getU_name());
						// The server sends gender as "1" or "2" and it is shown as the matching
						// label. Any other value, null included, is shown as the second label.
						if ("1".equals(user.getU_gender())) {
							user.setU_gender("男");
						} else if ("2".equals(user.getU_gender())) {
							user.setU_gender("女");
						} else {
							user.setU_gender("女");
						}
						rtvGender.setText(user.getU_gender());
						// An empty location falls back to a fixed place name, which the save then
						// sends as u_location_name.
						if (!StringUtil.isEmpty(user.getU_location_name())) {
							section_address.setText(user.getU_location_name());
						} else {
							section_address.setText("北京市");
						}
						// The editor always gets the signature, but the label keeps its layout
						// text when the signature is empty.
						signedittext.setText(user.getU_signature());

						if (!StringUtil.isEmpty(user.getU_signature())) {
							rtvSign.setText(user.getU_signature());
						}
						// Only a numeric birthday is used, and it is treated as a timestamp. The
						// converted date is expected as year/month/day separated by "/"; for
						// example "1990/05/20" gives year 1990, month 5 and day 20.
						if (!StringUtil.isEmpty(user.getU_birthday())
								&& Validate.isNumeric(user.getU_birthday())) {
							birthday = DateTimeUtil.TimeStamp2Date(user
									.getU_birthday());
							rtvAge.setText(DateUtils.getAge(birthday, "岁"));
							String[] temp = birthday.split("/");
							year = Integer.parseInt(temp[0]);
							month = Integer.parseInt(temp[1]);
							day = Integer.parseInt(temp[2]);
						}

						// Rebuilt after the date fields are set so the wheels open on the loaded
						// birthday. Each call replaces pop with a new popup.
						showpop();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, a non-zero code or a caught JSONException, so the dialog
				// from onStart is closed in every case.
				setCloseProgress();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// cameraClickListener is created only by the avatar-row click, and every branch here reads
		// its imageUri.
		switch (requestCode) {
		case 1011:
			// Only asks the listener to crop the image at imageUri to 200 by 200; nothing is
			// uploaded in this branch.
			if (resultCode == RESULT_OK) {
				Uri uri = cameraClickListener.imageUri;
				cameraClickListener.cropImageUri(uri, 200, 200);
			}
			break;
		case 1010:
			// Takes the bitmap from the "data" extra. If it is missing, the user sees a toast and
			// the progress dialog closes.
			if (resultCode == RESULT_OK && result != null) {
				setProgress();
				Bitmap bp = (Bitmap) result.getParcelableExtra("data");
				if (bp == null) {
					Toast.makeText(getApplicationContext(), "请选择照片或拍照",
							Toast.LENGTH_SHORT).show();
					setCloseProgress();
					break;
				}
				// The bitmap is saved to a file, its path is stored, a rounded preview is shown
				// and the upload starts. The progress dialog stays open until an upload handler
				// closes it.
				String path = cameraClickListener.saveImage(bp);
				setImagePath(path);
				roundImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bp,
						true));
				uploadefile();
			}

			break;
		case 1013:
			// This branch does not check resultCode; it decodes whatever imageUri points to.
			if (cameraClickListener.imageUri != null) {
				setProgress();
				Bitmap bmp = decodeUriAsBitmap(cameraClickListener.imageUri);
				if (bmp == null) {
					Toast.makeText(getApplicationContext(), "请选择照片或拍照",
							Toast.LENGTH_SHORT).show();
					setCloseProgress();
					break;
				}
				String path = cameraClickListener.saveImage(bmp);
				setImagePath(path);
				roundImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bmp,
						true));
				uploadefile();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Uploads the image at imagePath under "avatar", after ImageUtil.getCompressImage is called
	 * with limits of 600 by 600. Success stores the first returned name in filename for the next
	 * save, and failure shows a toast and reloads image_url.
	 */
	private void uploadefile() {
		QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {
			@Override
			public void onSuccess(String[] fileNames) {
				setCloseProgress();
				filename = fileNames[0];
			}

			@Override
			public void onFailure() {
				Toast.makeText(getApplicationContext(), "上传失败",
						Toast.LENGTH_SHORT).show();
				ImageLoadUtil.loadImage(image_url, roundImg,
						R.drawable.avatar_default);
				setCloseProgress();
			}
		};

		File file = new File(getImagePath());
		// If the file is missing or empty nothing is uploaded, and neither handler runs.
		if (file.exists() && file.length() > 0) {
			QiniuFileUpload qu = new QiniuFileUpload("avatar",
					new File[] { ImageUtil.getCompressImage(this,
							file.getAbsolutePath(), 600, 600) }, uhandler);
			qu.startUpload();
		}
	}

	/**
	 * 获取相册图片
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the URI cannot be opened. Otherwise it returns whatever
		// BitmapFactory.decodeStream produced, and the stream is closed in finally either way.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Builds the "data" value of the save request from view text and fields. A blank gender label
	 * sends an empty string, the two labels send 1 or 2, and any other text leaves the key out.
	 * org.json drops a key whose value is null, so without a picked birthday or a finished upload,
	 * u_birthday or u_avatar_path_qn is not sent.
	 */
	public String getJsondata() {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("u_name", right_txt_edit.getText().toString().trim());
			if (rtvGender.getText().toString().trim().equals("")) {
				object.put("u_gender", "");
			} else {
				if (rtvGender.getText().toString().trim().equals("男")) {
					object.put("u_gender", 1);
				} else if (rtvGender.getText().toString().trim().equals("女")) {
					object.put("u_gender", 2);
				}
			}
			object.put("u_birthday", birthday);
			object.put("u_avatar_path_qn", filename);
			object.put("u_signature", signedittext.getText().toString().trim());
			object.put("u_location_name", section_address.getText().toString()
					.trim());
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException. SaveUserInfo appends "" to this, so null would be
		// sent as the text "null".
		return null;
	}

	/**
	 * Limits are in bytes from getBytes with the default charset, UTF-8 on Android. A CJK
	 * character takes 3 bytes, so a 10-character nickname (30 bytes) passes and 11 (33 bytes)
	 * fail. The signature allows 21 such characters (63 bytes) but not 22 (66).
	 */
	private boolean checkinfo() {
		String username = right_txt_edit.getText().toString().trim();
		if (username.length() <= 0 || "".equals(username)) {
			Toast.makeText(getApplicationContext(), "昵称不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// 昵称字数限制
		else if (username.getBytes().length > 30) {
			Toast.makeText(getApplicationContext(), "昵称不能超过10个汉字，30个字符",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		String sign = signedittext.getText().toString().trim();
		if (sign.getBytes().length > 64) {
			Toast.makeText(getApplicationContext(), "昵称不能超过28个汉字，64个字符",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	/**
	 * Checks the network, validates, and posts uId with the JSON from getJsondata. On code 0 it
	 * stores the returned user and closes with RESULT_OK; on any other code it shows the server's
	 * message and stays open.
	 */
	private void SaveUserInfo() {

		// check Net status
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkinfo()) {
			return;
		}

		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", uId + "");
		params.put("data", getJsondata() + "");
		HttpCacheUtil.getDatafromUrl("http://api.travel-app.example"
				+ "/api/user/update20", params, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
				setProgress();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject userdata = jsonObject
								.getJSONObject("data");

						UserModel user = gson.fromJson(userdata.toString(),
								UserModel.class);
						// Compares against the stored login before saveLogin overwrites it. A
						// changed gender sets the "issexchanged" config to "1".
						if (!SharedPreferenesManager.getCurrentLogin()
								.getU_gender().equals(user.getU_gender())) {
							SharedPreferenesManager.saveConfigString(
									"issexchanged", "1");
						}
						// Copies the stored password onto the returned user so saveLogin keeps it
						// in the stored login.
						user.setU_password(SharedPreferenesManager.getCurrentLogin().getU_password());
						SharedPreferenesManager.saveLogin(user);
						Intent intent = getIntent();
						// Returns the intent that started this activity as the result, unchanged.
						setResult(RESULT_OK, intent);
						closeActivity();
					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(SettingUserEditActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setCloseProgress();
			}
		});
	}

	/**
	 * Builds the address popup a single time, with full width and wrapped height (-1, -2). It
	 * wires the radio buttons and wheels to this activity and starts the area request, and the
	 * wheels have no adapters until that response arrives.
	 */
	private void showpopcity() {
		choose = 2;
		View addressview = LayoutInflater.from(this).inflate(
				R.layout.setting_usereditaddress, null);
		popcity = new PopupWindow(addressview, -1, -2);
		popcity.setOutsideTouchable(true);
		popcity.setFocusable(true);
		popcity.setOutsideTouchable(true);
		popcity.setBackgroundDrawable(new BitmapDrawable());
		popcity.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.GONE);
			}

		});

		guider_service_state_wv = (WheelView) addressview
				.findViewById(R.id.guider_service_state_wv);
		guider_service_city_wv = (WheelView) addressview
				.findViewById(R.id.guider_service_city_wv);
		guider_service_in = (RadioButton) addressview
				.findViewById(R.id.guider_service_in);
		guider_service_out = (RadioButton) addressview
				.findViewById(R.id.guider_service_out);
		guider_service_in.setOnClickListener(this);
		guider_service_out.setOnClickListener(this);

		// Only the state wheel gets a scroll listener, because its city list is rebuilt when
		// scrolling stops.
		guider_service_state_wv.addChangingListener(this);
		guider_service_state_wv.addScrollingListener(this);
		guider_service_city_wv.addChangingListener(this);

		getAllCountry();

	}

	// 初始化省市滚轮
	public void initWheel() {
		// Radio clicks before the area data arrives do nothing. Otherwise the state wheel and city
		// list are reset to the first state of the chosen list.
		if (cList == null || fList == null) {
			return;
		}
		setState();
		setCity(0);
	}

	/**
	 * Fetches the area tree with no parameters and no progress dialog. On code 0, "locallist"
	 * fills cList and "foreignlist" fills fList; any other code shows a toast.
	 */
	private void getAllCountry() {

		HttpCacheUtil.getDatafromUrl("http://api.travel-app.example"
				+ "/api/userinfo/getStandardAreas", new FirstCacheHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 0) {
						JSONObject data = response.getJSONObject("data");
						JSONArray jsa = data.getJSONArray("locallist");
						Gson gson = new Gson();
						cList = gson.fromJson(jsa.toString(),
								new TypeToken<ArrayList<LocalMode>>() {
								}.getType());

						JSONArray jsb = data.getJSONArray("foreignlist");
						fList = gson.fromJson(jsb.toString(),
								new TypeToken<ArrayList<LocalMode>>() {
								}.getType());

						// initCountry must run first because setState, called from initNumber,
						// builds adapters from inCountry or outCountry.
						initCountry();
						initNumber();
					} else {
						ToastUtils.show(SettingUserEditActivity.this, "网络差较");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The name arrays are index-aligned with cList and fList, so one wheel position indexes both.
	 */
	private void initCountry() {
		inCountry = new String[cList.size()];
		for (int i = 0; i < cList.size(); i++) {
			inCountry[i] = cList.get(i).getAr_name();
		}
		outCountry = new String[fList.size()];
		for (int i = 0; i < fList.size(); i++) {
			outCountry[i] = fList.get(i).getAr_name();
		}
	}

	/**
	 * Returns the city names of the i-th state in the list inOut selects. i must be a valid index
	 * of that list.
	 */
	private String[] getCity(int i) {
		List<CityMode> list;
		if (inOut.equals("1")) {
			list = cList.get(i).getCities();
		} else {
			list = fList.get(i).getCities();
		}
		String[] cities = new String[list.size()];

		for (int j = 0; j < list.size(); j++) {
			cities[j] = list.get(j).getAr_name();
		}
		return cities;
	}

	/**
	 * inOut comes from initInOut, and the state wheel is filled. The search for the registered
	 * "country_name" may set countryIndex, but the assignment of 0 that follows means the wheels
	 * start on the first state and its cities, with cityIndex still at its current value.
	 */
	private void initNumber() {
		inOut = initInOut();
		setState();
		if (inOut.equals("1")) {
			for (int i = 0; i < cList.size(); i++) {
				if (cList.get(i).getAr_name()
						.equals(Register2SPUtil.readRegisterInfo(this, "country_name"))) {
					countryIndex = i;
				}
			}
		} else {
			for (int i = 0; i < fList.size(); i++) {
				if (fList.get(i).getAr_name()
						.equals(Register2SPUtil.readRegisterInfo(this, "country_name"))) {
					countryIndex = i;
				}
			}
		}
		countryIndex =0;
		guider_service_state_wv.setCurrentItem(countryIndex);
		setCity(countryIndex);
		guider_service_city_wv.setCurrentItem(cityIndex);
	}

	/**
	 * The loop stops at a matching name, but the method returns "1" in every case.
	 */
	private String initInOut() {
		String countryName = Register2SPUtil.readRegisterInfo(this,
				"country_name");
		for (LocalMode lm : cList) {
			if (lm.getAr_name().equals(countryName)) {
				break;
			}
		}
		return "1";
	}

	// 设置省列表
	public void setState() {
		guider_service_state_wv.setCurrentItem(0);
		guider_service_city_wv.setCurrentItem(0);
		if (inOut.equals("1")) {
			stateAdapter = new CityDateWheelAdapter(this, inCountry);
			guider_service_in.setChecked(true);
		} else {
			stateAdapter = new CityDateWheelAdapter(this, outCountry);
			guider_service_out.setChecked(true);
		}
		guider_service_state_wv.setViewAdapter(stateAdapter);
	}

	// 设置城市列表
	public void setCity(int i) {
		cities = getCity(i);
		cityAdapter = new CityDateWheelAdapter(this, cities);
		guider_service_city_wv.setViewAdapter(cityAdapter);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel.getId() == R.id.guider_service_state_wv) {
			int position = wheel.getCurrentItem();
			setCity(position);
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	/**
	 * Linear search by state name in the list inOut selects. The first match wins, and "" is
	 * returned when nothing matches.
	 */
	private String getAreaCode(String name) {
		if (inOut.equals("1")) {
			for (LocalMode cm : cList) {
				if (cm.getAr_name().equals(name)) {
					return cm.getAr_code() + "";
				}
			}
		} else {
			for (LocalMode cm : fList) {
				if (cm.getAr_name().equals(name)) {
					return cm.getAr_code() + "";
				}
			}
		}
		return "";
	}

	/**
	 * Finds the state Pname, then the city Sname inside it, and returns that city's code or ""
	 * when either name has no match.
	 */
	private String getSAreaCode(String Pname, String Sname) {
		if (inOut.equals("1")) {
			for (LocalMode cm : cList) {
				if (cm.getAr_name().equals(Pname)) {
					for (CityMode c : cm.getCities()) {
						if (c.getAr_name().equals(Sname)) {
							return c.getAr_code();
						}
					}
				}
			}
		} else {
			for (LocalMode cm : fList) {
				if (cm.getAr_name().equals(Pname)) {
					for (CityMode c : cm.getCities()) {
						if (c.getAr_name().equals(Sname)) {
							return c.getAr_code();
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Creates a new popup on every call. Its year wheel runs from 1900 to the current year, its
	 * month wheel from 1 to 12, and its day wheel always from 1 to 31, all cyclic. A value's
	 * position is value minus the first entry; for example year 1990 sits at index 90 and month 5
	 * at index 4.
	 */
	private void showpop() {
		choose = 1;
		View view = LayoutInflater.from(this).inflate(
				R.layout.userbirth_date_pop, null);
		pop = new PopupWindow(view, -1, -2);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.GONE);
			}

		});

		guider_age_year = (WheelView) view.findViewById(R.id.guider_age_year);
		guider_age_month = (WheelView) view.findViewById(R.id.guider_age_month);
		guider_age_day = (WheelView) view.findViewById(R.id.guider_age_day);

		guider_age_year.addChangingListener(this);
		guider_age_month.addChangingListener(this);
		guider_age_day.addChangingListener(this);

		years = new ArrayList<Integer>();
		monthes = new ArrayList<Integer>();
		days = new ArrayList<Integer>();
		for (int i = 1900; i <= DateUtils.getIntYear(System
				.currentTimeMillis()); i++) {
			years.add(i);
		}

		for (int i = 1; i < 13; i++) {
			monthes.add(i);
		}
		for (int i = 1; i < 32; i++) {
			days.add(i);
		}

		yearAdapter = new DateWheelAdapter(this, years, "年");
		monthAdapter = new DateWheelAdapter(this, monthes, "月");
		dayAdapter = new DateWheelAdapter(this, days, "日");

		guider_age_year.setViewAdapter(yearAdapter);
		guider_age_month.setViewAdapter(monthAdapter);
		guider_age_day.setViewAdapter(dayAdapter);

		guider_age_year.setVisibleItems(3);
		guider_age_month.setVisibleItems(3);
		guider_age_day.setVisibleItems(3);

		guider_age_year.addChangingListener(this);
		guider_age_year.setCyclic(true);
		guider_age_month.setCyclic(true);
		guider_age_day.setCyclic(true);

		// Only a parsed date part of 0 reaches these fallbacks, since the field defaults are 1900,
		// 1 and 1.
		if (year == 0) {
			year = 1990;
		}

		yearItem = years.indexOf(year);
		guider_age_year.setCurrentItem(yearItem);

		if (month == 0) {
			month = 1;
		}

		monthItem = monthes.indexOf(month);
		guider_age_month.setCurrentItem(monthItem);

		if (day == 0) {
			day = 1;
		}

		dayItem = days.indexOf(day);
		guider_age_day.setCurrentItem(dayItem);

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (choose == 2) {// 国
			countryIndex = guider_service_state_wv.getCurrentItem();
			cityIndex = guider_service_city_wv.getCurrentItem();
			if (inOut.equals("1")) {
				if (countryIndex >= 0 && countryIndex < inCountry.length) {
					country = cList.get(countryIndex).getAr_name();
					if (cityIndex >= 0
							&& cityIndex < cList.get(countryIndex).getCities()
									.size()) {
						city = cList.get(countryIndex).getCities()
								.get(cityIndex).getAr_name();
					}
				}
				section_address.setText(city);
			} else {
				if (countryIndex >= 0 && countryIndex < outCountry.length) {
					country = fList.get(countryIndex).getAr_name();
					if (cityIndex >= 0
							&& cityIndex < fList.get(countryIndex).getCities()
									.size()) {
						city = fList.get(countryIndex).getCities()
								.get(cityIndex).getAr_name();
					}
				}
				section_address.setText(city);
			}
		} else if (choose == 1) {// 年龄
			// With choose 1 only the changed part is updated from its list. The date is then
			// rebuilt zero-padded; for example 1990, 5 and 3 give "1990-05-03". This value is sent
			// on save and updates the age label.
			switch (wheel.getId()) {
			case R.id.guider_age_year:
				year = years.get(newValue);
				break;
			case R.id.guider_age_month:
				month = monthes.get(newValue);
				break;
			case R.id.guider_age_day:
				day = days.get(newValue);
				break;
			default:
				break;
			}

			String str_year = year + "";
			String str_month = month + "";
			String str_day = day + "";
			if (month < 10) {
				str_month = "0" + month;
			}
			if (day < 10) {
				str_day = "0" + day;
			}
			birthday = str_year + "-" + str_month + "-" + str_day;
			rtvAge.setText(DateUtils.getAge(birthday, "岁"));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre: {
			closeActivity();
			break;
		}
		case R.id.btn_next: {
			SaveUserInfo();
			break;
		}
		case R.id.guider_service_in: {
			inOut = "1";
			initWheel();
			break;
		}
		case R.id.guider_service_out: {
			inOut = "2";
			initWheel();
			break;
		}
		// The first click replaces this row's listener with a new CameraClickListener and fires it
		// at once. Later clicks go straight to that listener, so this case runs only once per
		// activity instance.
		case R.id.btnUserIcon: {
			hideKeywordMethod();
			cameraClickListener = new CameraClickListener(this, true);
			v.setOnClickListener(cameraClickListener);
			v.performClick();
			break;
		}

		case R.id.btnGender: {
			hideKeywordMethod();
			// The dialog preselects the label's binarySearch result. A negative not-found result
			// is made positive with Math.abs (for example -1 becomes 1), and a blank label keeps
			// 1.
			int selGender = 1;
			if (rtvGender.getText().toString().length() != 0) {
				selGender = Arrays.binarySearch(genderStrings, rtvGender
						.getText().toString());
				if (selGender < 0) {
					selGender = Math.abs(selGender);
				}
			}
			Log.i("selGender", selGender + "");
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(genderStrings, selGender,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the label changes here; getJsondata maps it to 1 or 2
									// at save time.
									rtvGender.setText(genderStrings[which]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 进度条
	 */
	private void setProgress() {
		// The progress layout is set on the dialog's window after show(). Touches outside don't
		// close it, but the back key still can.
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag on MineMainActivity forces a profile reload when the screen returns, and it is
		// cleared so the reload happens once.
		if (MineMainActivity.BE_UPDATE) {
			getByCodeAndService();
			MineMainActivity.BE_UPDATE = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showKeywordMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideKeywordMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is hidden unless some view has focus, because the window token comes from the
		// focused view.
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}

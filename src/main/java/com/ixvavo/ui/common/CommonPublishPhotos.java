/*
 * Lets the user publish one photo with optional text and an optional location. onCreate reads the
 * file path, compresses the image, saves it to a new file, shows a thumbnail and starts network
 * location. Location callbacks fill longitude, latitude and address, which the upload callback
 * reads later. Publishing is two steps: the saved file is uploaded with QiniuFileUpload, and only
 * when that succeeds are the returned file name, uid, message and coordinates posted to the feed
 * endpoint. Location updates stop in onStop, start again in onRestart, and the proxy is destroyed
 * in onDestroy.
 */
package com.ixvavo.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.ui.mine.MineMainActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuFileUpload;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.widget.SwitchButton;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPublishPhotos extends BaseActivity implements
		View.OnClickListener ,SwitchButton.ButtonStateChangeLister ,AMapLocationListener{
	public static final String EXTRA_FILE_PATH = "file_path";
	private static final String MESSAGE = "message";
	private static final String UID = "uId";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String IMAGE = "image[]";
	ImageView common_publish_photo_photo;
	EditText common_publish_photo_et;
	TextView common_publish_local_tv, common_publish_to_publish;
	SwitchButton common_publish_switch_button;
	String filePath;
	LinearLayout common_publish_root ;
	private LocationManagerProxy mLocationManagerProxy;
	String address;
	File file;
	Bitmap bitmap;
	/**
	 * Thumbnail width and height in pixels, converted from 120 and 100 dp.
	 */
	int needX, needY;
	String longitude;
	String latitude;
	/**
	 * Created fresh for each publish attempt and filled inside the upload callback.
	 */
	RequestParams p ;
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_publish_photos);
		findViews();
		// Order matters: initViews decodes filePath and uses needX and needY, so the intent and
		// initData must be read first.
		getDataFromIntent();
		initData();
		initViews();
		initBDLocal();
	}

	private void initData() {
		needX = UnitCaseChangeUtil.dip2px(this, 120);
		needY = UnitCaseChangeUtil.dip2px(this, 100);
	}

	private void getDataFromIntent() {
		filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
	}

	private void findViews() {
		findCommonView();
		common_publish_photo_photo = (ImageView) findViewById(R.id.common_publish_photo_photo);
		common_publish_photo_et = (EditText) findViewById(R.id.common_publish_photo_et);
		common_publish_local_tv = (TextView) findViewById(R.id.common_publish_local_tv);
		common_publish_to_publish = (TextView) findViewById(R.id.common_publish_to_publish);
		common_publish_switch_button = (SwitchButton) findViewById(R.id.common_publish_switch_button);
		common_publish_root = (LinearLayout) findViewById(R.id.common_publish_root);
	}

	private void initViews() {
		common_publish_switch_button.setBscl(this);
		title.setText(getResources().getString(
				R.string.common_publish_photo_travel));
		// The image is compressed within 1920 by 1920 and saved to a new file, and that file, not
		// the original path, is what gets uploaded.
		bitmap = ImageUtil.getCompressBitmap(this, filePath, 1920, 1920);
		file = ImageUtil.saveBitmapToFile(bitmap);
		common_publish_photo_photo.setImageBitmap(ImageUtil.fitXYBitmap(needX,
				needY, bitmap));
		btn_pre.setOnClickListener(this);
		common_publish_to_publish.setOnClickListener(this);
	}

	/**
	 * 初始化高德定位
	 */
	private void initBDLocal() {
		// 初始化定位，只采用网络定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		// 禁用GPS
		mLocationManagerProxy.setGpsEnable(false);
	}

	private void findLocal() {
		// Shows the last address, or a waiting message if no location has arrived yet.
		if (StringUtil.isNotEmpty(address)) {
			common_publish_local_tv.setText(address);
		} else {
			common_publish_local_tv.setText("正在获取地址");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		case R.id.common_publish_to_publish:
			// The button is disabled to block repeat taps, and each failure path below enables it
			// again.
			v.setEnabled(false);
			toPublishPhoto();
			break;
		}
	}

	private void toPublishPhoto() {
		p = BaseRequestParams.getRequestParams();
		// A missing or zero-length saved file stops the publish before any upload, with the button
		// re-enabled.
		if (!file.exists() || file.length()<=0) {
			ToastUtils.show(CommonPublishPhotos.this, "上传失败");
			common_publish_to_publish.setEnabled(true);
			return;
		}
		QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {

			@Override
			public void onSuccess(String[] fileNames) {
				// Only one file is uploaded, so index 0 is its remote name.
				String filename = fileNames[0];
				p.put("f_image_path_qn", filename);
				// Coordinates are sent only when the switch is at position 1 and both values have
				// arrived from a successful location fix.
				if (common_publish_switch_button.position == 1
						&& StringUtil.isNotEmpty(longitude)
						&& StringUtil.isNotEmpty(latitude)) {
					p.put(LONGITUDE, longitude);
					p.put(LATITUDE, latitude);
				}
				p.put(UID, SharedPreferenesManager.getCurrentLogin().getU_id());
				String msg = common_publish_photo_et.getText().toString();
				// The message is left out when the text equals this fixed string.
				if (!msg.equals("写点东西吧")) {
					p.put(MESSAGE,msg);
				}
				String url = "http://api.photofeed.example/api/feed/add20";
				HttpCacheUtil.getDatafromUrl(url, p, new FirstCacheHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int code = response.getInt("code");
							// Code 0 sets the MineMainActivity.BE_UPFEED flag, returns RESULT_OK
							// with the launching intent and closes; any other code shows a failure
							// toast and lets the user try again.
							if (code == 0) {
								MineMainActivity.BE_UPFEED = true;
								ToastUtils.show(CommonPublishPhotos.this,
										"上传成功");
								Intent intent = getIntent();
								setResult(RESULT_OK, intent);
								closeActivity();
							} else {
								ToastUtils.show(CommonPublishPhotos.this, "上传失败");
								common_publish_to_publish.setEnabled(true);
							}
							// The progress popup is dismissed on both result branches.
							disMissPrograssBarBarrier();
						} catch (JSONException e) {
							e.printStackTrace();
							common_publish_to_publish.setEnabled(true);
							disMissPrograssBarBarrier();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtils.show(CommonPublishPhotos.this, "上传失败");
						common_publish_to_publish.setEnabled(true);
						disMissPrograssBarBarrier();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						// Runs the base handling first, then restores the button and popup.
						super.onFailure(statusCode, headers, throwable, errorResponse);
						common_publish_to_publish.setEnabled(true);
						disMissPrograssBarBarrier();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						common_publish_to_publish.setEnabled(true);
						disMissPrograssBarBarrier();
					}
					
				});

			}

			@Override
			public void onFailure() {
				// An upload failure restores the button and popup without posting anything to the
				// feed endpoint.
				disMissPrograssBarBarrier();
				common_publish_to_publish.setEnabled(true);
				disMissPrograssBarBarrier();
			}

		};
		QiniuFileUpload qu = new QiniuFileUpload("feed_image",new File[]{file} , uhandler);
		 // The popup is shown before the upload starts, so every callback above has a popup to
		 // dismiss.
		 showPrograssBarPop(common_publish_root);
		qu.startUpload();

	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocationManagerProxy.removeUpdates(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationManagerProxy.destroy();
	}

	@Override
	public void onOpen() {
		findLocal();
	}

	@Override
	public void onClose() {
		common_publish_local_tv.setText("位置服务已经关闭");
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			longitude = String.valueOf(amapLocation.getLongitude());
			latitude = String.valueOf(amapLocation.getLatitude());
			address = amapLocation.getCountry();
			if (null != amapLocation.getProvince()) {
				address += amapLocation.getProvince() + amapLocation.getCity();
				if (common_publish_switch_button.position == 1) {
					common_publish_local_tv.setText(address);
				}
			}
		} else {
			address = "地址获取失败";
			common_publish_local_tv.setText(address);
		}

	}

}

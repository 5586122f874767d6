/*
 * Shows the current user's partner photos in an ImageFragment and uploads newly chosen images. On
 * creation it requests the first page of existing photos, caches the raw photo array under a key
 * built from the request URL and user id, and inserts each photo's view URL into the fragment's
 * path list. Picked images arrive through onNewIntent as an imgArr extra; the fragment is
 * refreshed with them and each path is uploaded in its own request. Successful uploads are counted
 * against the batch size, and a toast appears once all of them have succeeded.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.PhotoModel;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.listener.CameraClickListener;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.LogUtils;
import com.yj.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerImageAddActivity extends BaseActivity {
	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;
	CameraClickListener cameraClickListener;
	String[] imgArr;
	private ProgressBar progressBar;
	ImageFragment imageFragment;
	Gson gson = new GsonBuilder().create();
	/**
	 * Gson target type for decoding the photolist array into PhotoModel objects.
	 */
	Type collectionType = new TypeToken<List<PhotoModel>>() {
	}.getType();
	/**
	 * Request URL for the photo list, also used to build the cache key.
	 */
	String urlPhotoKey;


	/**
	 * Forwards a path to the fragment; needs init to have located imageFragment first.
	 */
	public void setImagePath(String imagePath) {
		imageFragment.setImagePath(imagePath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.partner_image_add);
		init();

	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_pre.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		title.setText(getString(R.string.partner_upload_photo));
		// The fragment is declared in the layout, so it can be found once setContentView has run.
		imageFragment = (ImageFragment) getSupportFragmentManager()
				.findFragmentById(R.id.image_fragment);
		
		urlPhotoKey = "http://api.app-service.example/api/partner/getAllPhoto";
		getAllPhoto();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// Without an imgArr extra the new intent is stored but nothing is uploaded.
		if (getIntent().hasExtra("imgArr")) {
			imgArr = getIntent().getExtras().getStringArray("imgArr");
			imageFragment.noticeDataSourceChanged(imgArr);
			// Count uploads of this batch only
			count = 0;
			for (int i = 0; i < imgArr.length; i++) {
				partnerploadPhoto(imgArr[i]);
			}
		}
	}

	/**
	 * Uploads of the current batch whose response had code 0 and a data object; compared with
	 * imgArr.length after each success callback.
	 */
	private int count = 0;

	/**
	 * Each call sends one file under image[] along with the user id; a missing file only logs its
	 * exception, and the request is still sent without it.
	 */
	private void partnerploadPhoto(String imagePath) {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		try {
			params.put("image[]", new File(imagePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String urlKey = "http://api.app-service.example/api/partner/uploadPhoto";
		 HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] headers,
					JSONObject jsonObject) {
				LogUtils.ii("partner/uploadPhoto result ", jsonObject.toString());
				try {
					int code = jsonObject.getInt("code");
					if (0 == code) {
						// Throws if the response carries no data object
						jsonObject.getJSONObject("data");
						count++;
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing throws, but the toast shows only once every file of
					// the batch has counted, e.g. 3 of 3; a non-zero code or missing data keeps
					// the count short of the batch size.
					if(count==imgArr.length){
						ToastUtils.show(PartnerImageAddActivity.this, "照片上传成功");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// An upload failure only shows the throwable's message and leaves count unchanged.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(PartnerImageAddActivity.this,
						throwable.getMessage());
			}

		});
	}
	
	/**
	 * Only page one of this size is requested here, and later pages are not fetched.
	 */
	final private int PAGESIZE=20;
	private void getAllPhoto(){
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		params.put("page", "1");
		params.put("perPage", PAGESIZE+"");
		HttpCacheUtil.getDatafromUrl(urlPhotoKey, params, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Offline, a toast is shown and the spinner hidden; online, the spinner shows
				// until a callback hides it.
				if (!IsNetAvailable()) {
					ToastUtils.show(PartnerImageAddActivity.this,
							getString(R.string.msg_network_invaliable));
					progressBar.setVisibility(View.GONE);
				}else{
					progressBar.setVisibility(View.VISIBLE);
				}
		
			}
			@Override
			public void onSuccess(int arg0, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (0 == code) {
						List<PhotoModel> list = new ArrayList<PhotoModel>();
						JSONObject obj = jsonObject.getJSONObject("data");
						JSONArray pArray = obj.getJSONArray("photolist");
						// The raw array is cached before decoding, keyed by the URL plus user id
						// passed through FLFile.changeUrlToName.
						mCache.put(FLFile
								.changeUrlToName(urlPhotoKey +SharedPreferenesManager
										.getCurrentLogin().getU_id()),pArray.toString());
						list=gson.fromJson(pArray.toString(), collectionType);
						// Inserting at size minus one keeps server order: starting from the add
						// tile alone, photos A then B give A, B, add tile.
						for (int i = 0; i < list.size(); i++) {
							// Paths go into the fragment's list before its add tile, which stays last.
							imageFragment.pathList.add(imageFragment.pathList.size() - 1, String.format("http://api.app-service.example/image/view/partner_photo/%s/400", list.get(i).getPph_path()));
						}
						// One refresh after all inserts rather than one per photo.
						imageFragment.adapter.notifyDataSetChanged();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The spinner is hidden whatever the response code or parse outcome.
					progressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtils.show(PartnerImageAddActivity.this,
						throwable.getMessage());
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Neither button has an action here beyond BaseActivity.onClick.
		case R.id.btn_pre:
			break;
		case R.id.btn_next:
			break;
		default:
			break;
		}
	}

}

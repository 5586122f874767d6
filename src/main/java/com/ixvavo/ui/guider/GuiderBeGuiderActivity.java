/*
 * Collects a guide's profile (avatar, sex, age, self-introduction, phone, service area and
 * features) and submits it either as a new guide registration or as an update. Each item is edited
 * on a child screen started for a result. onActivityResult routes the returned values into a
 * processX method, which marks one slot of finishedList, shows or hides that item's tick icon and
 * puts the values into the shared params. The same processX methods also run from initData with
 * fromUserWriter false, after Register2SPUtil reports back through the static ImgHandler, so that
 * saved values refill the form. The avatar goes from camera or gallery to the crop screen, then to
 * compression and a QiniuFileUpload, and qstate tracks the upload so checkOK can explain why the
 * avatar item is not yet done.
 */
package com.ixvavo.ui.guider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.ui.mine.MineMainActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuFileUpload;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateTimeUtil;
import com.yj.util.DateUtils;
import com.yj.util.FileUtils;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageUtil;
import com.yj.util.NetworkUtils;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.widget.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 成为向导
 */
public class GuiderBeGuiderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Empty until a registration request returns code 0; it is then set to the current login's
	 * user id and can be read from outside this class.
	 */
	public static String SUCCESS_BE_GUIDER_ID="";
	
	/**
	 * Avatar upload progress: isUpLoad while an upload runs, UpLoadDefead after an upload fails or
	 * a picked image cannot be decoded, UpLoadSuccess after the upload finishes; nomal is the
	 * initial value. checkOK reads it to choose its message.
	 */
	static enum QiniuState{nomal,isUpLoad,UpLoadDefead,UpLoadSuccess};
	QiniuState qstate = QiniuState.nomal;
	
	/**
	 * Read from the "isRegister" extra, false if the extra is absent; onClick uses it to choose
	 * between full registration and partial update.
	 */
	private Boolean isRegister;
	/**
	 * One params object collects every field for both endpoints. uId is put at start-up, and each
	 * processX call adds its own keys when its input is valid.
	 */
	private RequestParams params; // 网络请求
	
	/**
	 * Slot order: 0 avatar, 1 sex, 2 age, 3 introduction, 4 phone, 5 service area, 6 features.
	 * checkOK's messages depend on this order.
	 */
	public Boolean[] finishedList; // 完成进度列表
	/**
	 * processPhoneInfo sets this to false when the mobile or country code is empty or not numeric,
	 * and upDateInfo refuses to send while it is false. It starts as true, so an update that never
	 * touches the phone item is allowed.
	 */
	boolean hasLocal=true;//国家识别码 以防调用时候为假
	String urlFilename;
	boolean needupDate = false;
	/**
	 * Used as the parent when inflating the popups and as the anchor for the popups and the
	 * progress bar.
	 */
	private LinearLayout guider_be_guide_root; // 最根布局，主要用来popupwindow加载
	/**
	 * Request codes for intentToResult, matched in onActivityResult. They must stay distinct from
	 * one another.
	 */
	public static final int PHONE_RESULT = 4; // 电话结果标志
	public static final int ABOAT_RESULT = 3; // 关于我的结果标志
	public static final int AGE_RESULT = 2; // 年龄结果标志
	public static final int SEX_RESULT = 1; // 性别结果标志
	public static final int SERVICE_RESULT = 5; // 服务所在城市结果标志
	public static final int FEATURE_RESULT = 6; // 导游特色结果标志
	public static final int CAMERA_RESULT = 7; // 选择头像之照相结果标志
	public static final int CROP_RESULT = 8; // 再次裁剪结果标志
	public static final int PHOTO_RESULT = 0; // 选取图库结果标志

	private TextView guider_be_guider_sex; // 性别
	private TextView guider_be_guider_age; // 年龄 

	private LinearLayout guider_be_guider_table1; // 关于我的
	private LinearLayout guider_be_guider_table2; // 联系方式
	private LinearLayout guider_be_guider_table3; // 服务所在城市
	private LinearLayout guider_be_guider_table4; // 导游特色
	private CircleImageView guider_be_guider_oval_iv; // 头像
	private ImageView guider_be_guider_1_table1_iv; // 关于我的完成图标
	private ImageView guider_be_guider_1_table2_iv; // 联系方式完成图标
	private ImageView guider_be_guider_1_table3_iv; // 服务所在城市完成图标
	private ImageView guider_be_guider_1_table4_iv; // 导游特色完成图标

	/**
	 * Static so registration-info requests can report to it. Each onCreate replaces it, and it
	 * holds the activity only weakly.
	 */
	static ImgHandler imgHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_be_guider_1); // 加载布局
		// Must come before getDataFromIntent, which puts uId into the params created here.
		initBaseData(); 

		imgHandler = new ImgHandler(this); // 给静态Handler添加对象
		getDataFromIntent(); // 读取Intent传过来的数据
		// findViews must come before initViews, which attaches listeners to the views found here.
		findViews(); // 初始化View
		initViews(); // 视图相关初始化 

	}
	 
	@Override
	public void doInViewComplete() {  
		// Without a network only a toast is shown. The form then stays empty, because initData
		// runs only from ImgHandler callbacks.
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.show(this, "网络不可用");
		} else {
			Register2SPUtil.clear(this); // 请求清空配置文件
			// The request reports to imgHandler, whose handlers call initData to fill the form.
			Register2SPUtil.putRegistInfo(this, imgHandler); // 注册信息网络请求，根据结果给相应的静态Handler发送信息
		}
	}

	/**
	 * 初始化基本请求数据
	 */
	private void initBaseData() {
		params = BaseRequestParams.getRequestParams(); // 初始化优城普遍请求参数
		finishedList = new Boolean[] { false, false, false, false, false,
				false, false }; // 齐和进度初始化
	}

	/**
	 * 从Intent中获取数据
	 */
	private void getDataFromIntent() { 
		Intent intent = getIntent(); // 从Intent中获取对应参数
		isRegister = intent.getBooleanExtra("isRegister", false);
		String uId = intent.getStringExtra("uId");
		params.put("uId", uId);// 将uId放入Params中
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each saved value is passed to its processX method with fromUserWriter false, so loading
		// never writes the value back. The image path comes from getImageFile or
		// ImgHandler.doAfterBitmapPath.
		String path = Register2SPUtil.readRegisterInfo(this,
				"image_path_key");
		if (StringUtil.isNotEmpty(path)&&path!=null) {
			processImageData(path, false);
		}  
		// Default label from the current login: "1" shows 男 and anything else 女. A saved sex_key
		// then overrides it through processSexData, which alone marks slot 1 done.
		if("1".equals(SharedPreferenesManager.getCurrentLogin().getU_gender())){
			guider_be_guider_sex.setText("男");
		}else if("2".equals(SharedPreferenesManager.getCurrentLogin().getU_gender())){
			guider_be_guider_sex.setText("女");
		}else{
			guider_be_guider_sex.setText("女");
		} 
		String sex = Register2SPUtil.readRegisterInfo(this, "sex_key");
		if (StringUtil.isNotEmpty(sex)) {
			processSexData(sex, false);
		} 
			String guBirthday = Register2SPUtil.readRegisterInfo(this,
					"gubirthday_key");
				if (StringUtil.isNotEmpty(guBirthday)) {
					// The birthday is parsed and formatted again, so it is sent in the format
					// DateUtils.formartDate produces.
					guBirthday = DateUtils.formartDate(DateUtils
							.parseDate(guBirthday));
				}
				// 年龄
				int age=Register2SPUtil.readInt(this, "age_key");
				// The raw number is shown first. processAgeInfo appends 岁 only when birthday and
				// constellation are also saved. For example, with age 30 and no constellation the
				// label reads "30" and slot 2 stays false.
				guider_be_guider_age.setText(age+"");
				// 星座
				String guConstellation = Register2SPUtil.readRegisterInfo(this,
						"guconstellation_key");
				if (StringUtil.isNotEmpty(guBirthday)
						&& StringUtil.isNotEmpty(guConstellation)) {
					processAgeInfo(age+"", guBirthday,
							guConstellation);
				} 
			
		
		String guIntroduce = Register2SPUtil.readRegisterInfo(this,
				"guintroduce");
		String guIntroDesc = Register2SPUtil.readRegisterInfo(this,
				"guintrodesc");
		if (StringUtil.isNotEmpty(guIntroduce)
				&& StringUtil.isNotEmpty(guIntroDesc)) {
			processAboatData(guIntroduce, guIntroDesc, false);
		} 
		
		String guServiceInfo = Register2SPUtil.readRegisterInfo(this,
				"gu_service_info");
		if (StringUtil.isNotEmpty(guServiceInfo)) {
			processServiceInfo(guServiceInfo, false);
		}
		String guMobile = Register2SPUtil.readRegisterInfo(this,
				"phone_key");
		String localNum = Register2SPUtil.readRegisterInfo(this,
				"local_num");
		// Only the mobile is checked here. An empty localNum still reaches processPhoneInfo, which
		// then marks the item incomplete and sets hasLocal to false.
		if (StringUtil.isNotEmpty(guMobile)) { 
			processPhoneInfo(guMobile, localNum, false); 
		}
		
		
		String arPcode = Register2SPUtil.readRegisterInfo(this,
						"ar_pcode");
		String arScode = Register2SPUtil.readRegisterInfo(this,
						"ar_scode");
		// Both area codes must be present; one alone is ignored.
		if (StringUtil.isNotEmpty(arPcode)
						&& StringUtil.isNotEmpty(arScode)) { 
			processLocalInfo(arPcode, arScode, false);
		} 
		 
	}

	/**
	 * 初始化视图相关信息
	 */
	private void initViews() {
		// title, btn_next and btn_pre are bound by findCommonView in BaseActivity.
		title.setText(getResources()
				.getString(R.string.guider_be_guider_1_title)); // 标题
		btn_next.setText(getResources().getString(
				R.string.guider_be_guider_1_title_update));
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		guider_be_guider_oval_iv.setOnClickListener(this); // 更换头像
		guider_be_guider_sex.setOnClickListener(this); // 性别
		guider_be_guider_table1.setOnClickListener(this); // 关于我的
		guider_be_guider_table2.setOnClickListener(this); // 联系方式
		guider_be_guider_table3.setOnClickListener(this); // 服务所在城市
		guider_be_guider_table4.setOnClickListener(this); // 导游特色
		guider_be_guider_age.setOnClickListener(this); // 年龄

		// Both popups are built once and reused: pop confirms a successful submission,
		// popFindPhoto offers camera or gallery.
		initPopView();
		initPopFindPhoto();

	}

	TextView guider_beguide_sure;// pop
	PopupWindow pop;

	/**
	 * 初始化popView
	 */
	private void initPopView() {
		// The layout is inflated against the root, so its layout params resolve, but it is not
		// attached to the root.
		View v = LayoutInflater.from(this).inflate(
				R.layout.guider_be_guide_register_pop, guider_be_guide_root,
				false);
		pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable colorDrawable = new ColorDrawable(getResources()
				.getColor(R.color.guider_image_reader_barrier));
		guider_beguide_sure = (TextView) v
				.findViewById(R.id.guider_beguide_sure);
		guider_beguide_sure.setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) {
				// Dismissing the popup before finish keeps a showing popup window from outliving
				// the activity.
				pop.dismiss();   
				finish();
			}
		});
		// A background drawable is set so that touches outside the popup dismiss it.
		pop.setBackgroundDrawable(colorDrawable);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}

	/**
	 * 初始化绑定View
	 */
	private void findViews() {
		// Binds the shared title and buttons, which initViews needs.
		findCommonView();
		guider_be_guide_root = (LinearLayout) findViewById(R.id.guider_be_guide_root);
		guider_be_guider_oval_iv = (CircleImageView) findViewById(R.id.guider_be_guider_oval_iv);

		guider_be_guider_sex = (TextView) findViewById(R.id.guider_be_guider_sex);
		guider_be_guider_age = (TextView) findViewById(R.id.guider_be_guider_age);
		guider_be_guider_table1 = (LinearLayout) findViewById(R.id.guider_be_guider_table1);
		guider_be_guider_table2 = (LinearLayout) findViewById(R.id.guider_be_guider_table2);
		guider_be_guider_table3 = (LinearLayout) findViewById(R.id.guider_be_guider_table3);
		guider_be_guider_table4 = (LinearLayout) findViewById(R.id.guider_be_guider_table4);


		guider_be_guider_1_table1_iv = (ImageView) findViewById(R.id.guider_be_guider_1_table1_iv);
		guider_be_guider_1_table2_iv = (ImageView) findViewById(R.id.guider_be_guider_1_table2_iv);
		guider_be_guider_1_table3_iv = (ImageView) findViewById(R.id.guider_be_guider_1_table3_iv);
		guider_be_guider_1_table4_iv = (ImageView) findViewById(R.id.guider_be_guider_1_table4_iv);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上一页，即返回
		case R.id.btn_pre:
			finish();
			break;

		// 下一页成为向导
		case R.id.btn_next:
			// Registration requires all seven items. An update only needs at least one item marked
			// done.
			if (isRegister) {
				if (checkOK()) {
					updataAll();//BE_UPDATE 查看信息界面有刷新
					// Set as soon as the request is issued, whatever its outcome.
					MineMainActivity.BE_UPDATE=true;
				}

			} else {
				boolean isChange=false;
				// Items loaded by initData also count as done. For example, if only a saved phone
				// was loaded, slot 4 is true and the update is sent.
				for(int i = 0 ; i<finishedList.length;i++){
					if(finishedList[i])isChange=true;
				}
				if(isChange){
					upDateInfo();
					MineMainActivity.BE_UPDATE=true;
				}
			}
			break;

		// 跳转到选择图片页面
		case R.id.guider_be_guider_oval_iv:
			// Opens the camera/gallery chooser centred over the whole screen.
			popFindPhoto.showAtLocation(guider_be_guide_root, Gravity.CENTER,
					0, 0);
			break;

		// 跳转到性别页面
		case R.id.guider_be_guider_sex:
			toGuiderSex();
			break;

		// 跳转到年龄页面
		case R.id.guider_be_guider_age:
			toGuiderAge();
			break;

		// 跳转到关于我的页面
		case R.id.guider_be_guider_table1:
			toAboatMe();
			break;

		// 跳转到电话联系页面
		case R.id.guider_be_guider_table2:
			toPhone();
			break;

		// 跳转到服务地区页面
		case R.id.guider_be_guider_table3:
			toService();
			break;

		// 跳转到导游特色页面
		case R.id.guider_be_guider_table4:
			toFeature();
			break;

		default:
			break;
		}
	}

	/** 
	 * 保存信息
	 */
	private void upDateInfo() {
		String u = "https://api.guideapp.example/api/guide/update20";
		// Blocks the request while the phone item holds an invalid mobile or country code.
		if(!hasLocal) {
			ToastUtils.show(this, "你电话信息填写不完整，请进行填写");
		}else{
		HttpCacheUtil.getDatafromUrl(u, params, new FirstCacheHandler(){
			@Override
			public void onStart() { 
				super.onStart();
				// The progress bar is shown when the request starts and is dismissed in each
				// success and failure branch below.
				showPrograssBarPop(guider_be_guide_root);
			}
			
			@Override 
			public void onSuccess(int arg0, Header[] headers,
					JSONObject arg1) {
				try {
					int code = arg1.getInt("code");
					// Code 0 shows the confirmation popup, whose button closes the activity. Any
					// other code shows the server's message.
					if(code==0){
						pop.showAtLocation(guider_be_guide_root, Gravity.CENTER, 0, 0);
						disMissPrograssBarBarrier();
						
					}else{
						ToastUtils.show(GuiderBeGuiderActivity.this, arg1.getString("message"));
						disMissPrograssBarBarrier();
					}
				} catch (JSONException e) {
					e.printStackTrace();
 
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Timeouts get a fixed retry message; any other failure shows the throwable's own
				// message.
				if(throwable instanceof SocketTimeoutException){
					ToastUtils.show(GuiderBeGuiderActivity.this, "网络超时，请重试");
					disMissPrograssBarBarrier(); 
				}else{
					Toast.makeText(GuiderBeGuiderActivity.this,
							throwable.getMessage(), Toast.LENGTH_LONG).show();
					disMissPrograssBarBarrier();
				}
			}
		});
		}
	}

	/**
	 * 检查是否填写完整
	 * 
	 * @return
	 */
	private boolean checkOK() {
		boolean noError = true;
		String error = "";
		// Builds the names of all unfinished items in slot order. For example, if the avatar and
		// phone are missing, error becomes "相片 电话 " and the toast reads "相片 电话 项目未填写".
		for (int i = 0; i < finishedList.length; i++) {
			if (!finishedList[i]) {
				noError = false;
				switch (i) {
				case 0:
					error += "相片 ";
					break;
				case 1:
					error += "性别 ";
					break;
				case 2:
					error += "年龄 ";
					break;
				case 3:
					error += "自我介绍 ";
					break;
				case 4:
					error += "电话 ";
					break;
				case 5:
					error += "服务地区 ";
					break;
				case 6:
					error += "服务特色 ";
					break;

				default:
					break;
				}
			}
		}

		if (!noError) {
			// A running or failed upload replaces the list of missing items in the message, even
			// when other items are also missing.
			if(qstate==QiniuState.isUpLoad){
				Toast.makeText(this, "图片正在上传请稍后", Toast.LENGTH_LONG).show();
			}else if(qstate==QiniuState.UpLoadDefead){
				Toast.makeText(this, "图片上传失败 ,请重新上传", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, error + "项目未填写", Toast.LENGTH_LONG).show();
			}
		}

		return noError;
	}

	/**
	 * 提交信息
	 */
	private void updataAll() {
		// Here the progress bar is shown before the request is issued. The finally block dismisses
		// it on every success path.
		showPrograssBarPop(guider_be_guide_root);
		String url = "https://api.guideapp.example/api/guide/register20";
		HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				disMissPrograssBarBarrier();
			}

			@Override
			public void onSuccess(int arg0, Header[] headers, JSONObject arg1) {

				try {

					int code = arg1.getInt("code");
					if (code == 0) {
						// Records the current user as a newly registered guide before showing the
						// confirmation.
						SUCCESS_BE_GUIDER_ID=SharedPreferenesManager.getCurrentLogin().getU_id();
						pop.showAtLocation(guider_be_guide_root, Gravity.CENTER, 0, 0);
					} else {
						ToastUtils.show(GuiderBeGuiderActivity.this,
								arg1.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show(GuiderBeGuiderActivity.this, "提交失败");
				}finally{
					disMissPrograssBarBarrier();
				}
			}
		});
	}

	PopupWindow popFindPhoto;

	/**
	 * 初始化相册弹出
	 */
	@SuppressLint("InflateParams")
	private void initPopFindPhoto() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.common_single_pop, guider_be_guide_root, false);
		TextView common_single_camera = (TextView) popView
				.findViewById(R.id.common_single_camera);
		TextView common_single_images = (TextView) popView
				.findViewById(R.id.common_single_images);
		TextView common_single_canel = (TextView) popView
				.findViewById(R.id.common_single_canel);
		// Each choice dismisses the chooser after launching its screen.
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
				getImage(); 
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
				ViewGroup.LayoutParams.MATCH_PARENT);
		popFindPhoto.setFocusable(true);
		popFindPhoto.setOutsideTouchable(true);
		// The background drawable lets outside touches dismiss the chooser.
		popFindPhoto.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guider_image_reader_barrier));
	}

	/**
	 * 进行截图
	 * 
	 * @param filePath
	 */
	private void toCrop(String filePath) {
		File file = new File(filePath);
		// If the file is missing, nothing is launched and no error is shown.
		if (file.exists()) {

			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// Asks the system crop action for a 1:1 crop of 200x200 pixels, returned as a Bitmap
			// in the "data" extra, which the CROP_RESULT branch reads.
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			intentToResult(intent, CROP_RESULT);
		}

	}

	/**
	 * 打开照相机
	 */
	private void openCamera() {
		// With no output URI the camera returns only a thumbnail Bitmap in the "data" extra, which
		// the CAMERA_RESULT branch reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentToResult(intent, CAMERA_RESULT);
	}

	/**
	 * 选取系统图库
	 */
	private void getImage() {
		// Picks from the external image store. The returned content URI is turned into a file path
		// by getImageFile.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intentToResult(intent, PHOTO_RESULT);
	}

	/**
	 * 跳转到导游特色页面，带返回值
	 */
	private void toFeature() {
		Intent intent = new Intent(this, GuiderFeatureActitivity.class);
		intentToResult(intent, FEATURE_RESULT);
	}

	/**
	 * 跳转到服务所在地页面，带返回值
	 */
	private void toService() {
		Intent intent = new Intent(this, GuiderServiceLocalActivity.class);
		intentToResult(intent, SERVICE_RESULT);
	}

	/**
	 * 跳转到电话联系页面，带返回值
	 */
	private void toPhone() {
		Intent intent = new Intent(this, GuiderPhoneActivity.class);
		intentToResult(intent, PHONE_RESULT);
	}

	/**
	 * 跳转到关于我的页面，带返回值
	 */
	private void toAboatMe() {
		Intent intent = new Intent(this, GuiderAboatActivity.class);
		intentToResult(intent, ABOAT_RESULT);
	}

	/**
	 * 带返回值跳转到选择性别页面
	 */
	private void toGuiderSex() {
		Intent intent = new Intent(this, GuiderSexActivity.class);
		intentToResult(intent, SEX_RESULT);
	}

	/**
	 * 带返回值跳转到选择年龄页面
	 */
	private void toGuiderAge() {
		Intent intent = new Intent(this, GuiderAgeActivity.class);
		intentToResult(intent, AGE_RESULT);
	}

	/**
	 * 接收返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String sex;
		// Each branch acts only on RESULT_OK, so a cancelled child screen leaves the form and
		// finishedList unchanged.
		switch (requestCode) {
		// 处理性别选取结果
		case SEX_RESULT:
			if (resultCode == RESULT_OK) {
				sex = data.getExtras().getString("sex");
				// fromUserWriter true makes the processor persist what the user just chose.
				processSexData(sex, true);
			}
			break;

		// 处理年龄选取结果
		case AGE_RESULT:
			if (resultCode == RESULT_OK) {
				String age = data.getExtras().getString("age");
				String guBirthday = data.getExtras().getString("guBirthday");
				String guConstellation = data.getExtras().getString(
						"guConstellation");
				processAgeInfo(age,guBirthday, guConstellation);
			}
			break;
		// 处理自我介绍结果,from userwrite
		case ABOAT_RESULT:
			if (resultCode == RESULT_OK) {
				String guIntroduce = data.getExtras().getString("guIntroduce");
				String guIntroDesc = data.getExtras().getString("guIntroDesc");
				processAboatData(guIntroduce, guIntroDesc, true);
			}
			break;

		// 处理电话联系结果
		case PHONE_RESULT:
			if (resultCode == RESULT_OK) {
				String guMobile = data.getExtras().getString("guMobile");
				String localNum = data.getExtras().getString("localNum");
				processPhoneInfo(guMobile, localNum, true);
			}
			break;

		// 处理服务城市结果
		case SERVICE_RESULT:
			if (resultCode == RESULT_OK) {
				String arPcode = data.getExtras().getString(
						"arPcode");
				String arScode = data.getExtras().getString(
						"arScode");
				processLocalInfo(arPcode, arScode, true);
			}
			break;

		// 处理服务特色结果
		case FEATURE_RESULT:
			if (resultCode == RESULT_OK) {
				String guServiceInfo = data.getExtras().getString(
						"guServiceInfo");
				processServiceInfo(guServiceInfo, true);
			}
			break;

		// 图库返回结果
		case PHOTO_RESULT:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String path = getImageFile(uri);
				// A null path means the URI gave no row, and the crop step is skipped.
				if (path != null) {
					toCrop(path);
				}
			}
			break;

		// 照相返回结果
		case CAMERA_RESULT:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");
				// The thumbnail is written to a file because toCrop works from a file path.
				String path = FileUtils.bitmap2FilePath(bitmap);
				toCrop(path);
			}
			break;
		// 截取图片结果
		case CROP_RESULT:
			if (resultCode == RESULT_OK) {
				Bitmap bmap = data.getParcelableExtra("data");
				if(bmap!=null){
				String filePath = FileUtils.bitmap2FilePath(bmap);
				// Starts the avatar upload, since fromUserWrite is true.
				processImageData(filePath, true);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 服务地址处理结果
	 * 
	 * @param arPcode
	 * @param arScode
	 * @param fromUserWriter
	 */
	private void processLocalInfo(String arPcode, String arScode,
			boolean fromUserWriter) {
		// Both area codes are required. Otherwise the tick is hidden and slot 5 is cleared, but no
		// key is removed from params.
		if (StringUtil.isEmpty(arPcode) || StringUtil.isEmpty(arScode)) {
			guider_be_guider_1_table3_iv.setVisibility(View.INVISIBLE);
			finishedList[5] = false;
		} else {
			finishedList[5] = true;
			guider_be_guider_1_table3_iv.setVisibility(View.VISIBLE);
			params.put("arPcode", arPcode);
			params.put("arScode", arScode);
		}
	}

	/**
	 * 服务特色处理结果
	 * 
	 * @param guServiceInfo
	 * @param fromUserWriter
	 */
	private void processServiceInfo(String guServiceInfo,
			boolean fromUserWriter) {
		if (StringUtil.isNotEmpty(guServiceInfo)) {
			guider_be_guider_1_table4_iv.setVisibility(View.VISIBLE);
			finishedList[6] = true;
			// Only values the user just entered are written; values loaded by initData are already
			// stored.
			if (fromUserWriter) {
				Register2SPUtil.writeRegisterinfo(this, "gu_service_info",
						guServiceInfo);
			}
			params.put("gu_service_info", guServiceInfo);
		} else {
			guider_be_guider_1_table4_iv.setVisibility(View.INVISIBLE);
			finishedList[6] = false;
		}
	}

	/**
	 * 电话结果处理
	 * 
	 * @param guMobile
	 * @param fromUserWriter
	 */
	private void processPhoneInfo(String guMobile, String localNum,
			boolean fromUserWriter) {
		// All four checks must pass. For example, mobile "13800000000" with localNum "86"
		// completes the item, while an empty localNum clears slot 4 and sets hasLocal to false,
		// which blocks upDateInfo. localNum is sent as arCccode.
		if (StringUtil.isNotEmpty(guMobile)&&StringUtil.isNumeric(guMobile)&&StringUtil.isNotEmpty(localNum)&&StringUtil.isNumeric(localNum)) {
			hasLocal = true;	
			guider_be_guider_1_table2_iv.setVisibility(View.VISIBLE);
			finishedList[4] = true;
			if (fromUserWriter) {
				Register2SPUtil.writeRegisterinfo(this, "phone_key", guMobile);
				Register2SPUtil.writeRegisterinfo(this, "local_num", localNum);
			}
			params.put("guMobile", guMobile);
			params.put("arCccode", localNum);
		} else {
			guider_be_guider_1_table2_iv.setVisibility(View.INVISIBLE);
			finishedList[4] = false;
			hasLocal=false; 
		}
	}

	/**
	 * 自我介绍页面处理结果
	 * 
	 * @param guIntroduce
	 * @param guIntroDesc
	 */
	private void processAboatData(String guIntroduce, String guIntroDesc,
			boolean fromUserWriter) {
		// The introduction needs both its title and its description.
		if (StringUtil.isNotEmpty(guIntroduce)
				&& StringUtil.isNotEmpty(guIntroDesc)) {
			finishedList[3] = true;
			guider_be_guider_1_table1_iv.setVisibility(View.VISIBLE);
			params.put("guIntroduce", guIntroduce);
			params.put("guIntroDesc", guIntroDesc);
			if (fromUserWriter) {
				Register2SPUtil.writeRegisterinfo(this, "guintroduce",
						guIntroduce);
				Register2SPUtil.writeRegisterinfo(this, "guintrodesc",
						guIntroDesc);
			}
		} else {
			finishedList[3] = false;
			guider_be_guider_1_table1_iv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 年龄结果处理
	 * 
	 * @param guBirthday
	 * @param guConstellation
	 */
	private void processAgeInfo(String age,String guBirthday, String guConstellation) {
		// Nothing is written to preferences here. The constellation name is sent as the index
		// DateTimeUtil.star2index returns.
		if (StringUtil.isNotEmpty(age)
				&&StringUtil.isNotEmpty(guBirthday)
				&& StringUtil.isNotEmpty(guConstellation)) {
			finishedList[2] = true;
			params.put("guAge", age);
			params.put("guBirthday", guBirthday);
			params.put("guConstellation",
					DateTimeUtil.star2index(this, guConstellation));
			guider_be_guider_age.setText(age+"岁");
		} else {
			finishedList[2] = false;
		}
	}

	/**
	 * 性别结果处理
	 * 
	 * @param sex
	 * @param fromUserWrite
	 */
	private void processSexData(String sex, boolean fromUserWrite) {
		if (StringUtil.isNotEmpty(sex)) {
			finishedList[1] = true;
			// Only "1" shows 男. Any other non-empty value shows 女, and the raw value is sent as
			// guSex either way.
			if (sex.equals("1")) {
				guider_be_guider_sex.setText("男");
				params.put("guSex", sex);
			} else {
				guider_be_guider_sex.setText("女");
				params.put("guSex", sex);
			}
			if (fromUserWrite) {
				Register2SPUtil.writeRegisterinfo(this, "sex_key", sex); 
			}

		} else {
			finishedList[1] = false;
		}
	}

	/**
	 * 头像图片处理结果
	 * 
	 * @param path
	 */
	private void processImageData(String path, boolean fromUserWrite) {
		// 对获取的照片进行压缩
		Bitmap bitmap = ImageUtil.getCompressBitmap(this, path, 600, 600);
		if (bitmap != null) {
			finishedList[0] = true;
			// 2. 保存图片到文件
			File newFile = ImageUtil.saveBitmapToFile(bitmap);
			guider_be_guider_oval_iv.setImageBitmap(bitmap);
			if(fromUserWrite){
			// A newly chosen image leaves slot 0 false until the upload succeeds, so checkOK
			// blocks registration meanwhile. An image loaded by initData counts as done without
			// any upload.
			finishedList[0] = false;
			qstate = QiniuState.isUpLoad;
			
			QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {

				@Override
				public void onSuccess(String[] fileNames) {
					finishedList[0] = true; 
					qstate = QiniuState.UpLoadSuccess; 
					String urlFilename = fileNames[0];
					
					// The uploaded file name goes into the request and is also stored under
					// image_path_key_qn.
					params.put("gu_avatar_path_qn", urlFilename);
					Register2SPUtil.writeRegisterinfo(GuiderBeGuiderActivity.this, "image_path_key_qn", urlFilename);
					disMissPrograssBarBarrier();
				}

				@Override
				public void onFailure() {
					qstate = QiniuState.UpLoadDefead;
					finishedList[0] = false;
					disMissPrograssBarBarrier();
				}
			};
			// Uploads the one compressed file under "avatar". The progress bar stays up until
			// onSuccess or onFailure dismisses it.
			QiniuFileUpload qu = new QiniuFileUpload("avatar", new File[]{newFile},uhandler);
			showPrograssBarPop(guider_be_guide_root);
			qu.startUpload();
			}
		}else{
			// Only the state changes when decoding fails; slot 0 keeps its previous value.
			qstate = QiniuState.UpLoadDefead;
		}

	}

	/**
	 * 路径获取处理结果
	 * 
	 * @param uri
	 * @return
	 */
	private String getImageFile(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries the DATA column for the picked URI; an empty or null cursor gives a null path.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String path = cursor.getString(index);
		// Storing the path lets initData load the same avatar later.
		Register2SPUtil.writeRegisterinfo(this, "image_path_key", path);
		return path;
	}

 

	/**
	 * A static nested Handler with a weak reference, so a pending message does not keep a finished
	 * activity alive.
	 */
	public static class ImgHandler extends Handler {

		WeakReference<GuiderBeGuiderActivity> activityRef;

		public ImgHandler(GuiderBeGuiderActivity gba) {
			activityRef = new WeakReference<GuiderBeGuiderActivity>(gba);
		}

		/**
		 * 图片文件下载成功之后的回调函数
		 * 
		 * @param msg
		 */
		public void doAfterBitmapPath(Message msg) {
			// Stores the path from msg.obj under image_path_key in the "registerInfo" preferences
			// before initData runs, so that initData's image lookup can find it.
			if(activityRef.get()!=null){
				SharedPreferences sp = activityRef.get().getSharedPreferences(
						"registerInfo", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("image_path_key", (String) msg.obj);
				editor.commit();
				activityRef.get().initData();
			}
		}

		/**
		 * 头像bitmap请求成功。进行数据回调处理
		 */
		public void doAfterBitmapSuccess(Bitmap bitmap, Message msg) {
			if(activityRef.get()!=null){
				activityRef.get().initData();
			}
		}

		/**
		 * 头像bitmap请求失败回调处理
		 */
		public void doAfterbitmapDefeat() {
			// A failed avatar request still refills all the other fields.
			if(activityRef.get()!=null){
				activityRef.get().initData();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message is ignored once the activity has been collected, and any what value
			// not listed below is ignored as well.
			if(activityRef.get()!=null){
				switch (msg.what) {
					// 图片路径获取成功
					case 20004:
						doAfterBitmapPath(msg);
						break;
					// 请求头像失败
					case 20001:
						doAfterbitmapDefeat();
						break;
					// 网络问题
					case -1:
						ToastUtils.show(activityRef.get(), "网络不给力");
						break;
					default:
						break;
				}
			}
		}
	}

}

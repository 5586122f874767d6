/*
 * Sign-in screen offering email/password login plus QQ, WeChat and Weibo sign-in. userLogin posts
 * the trimmed credentials. On code 0, Gson turns the reply's data object into a UserModel, the
 * typed password is attached, and the user is saved to shared preferences. Push alias and tags are
 * then set, the core service starts, and the screen finishes with RESULT_OK. A registration
 * started from here also closes this screen when it returns. WeChat login sends an auth request,
 * and onResume picks up the code that WXEntryActivity leaves in a static field.
 */
package com.ixvavo.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.ixvavo.R;
import com.ixvavo.jpush.JpushUtil;
import com.ixvavo.model.UserModel;
import com.ixvavo.service.CoreServiceManager;
import com.ixvavo.wxapi.WXEntryActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.CommonAndroid;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.UMLoginUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText et_email;
	private EditText et_passwrod;
	private ImageView img_look_password;
	private TextView btn_login;
	private TextView tv_msg;
	private TextView btn_register;
	private TextView btn_forget_password;
	private ImageView btn_qq_login;
	private ImageView btn_weixin_login;
	private ImageView btn_weibo_login;
	private TextView regbutton;
	private LinearLayout login_login_area;
	/**
	 * Tracks whether the password is shown as plain text; the eye icon in onClick flips it.
	 */
	private Boolean isShowPwd = false;
	Gson gson = new GsonBuilder().create();
	/**
	 * Gson target type for the login reply's data object.
	 */
	Type collectionType = new TypeToken<UserModel>() {}.getType();

	/**
	 * Umeng social service whose SSO handlers receive third-party results in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	GestureDetector gd;
	IWXAPI WXapi;
	int flag;
	/**
	 * Public and static, so it outlives this instance; wxLogin sets it to 1 before sending the
	 * WeChat request.
	 */
	public static int logincode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		init();
	}
	
	private void init() {
		// The app id is registered with the WeChat API on each creation, ahead of any sendReq from
		// wxLogin.
		WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		WXapi.registerApp("YOUR_WECHAT_APP_ID");
		// The Sina handler is attached up front, so onActivityResult can find a handler for the
		// Weibo request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		et_email = (EditText) findViewById(R.id.et_email);
		et_passwrod = (EditText) findViewById(R.id.et_password);
		img_look_password = (ImageView) findViewById(R.id.img_look_password);
		img_look_password.setClickable(true);
		img_look_password.setOnClickListener(this);
		btn_login = (TextView) findViewById(R.id.btn_login);
		btn_login.setClickable(true);
		btn_login.setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_forget_password = (TextView) findViewById(R.id.btn_forget_pwd);
		btn_qq_login = (ImageView) findViewById(R.id.btn_qq_login);
		btn_weixin_login = (ImageView) findViewById(R.id.btn_weixin_login);
		btn_weibo_login = (ImageView) findViewById(R.id.btn_weibo_login);
		login_login_area = (LinearLayout) findViewById(R.id.login_login_area);
		btn_register.setClickable(true);
		btn_register.setOnClickListener(this);
		btn_forget_password.setClickable(true);
		btn_forget_password.setOnClickListener(this);
		btn_qq_login.setClickable(true);
		btn_qq_login.setOnClickListener(this);
		btn_weixin_login.setClickable(true);
		btn_weixin_login.setOnClickListener(this);
		btn_weibo_login.setClickable(true);
		btn_weibo_login.setOnClickListener(this);
		regbutton = (TextView) findViewById(R.id.regbutton);
		regbutton.setClickable(true);
		regbutton.setOnClickListener(this);
		// Enter in the password field triggers the same login as the button but does not hide the
		// keyboard first.
		et_passwrod.setOnKeyListener(onKey);
	}
	
	View.OnKeyListener onKey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// log in once per Enter press, not again on key release
			if(keyCode==KeyEvent.KEYCODE_ENTER && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)){
				userLogin();
			}
			// Returning false leaves the key event unconsumed, so the field's normal key handling
			// still runs.
			return false;
		}
	};

	private void userLogin() {
		// Any earlier error is cleared first, so the message area is hidden until this attempt's
		// reply arrives.
		tv_msg.setVisibility(View.GONE);
		tv_msg.setText("");
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("email", et_email.getText().toString().trim());
		params.put("password", et_passwrod.getText().toString().trim());

		String urlKey = "https://api.travelapp.example/api/user/login";
		HttpCacheUtil.getDatafromUrl(urlKey, params,new FirstCacheHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {

						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								java.util.List<UserModel> list = new ArrayList<UserModel>();
								JSONObject json_data = jsonObject.getJSONObject("data");
								UserModel user = gson.fromJson(json_data.toString(), collectionType);
								// The stored password is read from the field when the reply
								// arrives, not when the request was sent.
								user.setU_password(et_passwrod.getText().toString().trim());
								SharedPreferenesManager.clearEverydayConfig();
								// Order matters: getCurrentLogin two lines below reads back the
								// user saved here to get the push alias id.
								SharedPreferenesManager.saveLogin(user);
								LoginActivity.this.setResult(RESULT_OK);
								JpushUtil.setJpushAlias(SharedPreferenesManager.getCurrentLogin().getU_id());
								JpushUtil.setJpushTags("");
								CoreServiceManager.getInstance().startCoreService();
								finish();
							} else {
								// Non-zero codes show the server message in the inline text view
								// rather than a toast.
								tv_msg.setVisibility(View.VISIBLE);
								tv_msg.setText(jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up by request code and given the result before the local
		// switch, so third-party sign-in replies are handled whatever their code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);	    
		if(ssoHandler != null){
	        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
		switch (requestCode) {
		// resultCode is not inspected: whatever the registration screen returns, this screen
		// reports RESULT_OK and closes.
		case INTREGISTER:
			this.setResult(RESULT_OK);
			this.finish();
			break;

		default:
			break;
		}		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_look_password:
			isShowPwd = !isShowPwd;
			// False means hidden, so the password variation masks characters; true switches to
			// plain class text.
			if (!isShowPwd) {
				img_look_password.setImageDrawable(getResources().getDrawable(R.drawable.login_unlook));
				et_passwrod.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
			} else {
				img_look_password.setImageDrawable(getResources().getDrawable(R.drawable.login_look));
				et_passwrod.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			break;
		case R.id.btn_login:
			CommonAndroid.hideKeywordMethod(this);
			userLogin();
			break;
		case R.id.btn_register:
		case R.id.regbutton:
			toRegister();
			break;
		case R.id.btn_qq_login:
			UMLoginUtils.qqLogin(this);
			break;
		case R.id.btn_weixin_login:
		 	wxLogin();
			break;
		case R.id.btn_weibo_login:
			UMLoginUtils.weiboLogin(this);
			break;
		case R.id.btn_forget_pwd:
			Intent ForgetPassword = new Intent();
			ForgetPassword.setClass(this, ForgetPasswordActivity.class);
			intentTo(ForgetPassword);
			break;
		default:
			break;
		}
	}

	/**
	 * Request code for RegisterActivity, matched in onActivityResult.
	 */
	private final int INTREGISTER = 10031;

	private void toRegister() {
		Intent Register = new Intent();
		Register.setClass(this, RegisterActivity.class);
		intentToResult(Register, INTREGISTER);
	}

	private void wxLogin() {
		logincode = 1;
		SendAuth.Req req = new SendAuth.Req();
		// The auth request asks for the userinfo scope; the reply's code is later read in onResume
		// through WXEntryActivity.code.
		req.scope = "snsapi_userinfo";
		req.state = "wxdemo";
		WXapi.sendReq(req);
	}

	@Override
	public void onResume() {
		super.onResume();
		String code = WXEntryActivity.code;
		// A non-null static code from a WeChat reply starts the token exchange on resume. This
		// method does not clear it, so it is checked again on every resume.
		if (code!=null) {
			UMLoginUtils.wxgetshouquan(this);
		}
	}

	private void setProgress() {
		// Same modal progress dialog as elsewhere: the layout is applied after show, and outside
		// touches cannot dismiss it.
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}

	private AlertDialog ProgressDialog;

}

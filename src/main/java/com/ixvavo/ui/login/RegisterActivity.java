/*
 * Registration screen that collects a nickname, an email and a password and checks them locally.
 * It then posts them to the register endpoint, and when the result code is zero it stores the
 * returned user as the current login and closes with RESULT_OK. A register-button tap and an
 * Enter-key release in the nickname field both run the same sequence: the terms check, then
 * checkuser, then userRegister. The register button's clickable flag is also used as a guard
 * against starting a second request while one is pending. agrer holds the terms checkbox state,
 * which the terms screen can set when it returns.
 */
package com.ixvavo.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.ixvavo.R;
import com.ixvavo.jpush.JpushUtil;
import com.ixvavo.model.UserModel;
import com.ixvavo.service.CoreServiceManager;
import com.yj.chat.GlobalData;
import com.yj.common.BaseRequestParams;
import com.yj.common.CommonAndroid;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private TextView loginbutton;
	private EditText et_usename, et_passwrod, et_email;
	private ImageView img_look_password, img_avatar, img_check;
	/**
	 * Terms-agreement state: 1 means agreed, with the checkbox shown as chosen, and 2 means not
	 * agreed. Registration is refused unless the value is 1, and it starts as 1.
	 */
	private int agrer = 1;
	LinearLayout login_register_area;
	/**
	 * Tracks whether the password is shown as plain text; the eye icon toggles it.
	 */
	private Boolean isShowPwd = false;
	private TextView btn_register, tv_agree_des;
	/**
	 * Request code for the terms screen; onActivityResult matches on it.
	 */
	private static final int XIEYI = 994;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		init();
	}

	private void init() {
		img_check = (ImageView) findViewById(R.id.img_check);
		img_check.setClickable(true);
		img_check.setOnClickListener(this);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_avatar.setClickable(true);
		img_avatar.setOnClickListener(this);
		et_usename = (EditText) findViewById(R.id.et_username);
		et_email = (EditText) findViewById(R.id.et_email);
		et_passwrod = (EditText) findViewById(R.id.et_password);
		login_register_area = (LinearLayout) findViewById(R.id.login_register_area);
		// Starts the password masked, which matches isShowPwd being false.
		et_passwrod.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		img_look_password = (ImageView) findViewById(R.id.img_look_password);
		img_look_password.setClickable(true);
		img_look_password.setOnClickListener(this);
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_register.setClickable(true);
		btn_register.setOnClickListener(this);
		loginbutton = (TextView) findViewById(R.id.loginbutton);
		loginbutton.setClickable(true);
		loginbutton.setOnClickListener(this);
		tv_agree_des = (TextView) findViewById(R.id.tv_agree_des);
		tv_agree_des.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_agree_des.setClickable(true);
		tv_agree_des.setOnClickListener(this);
		// Lets the Enter key in the nickname field submit the form through onKey.
		et_usename.setOnKeyListener(onKey);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any return from the terms screen, whatever its result code, marks the terms as agreed
		// and re-checks the box.
		case XIEYI:// 查看服务条款返回
			agrer = 1;
			img_check.setImageResource(R.drawable.choose_hover);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.img_look_password:
			isShowPwd = !isShowPwd;
			if (!isShowPwd) {
				img_look_password.setImageDrawable(getResources().getDrawable(
						R.drawable.login_unlook));
				et_passwrod.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				img_look_password.setImageDrawable(getResources().getDrawable(
						R.drawable.login_look));
				// The plain text class leaves out the password variation, so the characters become
				// visible.
				et_passwrod.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			break;
		case R.id.btn_register:
			if (agrer != 1) {
				Toast.makeText(getApplicationContext(), "请阅读服务条款", 0).show();
				return;
			}

			// Clicks are disabled before validating so a repeated tap cannot start a second
			// request. They are re-enabled here if validation fails, or in onSuccess once the
			// server answers.
			btn_register.setClickable(false);
			CommonAndroid.hideKeywordMethod(this);
			if (checkuser()) {
				userRegister();
			} else {
				btn_register.setClickable(true);
			}
			break;
		case R.id.loginbutton:
			toLogin();
			break;

		// Toggles agrer between 1 and 2 and swaps the checkbox image to match.
		case R.id.img_check:
			if (agrer == 1) {
				agrer = 2;
				img_check.setImageResource(R.drawable.choose);
			} else {
				agrer = 1;
				img_check.setImageResource(R.drawable.choose_hover);
			}
			break;
		case R.id.tv_agree_des:
			Intent XieYi = new Intent();
			XieYi.setClass(RegisterActivity.this, XieYiActivity.class);
			XieYi.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			XieYi.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Started for a result so that onActivityResult can update the checkbox when the terms
			// screen closes.
			intentToResult(XieYi, XIEYI);
			break;

		}
	}

	/*******************************************************************************
	 * 功能描述 检验昵称、邮箱和密码格式的正确性
	 ******************************************************************************/

	private boolean checkuser() {
		// Checks run in the order nickname, email, password. The first failure shows its toast and
		// returns false, so only one message appears per attempt.
		String username = et_usename.getText().toString().trim();
		if (username.equals("")) {
			Toast.makeText(getApplicationContext(), "昵称不能为空", 0).show();
			return false;
		}
		// The limit counts encoded bytes, not characters. With Android's default UTF-8, each
		// Chinese character takes 3 bytes, so 10 Chinese characters (30 bytes) pass and 11 (33
		// bytes) fail, while plain ASCII allows 30 characters.
		if (username.getBytes().length > 30) {
			Toast.makeText(getApplicationContext(), "昵称不能超过10汉字，30个字符", 0).show();
			return false;
		}

		String email = et_email.getText().toString().trim();
		if (email.equals("")) {
			Toast.makeText(getApplicationContext(), "邮箱不能为空", 0).show();
			return false;
		}
		if (!CommonAndroid.isEmail(email)) {
			Toast.makeText(getApplicationContext(), "邮件格式不正确", 0).show();
			return false;
		}
		// Format is checked before length, so an overlong malformed address reports the format
		// error first.
		if (email.length() > 50) {
			Toast.makeText(getApplicationContext(), "邮箱不能超过50个字符", 0).show();
			return false;
		}

		String passwrods = et_passwrod.getText().toString().trim();
		if (passwrods.equals("")) {
			Toast.makeText(getApplicationContext(), "密码不能为空", 0).show();
			return false;
		}

		// Lengths 6 through 16 inclusive pass: a 6-character password is accepted and a
		// 17-character one is rejected.
		if (passwrods.length() < 6 || passwrods.length() > 16) {
			Toast.makeText(getApplicationContext(), "密码必须大于6位小于16位", 0)
					.show();
			return false;
		}

		return true;
	}

	/**
	 * Shared parser and target type that turn the response's data object into a UserModel.
	 */
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<UserModel>() {
	}.getType();

	/*******************************************************************************
	 * 功能描述 用户注册请求
	 ******************************************************************************/
	private void userRegister() {
		// Each value is trimmed the same way checkuser trimmed it, so the text that was validated
		// is the text that is sent. Gender is always sent as "1".
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("name", et_usename.getText().toString().trim());
		params.put("email", et_email.getText().toString().trim());
		params.put("password", et_passwrod.getText().toString().trim());
		params.put("gender", "1");
		String urlKey = "https://api.app.example/api/user/register20";
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart(); 
			} 

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					// Re-enabled as soon as a response arrives, so a rejected registration can be
					// tried again.
					btn_register.setClickable(true);
					// A code of 0 means success. Any other code shows the server's message and
					// leaves the screen open for edits.
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject json_data = jsonObject.getJSONObject("data");
						UserModel user = gson.fromJson(json_data.toString(),
								collectionType);
						// The typed, trimmed password is set on the parsed model before the model
						// is saved as the login.
						user.setU_password(et_passwrod.getText().toString()
								.trim());
						// 新的用户登录前清除配置
						SharedPreferenesManager.clearEverydayConfig();
						// 记登录账号信息
						SharedPreferenesManager.saveLogin(user);
						// 向友盟发送注册消息
						onRegisteSuccess("1".equals(user.getIsRegiste()));
						// Reports success to the activity that started this screen, then closes
						// it.
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtils.show(RegisterActivity.this,
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Must run after saveLogin, because the push alias is read from the current login that
	 * saveLogin stored. The signup analytics event, tagged with the install channel, is sent only
	 * when the server marks the account as newly registered. The alias, empty tags and core
	 * service start happen in either case.
	 */
	private void onRegisteSuccess(boolean isNewRegist) {
		// 向友盟发送注册消息
		if (isNewRegist) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("channel",
					AnalyticsConfig.getChannel(GlobalData.sContext));
			MobclickAgent.onEvent(GlobalData.sContext, "signup", map);
		}
		// 登录成功，设置极光账号别名
		JpushUtil
				.setJpushAlias(SharedPreferenesManager.getCurrentLogin().getU_id());
		JpushUtil.setJpushTags("");
		CoreServiceManager.getInstance().startCoreService();
	}

	OnKeyListener onKey = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Only the key release triggers registration, so one press sends at most once. A
				// non-clickable button means validation or a request is already under way, so the
				// key is ignored.
				if (event.getAction() != KeyEvent.ACTION_UP
						|| !btn_register.isClickable()) {
					break;
				}
				if (agrer != 1) {
					Toast.makeText(getApplicationContext(), "请阅读服务条款", 0).show();
					btn_register.setClickable(true);
				} else {
					btn_register.setClickable(false); 
					if (checkuser()) {
						userRegister();
					} else {
						btn_register.setClickable(true);
					}
				}
				break;

			}
			// Returning false lets the field still handle the key in its normal way.
			return false;
		}
	};

	private void toLogin() {
		Intent Login = new Intent();
		Login.setClass(this, LoginActivity.class);
		closeTo(Login);
	}
}

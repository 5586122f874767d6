/*
 * Screen that asks the server to send a password-reset email. A submit click runs Validate first,
 * and only if it passes does onClick show a modal progress dialog and call forgetPassword. Its
 * async success handler shows the server result, closes the dialog, and on code 0 also hides the
 * keyboard and closes the screen. The back button just closes the screen.
 */
package com.ixvavo.ui.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.yj.common.BaseRequestParams;
import com.yj.common.CommonAndroid;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	private TextView btn_submit;
	private EditText et_email;
	private TextView btn_pre;
	private TextView title,btn_next;
	/**
	 * Created by setProgress and dismissed by setCloseProgress; it stays null until the first
	 * submit that passes validation.
	 */
	private AlertDialog ProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("找回密码");
		btn_next = (TextView) findViewById(R.id.btn_next);
		// btn_next has no role on this screen, so it is removed from the layout.
		btn_next.setVisibility(View.GONE);
		et_email = (EditText) findViewById(R.id.et_email);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);	
	}
	
	/**
	 * Sends the trimmed email with the base request parameters. Code 0 means the mail was sent;
	 * any other code shows the server's message and keeps the screen open for another try.
	 */
	private void forgetPassword() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("email", et_email.getText().toString().trim());

		String urlNotificationKey = "http://api.travelapp.example/api/user/resetPassword";
		HttpCacheUtil.getDatafromUrl(urlNotificationKey, params,
				new FirstCacheHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								ToastUtils.show(ForgetPasswordActivity.this, "邮件发送成功");
								CommonAndroid.hideKeywordMethod(ForgetPasswordActivity.this);
								closeActivity();
							} else {
								ToastUtils.show(ForgetPasswordActivity.this, jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after both branches and after a JSONException, so any success
						// response closes the dialog that onClick opened.
						setCloseProgress();
					}
				});
	}

	/**
	 * Emptiness is checked before format, so only one toast appears: a blank field shows the empty
	 * message and never reaches isEmail.
	 */
	private Boolean Validate() {
		Boolean b = true;
		if (StringUtil.isEmpty(et_email.getText().toString().trim())) {
			ToastUtils.show(this, "邮件不能为空");
			b = false;
		} else if (!CommonAndroid.isEmail(et_email.getText().toString().trim())) {
			ToastUtils.show(this, "邮件格式不正确");
			b = false;
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		 case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_submit:
			if (Validate()) {
				setProgress();
				forgetPassword();
			}
			break;
		default:
			break;
		}

	}

	private void setProgress() {
		// The dialog's window content can only be set once show has created the window, so the
		// progress layout is applied after show.
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}

}

/*
 * Edits the nickname: the field starts with the "inputVal" extra, and save returns the trimmed
 * text as the "setText" extra with RESULT_OK, but only after checkName passes. Back closes without
 * a result. changeArrayDateToJson turns the same trimmed text into a JSON string with the single
 * key "u_name".
 */
package com.ixvavo.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.R;
import com.yj.main.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingUserEditNameActivity extends BaseActivity {
	private TextView btn_pre, btn_next;
	private EditText txtInput;
	private String inputVal;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		super.onCreate(savedInstanceState);
		// 设置成无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting_usereditname);

		// 初始化控件
		init();

	}

	private void init() {
		// 当前修改的输入框数值
		Intent intentGet = getIntent();
		if (intentGet.hasExtra("inputVal"))
			inputVal = intentGet.getStringExtra("inputVal");

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setting_nickname);
		btn_pre.setOnClickListener(this);
		btn_next.setVisibility(View.VISIBLE);// 设置的显示的按钮
		btn_next.setText(R.string.savebtn);
		btn_next.setOnClickListener(this);
		txtInput = (EditText) findViewById(R.id.nameedittext);
		txtInput.setText(inputVal);
	}

	/**
	 * Trims first, so "   " counts as empty. It returns true only for 1 to 24 chars; 25 chars
	 * shows the length toast and returns false.
	 */
	private boolean checkName() {
		boolean falg = false;
		String Uname = txtInput.getText().toString().trim();
		if (Uname.equals(""))
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		else if (Uname.length() > 24)
			Toast.makeText(this, "昵称不能超过24个字符", Toast.LENGTH_SHORT).show();
		else {
			falg = true;
		}
		return falg;
	}

	/**
	 * Gives the text of an object like {"u_name":"abc"}; jsonStr stays null only if put throws.
	 */
	public String changeArrayDateToJson() {
		JSONObject jobj = null;
		String jsonStr = null;
		try {
			jobj = new JSONObject();
			jobj.put("u_name", txtInput.getText().toString().trim());
			jsonStr = jobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * 保存该对话框的信息
	 */
	private void saveInfo() {
		// Reached only after checkName returned true, so the value is non-empty and at most 24
		// chars.
		Intent intent = getIntent();
		// The returned text is the trimmed field value, the same value that checkName validated.
		intent.putExtra("setText", txtInput.getText().toString().trim());
		setResult(RESULT_OK, intent);
		closeActivity();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre: // 返回
			closeActivity();
			break;
		case R.id.btn_next: // 确定
			if (checkName())
				saveInfo();
			break;
		default:
			break;
		}

	}
}

/*
 * Edits a personal signature: the field starts with the "inputVal" extra, back closes without a
 * result, and save trims the text. Text over 40 characters gets a toast and the screen stays open;
 * otherwise the text goes back as the "setText" extra with RESULT_OK.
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

/**
 * 个性签名
 */
public class SettingUserEditMysignActivity extends BaseActivity {
	private TextView btn_pre, btn_next;
	private EditText txtInput;
	private String inputVal;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs window features requested before setContentView adds content, so this
		// order must stay.
		super.onCreate(savedInstanceState);
		// 设置成无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting_usereditmysign);
		// 初始化控件
		init();

	}

	public void init() {
		// 当前修改的输入框数值
		Intent intentGet = getIntent();
		// With no extra, inputVal stays null and the field starts empty.
		if (intentGet.hasExtra("inputVal"))
			inputVal = intentGet.getStringExtra("inputVal");

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setting_sign);
		btn_next.setText(R.string.savebtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setVisibility(View.VISIBLE);

		txtInput = (EditText) findViewById(R.id.signedittext);
		txtInput.setText(inputVal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre: // 返回
			closeActivity();
			break;
		case R.id.btn_next: // 确定
			Intent intent = getIntent();
			String valString = txtInput.getText().toString().trim();
			// length counts UTF-16 chars after trimming, so 41 chars stays on screen while exactly
			// 40 is saved.
			if (valString.length() > 40) {
				Toast.makeText(this, "签名不能超过40个字符", Toast.LENGTH_SHORT)
						.show();
			} else {
				intent.putExtra("setText", valString);
				setResult(RESULT_OK, intent);
				closeActivity();
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Screen for editing a guide's short and detailed introduction. It prefills both fields from
 * stored registration data. On save it checks that neither field is empty, adds them to the
 * launching Intent as guIntroduce and guIntroDesc, and returns that Intent with RESULT_OK. The
 * back button closes the screen without a result.
 */
package com.ixvavo.ui.guider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvavo.R;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

public class GuiderAboatActivity extends BaseActivity implements View.OnClickListener {

	private EditText guider_aboat_one_word_tv;
	private EditText guider_aboat_in_detail_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_aboat);
		findViews();
		init();
	}
	private void init() {
		String oneWord = Register2SPUtil.readRegisterInfo(this, "guintroduce");
		String details = Register2SPUtil.readRegisterInfo(this, "guintrodesc");
		guider_aboat_one_word_tv.setText(oneWord);
		guider_aboat_in_detail_tv.setText(details);
	}
	/**
	 * findCommonView runs before title, btn_pre and btn_next are used.
	 */
	private void findViews() {
		findCommonView();
		guider_aboat_one_word_tv = (EditText) findViewById(R.id.guider_aboat_one_word_tv);
		guider_aboat_in_detail_tv = (EditText) findViewById(R.id.guider_aboat_in_detail_tv);
		title.setText(getResources().getString(R.string.guider_aboat_title));
		btn_next.setText(getResources().getString(R.string.guider_sex_save));
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_next:
			// Reuses the Intent this screen was started with, so the result carries its original
			// extras along with the two new ones.
			Intent intent = getIntent();
			
			String oneWord = guider_aboat_one_word_tv.getText().toString();
			String detail = guider_aboat_in_detail_tv.getText().toString();
			// Both texts must be non-empty; otherwise a toast is shown and the screen stays open
			// with no result set.
			if(StringUtil.isEmpty(oneWord)||StringUtil.isEmpty(detail)){
				ToastUtils.show(GuiderAboatActivity.this, "信息不完整");
				return;
			}
			intent.putExtra("guIntroduce", oneWord);
			intent.putExtra("guIntroDesc", detail);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

}

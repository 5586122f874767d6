/*
 * Lets the user pick a sex with a radio group and returns it to the caller as the sex extra. The
 * group's listener maps the checked button to "1" or "2". The saved sex_key value preselects a
 * button, and that selection runs the same listener, so sex starts out holding the saved choice.
 */
package com.ixvavo.ui.guider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ixvavo.R;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

public class GuiderSexActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup guider_sex_radiogroup;
	private String sex = "feman";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_sex);
		findViews();
		initViews();
	}

	private void initViews() {

		title.setText(getResources().getString(R.string.guider_be_guider_1_sex));
		btn_next.setText(getResources().getString(R.string.guider_sex_save));

		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		// The listener is attached before the preselection below so that the check() call also
		// updates sex.
		guider_sex_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						switch (checkedId) {
						case R.id.guider_sex_man:
							sex = "1";
							break;
						case R.id.guider_sex_feman:
							sex = "2";
							break;
						}
					}
				});
		
		String reSex = Register2SPUtil.readRegisterInfo(this, "sex_key");
		// Any saved value other than "1", including an empty one, preselects the second button.
		if(reSex.equals("1")){
			guider_sex_radiogroup.check(R.id.guider_sex_man);
		}else{
			guider_sex_radiogroup.check(R.id.guider_sex_feman);
		}
		

	}

	private void findViews() {
		findCommonView();
		guider_sex_radiogroup = (RadioGroup) findViewById(R.id.guider_sex_radiogroup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_next:
			if (StringUtil.isEmpty(sex)) {
				ToastUtils.show(this, "信息填写不完善");
				return;
			}

			// The result is the launching intent with the sex extra added.
			Intent intent = this.getIntent();
			intent.putExtra("sex", sex);
			this.setResult(RESULT_OK, intent);
			this.finish();

			break;
		}
	}
}

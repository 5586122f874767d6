/*
 * Lets the user choose a phone area code from a drop-down list, enter a number, and send both back
 * to the calling activity as result extras. onCreate binds the views first. preparePop then loads
 * the map from area code to label through CountryDAO and builds the popup. initNumber uses that
 * map to show the label for the saved code. Picking a list row updates localNum and the label,
 * isPop records whether the popup is open, and the dismiss listener clears isPop however the popup
 * closes.
 */
package com.ixvavo.ui.guider;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.db.dao.CountryDAO;
import com.ixvavo.ui.guider.adapter.PopPhoneLocalAdapter;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.util.Map;

public class GuiderPhoneActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout guider_phone_local_rl;
	private TextView guider_phone_local_tv;
	private EditText guider_phone_number_et;
	private PopupWindow pop;
	private boolean isPop = false;
	private String localNum;
	private String localName;
	/**
	 * Maps each area code to its display label. preparePop fills it, and both the popup adapter
	 * and initNumber read it.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guider_phone);

		findViews();
		initDate();
	}

	/**
	 * 功能描述：初始化数据
	 */
	private void initDate() {
		// Must run before initNumber, because initNumber looks up the saved code's label in the
		// map that this call fills.
		preparePop();
		title.setText(getResources().getString(R.string.guider_phone_title));
		btn_next.setText(getResources().getString(R.string.guider_sex_save));

		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		guider_phone_local_rl.setOnClickListener(this);

		initNumber();

	}

	private void initNumber() {
		String pnumber = Register2SPUtil.readRegisterInfo(this, "phone_key");
		localNum = Register2SPUtil.readRegisterInfo(this, "local_num");
		// An empty stored code means none has been saved yet, so code 86 and its fixed label are
		// used instead.
		if ("".equals(localNum)) {
			localNum = "86";
			localName = "(+86)中国大陆";
		} else {
			localName = map.get(localNum);
		}
		guider_phone_local_tv.setText(localName);
		guider_phone_number_et.setText(pnumber);
	}

	private void findViews() {

		findCommonView();

		guider_phone_local_rl = (RelativeLayout) findViewById(R.id.guider_phone_local_rl);
		guider_phone_local_tv = (TextView) findViewById(R.id.guider_phone_local_tv);
		guider_phone_number_et = (EditText) findViewById(R.id.guider_phone_number_et);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_next:
			String phone = guider_phone_number_et.getText().toString();

			// Both the number and the area code must be non-empty. Otherwise a toast is shown and
			// the screen stays open.
			if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(localNum)) {
				ToastUtils.show(this, "信息填写不完善");
				return;
			}

			// The result reuses the launching intent and adds the guMobile and localNum extras to
			// it.
			Intent intent = this.getIntent();
			intent.putExtra("guMobile", phone);
			intent.putExtra("localNum", localNum);
			this.setResult(RESULT_OK, intent);
			this.finish();

			break;
		case R.id.guider_phone_local_rl:
			// Tapping the row toggles the popup, so a second tap closes it while it is open.
			if (isPop) {
				pop.dismiss();
				isPop = false;
			} else {
				popLocal(v);
				isPop = true;
			}

			break;
		}
	}

	// 初始化pop
	private void preparePop() {
		LayoutInflater inflater = LayoutInflater.from(this);

		// 从数据库取出所有热门的本地
		map = new CountryDAO(this).getAllTopLocalNum();

		View popView = inflater.inflate(R.layout.guider_phone_pop_listview,
				null);
		ListView lv = (ListView) popView.findViewById(R.id.guider_phone_pop_lv);
		lv.setAdapter(new PopPhoneLocalAdapter(this, map));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row is a TextView whose tag holds the adapter's ViewHolder. That holder
				// carries the area code, and the row's text becomes the new label.
				TextView tv = (TextView) view;

				PopPhoneLocalAdapter.ViewHolder h = (PopPhoneLocalAdapter.ViewHolder) tv.getTag();

				String text = tv.getText().toString();

				guider_phone_local_tv.setText(text);
				localNum = h.getLocalNum();
				pop.dismiss();
			}
		});
		pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focus, outside touches and a background together let the user close the popup by tapping
		// outside it. The dismiss listener below then resets isPop.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guider_shape_white));
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPop = false;
			}
		});
	}

	private void popLocal(View v) {
		pop.showAsDropDown(v, 0, 0);
	}

}

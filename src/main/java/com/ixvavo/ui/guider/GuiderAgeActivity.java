/*
 * Birthday picker for a guide, with year, month and day wheels covering 1950 to the current year,
 * 1 to 12 and 1 to 31. initData sets the starting date from the logged-in user's birthday, then
 * from stored registration values when a saved guide birthday exists. Each wheel change updates
 * the matching field and posts a message to the static AgeHandler, which recomputes the age and
 * star-sign labels on the main thread. Saving rejects a day past the month's end, returns age,
 * birthday and constellation in the launching Intent, and stores year, month and day as ints for
 * the next visit.
 */
package com.ixvavo.ui.guider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.guider.adapter.DateWheelAdapter;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateTimeUtil;
import com.yj.util.DateUtils;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.widget.wheel.OnWheelChangedListener;
import com.yj.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GuiderAgeActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	private TextView guider_age_age;
	private TextView guider_age_star;
	private WheelView guider_age_year;
	private WheelView guider_age_month;
	private WheelView guider_age_day;
	
	private List<Integer> years;
	private List<Integer> monthes;
	private List<Integer> days;
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter monthAdapter;
	private DateWheelAdapter dayAdapter;
	/**
	 * Starting date, replaced in initData and by wheel changes; these are the values sent back on
	 * confirm.
	 */
	private int year = 1950;
	private int day = 1;
	private int month = 1;
	private String age;
	private float basePx;
	private int defaultColor;
	private int yearItem;
	private int monthItem;
	private int dayItem;
	/**
	 * Shared by all instances; each onCreate replaces it with a handler bound to the new activity
	 * on the main thread's looper.
	 */
	private static AgeHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_age);
		handler = new AgeHandler(this);
		findViews();
		initData();
	}
	
	private void initData() {
		basePx = UnitCaseChangeUtil.sp2px(this, 15);
		defaultColor = getResources().getColor(R.color.guider_age_wheel_text);
		
		btn_pre.setOnClickListener(this);
		btn_next.setText("保存");
		btn_next.setOnClickListener(this);
		
		
		days = new ArrayList<Integer>();
		years = new ArrayList<Integer>();
		monthes = new ArrayList<Integer>();
		
		// The year list starts at 1950, so a year's wheel index is the year minus 1950; 1985 sits
		// at index 35.
		for(int i=1950;i<=DateUtils.getIntYear(System.currentTimeMillis());i++){
			years.add(i);
		}
		for(int i=1;i<13;i++){
			monthes.add(i);
		}
		for(int i=1;i<32;i++){
			days.add(i);
		}
		yearAdapter = new DateWheelAdapter(this, years,"年");
		monthAdapter = new DateWheelAdapter(this, monthes,"月");
		dayAdapter = new DateWheelAdapter(this,days,"日");
		
		guider_age_year.setViewAdapter(yearAdapter);
		guider_age_month.setViewAdapter(monthAdapter);
		guider_age_day.setViewAdapter(dayAdapter);
		guider_age_year.setVisibleItems(3);
		guider_age_month.setVisibleItems(3);
		guider_age_day.setVisibleItems(3);
		guider_age_year.addChangingListener(this);
		guider_age_year.setCyclic(true);
		guider_age_month.setCyclic(true);
		guider_age_day.setCyclic(true);
		
		String birthdate=SharedPreferenesManager.getCurrentLogin().getU_birthday();
		// "1985/03/07" gives 1985, 3, 7; a user without a birthday gives "" and keeps the defaults.
		String birthday = DateTimeUtil.TimeStamp2Date(birthdate);
		
		String age = DateUtils.getAge(birthday, "");
 		String[] temp = birthday.split("/");
		if (temp.length == 3) {
			year = Integer.parseInt(temp[0]);
			month = Integer.parseInt(temp[1]);
			day = Integer.parseInt(temp[2]);
		}
		guider_age_age.setText(age);
		// A saved guide birthday overrides the login birthday: its age is shown, and the wheel
		// date comes from the stored year, month and day ints.
		String guBirthday = Register2SPUtil.readRegisterInfo(this, "gubirthday_key");
		if(StringUtil.isNotEmpty(guBirthday)){
			guBirthday = DateUtils.formartDate(DateUtils.parseDate(guBirthday));
		}
		if(!"".equals(guBirthday)&&guBirthday!=null){
			age = DateUtils.getAge(guBirthday, "");
			guider_age_age.setText(age);
			year = Register2SPUtil.readInt(this, "year_key");
			month = Register2SPUtil.readInt(this, "month_key");
			day = Register2SPUtil.readInt(this, "day_key");
		}
		if(0==year){
			// No stored year: fall back to the current year
			year = DateUtils.getIntYear(System.currentTimeMillis());
		}
		yearItem = years.indexOf(year);
		guider_age_year.setCurrentItem(yearItem);
		// A month or day of 0 means nothing was stored, so each falls back to 1.
		if(0==month){
			month = 1;
		}
		monthItem = monthes.indexOf(month);
		guider_age_month.setCurrentItem(monthItem);
		if(0==day){
			day = 1;
		}
		dayItem = days.indexOf(day);
		guider_age_day.setCurrentItem(dayItem);
	}
	private void findViews() {
		findCommonView();
		guider_age_age = (TextView) findViewById(R.id.guider_age_age);
		guider_age_star = (TextView) findViewById(R.id.guider_age_star);
		guider_age_year = (WheelView) findViewById(R.id.guider_age_year);
		guider_age_month = (WheelView) findViewById(R.id.guider_age_month);
		guider_age_day = (WheelView) findViewById(R.id.guider_age_day);
		title.setText(getResources().getString(R.string.guider_be_guider_1_age));
		
		guider_age_year.addChangingListener(this);
		guider_age_month.addChangingListener(this);
		guider_age_day.addChangingListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_next:
			Intent intent = getIntent();
			// Not zero-padded: 1985, 3 and 7 give 1985-3-7.
			String birthday = year+"-"+month+"-"+day;
			String guConstellation = guider_age_star.getText().toString();
			// Calendar months are 0-based, hence month - 1; clear() drops the current time fields
			// so only the given year and month decide the length. For February 2023 the maximum is
			// 28, so day 30 is rejected; in 2024 it is 29.
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(year, month - 1, 1);
			if(day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
				ToastUtils.show(GuiderAgeActivity.this, "日期无效 ， 无法保存");
				return;
			}
			// age is the field that AgeHandler fills; if any of the three values is empty, a toast
			// is shown and the screen stays open.
			if(StringUtil.isEmpty(age)||StringUtil.isEmpty(birthday)||StringUtil.isEmpty(guConstellation)){
				ToastUtils.show(GuiderAgeActivity.this, "信息填写不完善 ， 无法保存");
				return;
			}
			intent.putExtra("age",age);
			intent.putExtra("guBirthday", birthday);
			intent.putExtra("guConstellation", guConstellation);
			setResult(RESULT_OK, intent);
			// initData reads these back on the next visit, but only when gubirthday_key is
			// non-empty.
			Register2SPUtil.writeInt(this, "year_key", year);
			Register2SPUtil.writeInt(this, "month_key", month);
			Register2SPUtil.writeInt(this, "day_key", day);
			finish();
			
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		View oldView = guider_age_year.getItemView(oldValue);
		ViewHolder holder = new ViewHolder();
		if(oldView!=null){
			TextView tv = findTextView(oldView);
			holder.oldV = tv;
		}
		View newView = guider_age_year.getItemView(newValue);
		if(newView!=null){
			TextView tv = findTextView(newView);
			holder.newV = tv;
		}
		// Maps the new wheel index to its value through the matching list; for example, index 2 on
		// the month wheel gives 3.
		switch(wheel.getId()){
		case R.id.guider_age_year:
			year = years.get(newValue);
			
			yearItem = newValue;
			break;
		case R.id.guider_age_month:
			month = monthes.get(newValue);
			monthItem = newValue;
			break;
		case R.id.guider_age_day:
			day = days.get(newValue);
			dayItem = newValue;
			break;
		}
		// AgeHandler recomputes age and star sign from all three fields when this message is
		// handled.
		Message msg = handler.obtainMessage();
		msg.obj=holder;
		handler.sendMessage(msg);
	}
	
	private TextView findTextView(View view){
		TextView textView = (TextView) view.findViewById(R.id.country_name);
		return textView;
	}
	
	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity in
	 * memory; handleMessage skips the update once the activity has been collected.
	 */
	static class AgeHandler extends Handler{
		WeakReference<GuiderAgeActivity> gaaR;
		public AgeHandler(GuiderAgeActivity gaa){
			gaaR = new WeakReference<GuiderAgeActivity>(gaa);
		}
		@Override
		public void handleMessage(Message msg) {
			GuiderAgeActivity gaa = gaaR.get();
			if(gaa!=null){
				// Age is built from the three fields rather than the message, so it reflects the
				// latest wheel values; +"" turns the number into label text.
				gaa.age = DateUtils.getAge(gaa.year, gaa.month, gaa.day)+"";
				gaa.guider_age_age.setText(gaa.age);
				gaa.guider_age_star.setText(DateTimeUtil.initStar(gaa.month,gaa.day));
			}
			
		}
	}
	class ViewHolder{
		TextView oldV;
		TextView newV;
		
		
	}
}

/*
 * Lets the user pick a birth date on three cyclic year, month and day wheels and returns it, with
 * the derived age and star sign, as an activity result. Start values come from intent extras or
 * default to 1990-01-01, and initData fills and positions the wheels. Each wheel move lands in
 * onChanged, which updates year, month or day, rebuilds the shared day list when the month length
 * can change, formats the birthday string and posts a message. AgeHandler then recomputes age and
 * constellation on the UI thread and shows them, and tapping save packs these fields into the
 * result intent and closes.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.guider.adapter.DateWheelAdapter;
import com.yj.main.BaseActivity;
import com.yj.util.DateTimeUtil;
import com.yj.util.DateUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.widget.wheel.OnWheelChangedListener;
import com.yj.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PartnerAgeSelectActivity extends BaseActivity implements
		OnWheelChangedListener {

	/**
	 * Holds this activity only through a weak reference, so a queued message does not keep a
	 * finished activity alive.
	 */
	private AgeHandler handler;
	private TextView btn_pre;
	private TextView title;
	private TextView btn_next;
	/**
	 * Rebuilt on every wheel change; stays null until some wheel has moved.
	 */
	private String birthday;
	/**
	 * Set only by AgeHandler, so both stay null until the first wheel change has been handled.
	 */
	private String age;
	private String constellation;
	private RelativeLayout re_age_section;
	private TextView tv_age;
	private TextView tv_constellation;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter monthAdapter;
	private DateWheelAdapter dayAdapter;
	/**
	 * Backing lists of the three adapters; days is cleared and refilled in place, and dayAdapter
	 * is then set on wv_day again.
	 */
	private List<Integer> years, monthes, days;
	private int defaultColor;
	private float basePx;
	/**
	 * Current selection, with month and day one-based; the defaults give 1990-01-01 when the
	 * intent has no year extra.
	 */
	private int year = 1990, day = 1, month = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.partner_age_select);
		handler = new AgeHandler(this);
		init();
		initData();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_pre.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setText(getString(R.string.partner_save));
		title.setText(getString(R.string.partner_main_age));
		re_age_section = (RelativeLayout) findViewById(R.id.re_age_section);
		re_age_section.setClickable(true);
		re_age_section.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		// Only the presence of year is checked; month and day each fall back to 1 when absent.
		if (getIntent().hasExtra("year")) {
			year = getIntent().getIntExtra("year", 1990);
			month = getIntent().getIntExtra("month", 1);
			day = getIntent().getIntExtra("day", 1);
		}

		wv_year = (WheelView) findViewById(R.id.wv_year);
		wv_month = (WheelView) findViewById(R.id.wv_month);
		wv_day = (WheelView) findViewById(R.id.wv_day);
	}

	private void initData() {
		basePx = UnitCaseChangeUtil.sp2px(this, 15);
		defaultColor = getResources().getColor(R.color.guider_age_wheel_text);
		years = new ArrayList<Integer>();
		monthes = new ArrayList<Integer>();
		days = new ArrayList<Integer>();
		// Years run from 1900 through the current calendar year inclusive, so a year's index is
		// year minus 1900, e.g. 1990 is item 90.
		for (int i = 1900; i <= DateUtils.getIntYear(System.currentTimeMillis()); i++) {
			years.add(i);
		}
		for (int i = 1; i < 13; i++) {
			monthes.add(i);
		}
		// Starts with 31 days; shorter months trim this list only after the month wheel changes.
		for (int i = 1; i < 32; i++) {
			days.add(i);
		}
		yearAdapter = new DateWheelAdapter(this, years, "年");
		monthAdapter = new DateWheelAdapter(this, monthes, "月");
		dayAdapter = new DateWheelAdapter(this, days, "日");
		wv_year.setViewAdapter(yearAdapter);
		wv_month.setViewAdapter(monthAdapter);
		wv_day.setViewAdapter(dayAdapter);
		wv_year.setVisibleItems(3);
		wv_month.setVisibleItems(3);
		wv_day.setVisibleItems(3);
		wv_year.addChangingListener(this);
		wv_month.addChangingListener(this);
		wv_day.addChangingListener(this);
		wv_year.setCyclic(true);
		wv_month.setCyclic(true);
		wv_day.setCyclic(true);
		// A non-positive year extra falls back to 1990 before its wheel index is looked up.
		year = year <= 0 ? 1990 : year;
		int index = years.indexOf(year);
		wv_year.setCurrentItem(index);
		// Wheel items are zero-based, so month 3 selects item 2 and day 7 selects item 6.
		wv_month.setCurrentItem(month - 1);
		wv_day.setCurrentItem(day - 1);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		ViewHolder vh = new ViewHolder();
		View view = wv_year.getItemView(oldValue);
		TextView oldV = null;
		if (view != null) {
			oldV = findTextView(view);
            vh.oldV = oldV;
		}

        view = wv_year.getItemView(newValue);

		TextView newV = null;
		if (view != null) {
			newV = findTextView(view);
            vh.newV = newV;
		}

		// Rebuild the day list to match the selected month and year
		switch (wheel.getId()) {
		case R.id.wv_year:
			// Leap status only matters for February, so for other months the day list is left
			// alone when the year moves.
			year = years.get(newValue);
			if (month == 2) {
				days.clear();
				if (isLeapYear(year)) {
					for (int i = 1; i < 30; i++) {
						days.add(i);
					}
				} else {
					for (int i = 1; i < 29; i++) {
						days.add(i);
					}
				}
				wv_day.setViewAdapter(dayAdapter);
			}
			break;
		case R.id.wv_month:
			// Month lengths are 30 for April, June, September and November, 31 for the other
			// months except February, which gets 29 in a leap year and 28 otherwise; e.g. month 2
			// in 2000 yields days 1 to 29.
			month = newValue + 1;
			days.clear();
			if (month == 4 || month == 6 || month == 9 || month == 11) {
				for (int i = 1; i < 31; i++) {
					days.add(i);
				}
			} else if (month == 1 || month == 3 || month == 5 || month == 7
					|| month == 8 || month == 10 || month == 12) {
				for (int i = 1; i < 32; i++) {
					days.add(i);
				}
			} else {
				if (isLeapYear(year)) {
					for (int i = 1; i < 30; i++) {
						days.add(i);
					}
				} else {
					for (int i = 1; i < 29; i++) {
						days.add(i);
					}
				}

			}
			wv_day.setViewAdapter(dayAdapter);
			// Clamps a day past the new month end, e.g. day 31 moving to April becomes 30 and the
			// day wheel is moved to item 29.
			if (day > days.size()) {
				day = days.size();
				wv_day.setCurrentItem(day - 1);
			}
			break;
		case R.id.wv_day:
			day = newValue + 1;
			break;
		}
		
		// Each part is zero-padded to two digits, so 1990, 3, 7 becomes 1990-03-07.
		birthday=String.format(Locale.US, "%02d", year) + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day);
		// Age and star sign are computed when AgeHandler handles this message, not inline here.
		Message msg = handler.obtainMessage();
		msg.obj = vh;
		handler.sendMessage(msg);

	}
	
	class ViewHolder{
		TextView oldV;
		TextView newV;
	}


	/**
	 * Bound to the looper of the thread that builds it, here the UI thread in onCreate; it reads
	 * the activity's current year, month and day rather than the message payload, and does nothing
	 * once the activity has been collected.
	 */
	static class AgeHandler extends Handler {
		WeakReference<PartnerAgeSelectActivity> pasR;

		public AgeHandler(PartnerAgeSelectActivity pas) {
			pasR = new WeakReference<PartnerAgeSelectActivity>(pas);
		}

		@Override
		public void handleMessage(Message msg) {
			if (pasR.get() != null) {
				pasR.get().age = DateUtils.getAge(pasR.get().year, pasR.get().month,
						pasR.get().day)
						+ "";
				pasR.get().tv_age.setText(pasR.get().age);
				pasR.get().constellation = DateTimeUtil.initStar(pasR.get().month,
						pasR.get().day);
				pasR.get().tv_constellation.setText(pasR.get().constellation);
			}
		}
	}

	private TextView findTextView(View view) {
		TextView textView = (TextView) view.findViewById(R.id.country_name);
		return textView;
	}

	private boolean isLeapYear(int year) {
		// Gregorian rule: 1900 is not a leap year (divisible by 100), 2000 is (divisible by 400),
		// 1996 is.
		return (year % 4 == 0 && year % 100 != 0)
				|| (year % 400 == 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Hands the selection back to the caller through setResult; age and constellation are
		// whatever AgeHandler last stored.
		case R.id.btn_next:
			Intent intent=new Intent();
			intent.setClass(this, PartnerMainFragment.class);
			intent.putExtra("birthday", birthday);
			intent.putExtra("age", age);
			intent.putExtra("constellation", constellation);
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			setResult(RESULT_OK, intent);
			closeActivity();
			break;

		default:
			break;
		}
	}

}

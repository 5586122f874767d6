/*
 * Lets the user pick a service area from two wheels, one for the region and one for its cities,
 * and returns the shown city name to the caller. Once the view is ready, getAllCountry fetches the
 * area data and parses the "locallist" and "foreignlist" arrays into cList and fList. initCountry
 * then builds the region name arrays, and initNumber preselects both wheels from the stored
 * "country_name" and "city_name". Finishing a scroll on the region wheel rebuilds the city wheel,
 * and any wheel change writes the city into section_address. The radio buttons set inOut to choose
 * the list and reset both wheels, which only works once the name arrays exist.
 */
package com.ixvavo.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavo.R;
import com.ixvavo.model.CityMode;
import com.ixvavo.model.LocalMode;
import com.ixvavo.ui.guider.adapter.CityDateWheelAdapter;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ToastUtils;
import com.yj.widget.wheel.OnWheelChangedListener;
import com.yj.widget.wheel.OnWheelScrollListener;
import com.yj.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingUserEditAddressActivity extends BaseActivity implements
		OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * Positions in the current list: countryIndex indexes cList or fList and cityIndex indexes
	 * that entry's cities; initNumber and onChanged set them.
	 */
	int countryIndex;
	int cityIndex;
	/**
	 * Both lists stay null until a response with code 0 has been parsed.
	 */
	ArrayList<LocalMode> cList;
	ArrayList<LocalMode> fList;
	/**
	 * Parallel to cList and fList: entry i here is the name of list entry i, so a wheel position
	 * maps straight back to a list entry.
	 */
	String[] inCountry;
	String[] outCountry;
	private CityDateWheelAdapter cityAdapter;
	private CityDateWheelAdapter stateAdapter;
	/**
	 * inOut "1" selects cList and inCountry; any other value selects fList and outCountry.
	 */
	private String country, city, inOut = "1";// 1国内2国外
	private RadioButton guider_service_in, guider_service_out;// 国内、外
	private WheelView guider_service_state_wv, guider_service_city_wv;
	/**
	 * Names currently in the city wheel, replaced by each setCity call.
	 */
	String[] cities;
	public int currentBut = 1;
	private TextView btn_pre, btn_next, title;
	private TextView section_address;// 服务区域
	private String addRess;// 传入过来的字符串

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_usereditaddress);
		init();

	}

	@Override
	public void doInViewComplete() {
		getAllCountry();
	}

	/**
	 * 获取国家列表(国内国外城市数据)
	 */
	private void getAllCountry() {
		HttpCacheUtil.getDatafromUrl("http://api.travel-app.example/api/userinfo/getStandardAreas",
				new FirstCacheHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// A code other than 0 only shows a toast, and the lists and wheels
							// stay as they were.
							int code = response.getInt("code");
							if (code == 0) {
								JSONObject data = response.getJSONObject("data");
								JSONArray jsa = data.getJSONArray("locallist");
								Gson gson = new Gson();
								// The TypeToken supplies the generic list type, which Gson cannot
								// read from the erased class.
								cList = gson
										.fromJson(
												jsa.toString(),
												new TypeToken<ArrayList<LocalMode>>() {
												}.getType());
								JSONArray jsb = data
										.getJSONArray("foreignlist");
								fList = gson
										.fromJson(
												jsb.toString(),
												new TypeToken<ArrayList<LocalMode>>() {
												}.getType());
								 // initCountry must come first, because initNumber calls setState,
								 // which builds the region adapter from inCountry or outCountry.
								 initCountry();
								 initNumber();
							} else {
								ToastUtils.show(SettingUserEditAddressActivity.this, "网络差较");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show(SettingUserEditAddressActivity.this, "网络差较");
						}

					}
				});
	}

	private void initCountry() {
		inCountry = new String[cList.size()];
		for (int i = 0; i < cList.size(); i++) {
			inCountry[i] = cList.get(i).getAr_name();
		}
		outCountry = new String[fList.size()];
		for (int i = 0; i < fList.size(); i++) {
			outCountry[i] = fList.get(i).getAr_name();
		}

	}

	/**
	 * Returns the city names of the region at position in the list that inOut selects; position
	 * must be inside that list, or get throws. For example, a domestic region with 3 cities gives
	 * a 3-element array in list order.
	 */
	private String[] getCity(int position) {
		List<CityMode> list;
		if (inOut.equals("1")) {
			list = cList.get(position).getCities();
		} else {
			list = fList.get(position).getCities();
		}
		String[] cities = new String[list.size()];
		for (int j = 0; j < list.size(); j++) {
			cities[j] = list.get(j).getAr_name();
		}

		return cities;
	}

	/**
	 * 初始化下标号
	 */
	private void initNumber() {

		// Each loop keeps the last matching name, so with duplicate names the highest index wins;
		// with no match the index keeps its previous value, 0 on first use.
		inOut = initInOut();
		setState();
		if (inOut.equals("1")) {
			for (int i = 0; i < cList.size(); i++) {
				if (cList.get(i).getAr_name()
						.equals(Register2SPUtil.readRegisterInfo(this, "country_name"))) {
					countryIndex = i;
				}
			}
		} else {
			for (int i = 0; i < fList.size(); i++) {
				if (fList.get(i).getAr_name()
						.equals(Register2SPUtil.readRegisterInfo(this, "country_name"))) {
					countryIndex = i;
				}
			}
		}

		// setState has just reset both wheels to 0, so this moves the region wheel to the stored
		// region.
		guider_service_state_wv.setCurrentItem(countryIndex);
		// This must run before the scan below, because it fills cities for the chosen region.
		setCity(countryIndex);

		for (int i = 0; i < cities.length; i++) {
			if (cities[i].equals(Register2SPUtil.readRegisterInfo(this, "city_name"))) {
				cityIndex = i;
			}
		}
		guider_service_city_wv.setCurrentItem(cityIndex);
	}

	/**
	 * 国内国外标识，当前总是返回国内("1")
	 */
	private String initInOut() {
		String countryName = Register2SPUtil.readRegisterInfo(this, "country_name");
		for (LocalMode lm : cList) {
			if (lm.getAr_name().equals(countryName)) {
				return "1";
			}
		}
		return "1";
	}

	private void init() {

		// Only an empty string gets the default text; a missing extra is null, so it takes the
		// else branch.
		addRess = getIntent().getStringExtra("addRess");

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_pre.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setting_address);
		btn_next.setOnClickListener(this);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setText(R.string.savebtn);

		section_address = (TextView) findViewById(R.id.section_address);
		if ("".equals(addRess)) {
			section_address.setText("北京市");// 显示默认的地址
		} else {
			section_address.setText(addRess);
		}

		guider_service_state_wv = (WheelView) findViewById(R.id.guider_service_state_wv);
		guider_service_city_wv = (WheelView) findViewById(R.id.guider_service_city_wv);
		guider_service_in = (RadioButton) findViewById(R.id.guider_service_in);
		guider_service_out = (RadioButton) findViewById(R.id.guider_service_out);
		guider_service_in.setOnClickListener(this);
		guider_service_out.setOnClickListener(this);
		// Only the region wheel gets a scrolling listener, so the city list is rebuilt only when a
		// region scroll finishes.
		guider_service_state_wv.addChangingListener(this);
		guider_service_state_wv.addScrollingListener(this);
		guider_service_city_wv.addChangingListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre: // 返回
			closeActivity();
			break;
		case R.id.btn_next: // 确定

			Intent intent = getIntent();
			// The text returned is whatever section_address shows: the passed-in address, the
			// default, or the last picked city.
			intent.putExtra("address", section_address.getText().toString());
			setResult(RESULT_OK, intent);
			closeActivity();
			break;
		case R.id.guider_service_in: // 国内
			// Switching lists sends both wheels back to their first entries, and the city wheel
			// then lists the first region's cities.
			inOut = "1";
			initWheel();
			break;
		case R.id.guider_service_out: // 国外
			inOut = "2";
			initWheel();
			break;

		default:
			break;
		}

	}

	public void initWheel() {
		// Before a successful response both arrays are null, so tapping a radio button changes
		// inOut but leaves the wheels untouched.
		if (inCountry == null || outCountry == null) {
			return;
		}
		setState();
		setCity(0);

	}

	public void setState() {
		// Positions go back to 0 before the new adapter is set, so neither wheel keeps an index
		// from the other list.
		guider_service_state_wv.setCurrentItem(0);
		guider_service_city_wv.setCurrentItem(0);
		if (inOut.equals("1")) {
			stateAdapter = new CityDateWheelAdapter(this, inCountry);
			// Checking the radio button here keeps it in step when initNumber, not a tap, sets the
			// list.
			guider_service_in.setChecked(true);
		} else {
			stateAdapter = new CityDateWheelAdapter(this, outCountry);
			guider_service_out.setChecked(true);
		}
		guider_service_state_wv.setViewAdapter(stateAdapter);

	}

	public void setCity(int position) {

		cities = getCity(position);
		cityAdapter = new CityDateWheelAdapter(this, cities);
		guider_service_city_wv.setViewAdapter(cityAdapter);

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel.getId() == R.id.guider_service_state_wv) {
			int position = wheel.getCurrentItem();
			setCity(position);
		}

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Both wheels are read whatever wheel fired, so a change on either one recomputes the
		// whole selection.
		countryIndex = guider_service_state_wv.getCurrentItem();
		cityIndex = guider_service_city_wv.getCurrentItem();

		if (inOut.equals("1")) {
			// An index out of range skips the lookup. For example, countryIndex 5 with 3 regions
			// leaves city at its previous value, which is null before any pick.
			if (countryIndex >= 0 && countryIndex < inCountry.length) {
				country = cList.get(countryIndex).getAr_name();
				if (cityIndex >= 0
						&& cityIndex < cList.get(countryIndex).getCities()
								.size()) {
					city = cList.get(countryIndex).getCities().get(cityIndex)
							.getAr_name();
				}
			}
			// Only the city name is shown; the country name is kept in a field and not displayed.
			section_address.setText(city);

		} else {
			if (countryIndex >= 0 && countryIndex < outCountry.length) {
				country = fList.get(countryIndex).getAr_name();
				if (cityIndex >= 0
						&& cityIndex < fList.get(countryIndex).getCities()
								.size()) {
					city = fList.get(countryIndex).getCities().get(cityIndex)
							.getAr_name();
				}
			}
			section_address.setText(city);

		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@SuppressWarnings("unused")
	private String getAreaCode(String name) {
		if (inOut.equals("1")) {
			for (LocalMode cm : cList) {
				if (cm.getAr_name().equals(name)) {
					return cm.getAr_code() + "";
				}
			}
		} else {
			for (LocalMode cm : fList) {
				if (cm.getAr_name().equals(name)) {
					return cm.getAr_code() + "";
				}
			}
		}
		return "";
	}

	@SuppressWarnings("unused")
	private String getSAreaCode(String Pname, String Sname) {
		if (inOut.equals("1")) {
			for (LocalMode cm : cList) {
				if (cm.getAr_name().equals(Pname)) {
					for (CityMode c : cm.getCities()) {
						if (c.getAr_name().equals(Sname)) {
							return c.getAr_code();
						}
					}
				}
			}
		} else {
			for (LocalMode cm : fList) {
				if (cm.getAr_name().equals(Pname)) {
					for (CityMode c : cm.getCities()) {
						if (c.getAr_name().equals(Sname)) {
							return c.getAr_code();
						}
					}
				}
			}
		}
		return "";
	}

}

/*
 * Lets the user choose a service area, a country and then one of its cities, on two linked wheels,
 * and returns the area codes to the caller. doInViewComplete fetches a domestic list and a foreign
 * list over HTTP. On success Gson parses them into cList and fList, initCountry builds the country
 * name arrays, and initNumber restores the saved choice. Wheel callbacks keep country, city and
 * the summary label in step. The next button turns the names into codes and saves the names.
 */
package com.ixvavo.ui.guider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
import com.yj.util.StringUtil;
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

public class GuiderServiceLocalActivity extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	private LinearLayout guider_service_local_type;// 进出选项
	private TextView guider_service_city_tv;
	private RadioButton guider_service_in;
	private RadioButton guider_service_out;
	private WheelView guider_service_state_wv;// 国家
	private WheelView guider_service_city_wv;// 城市
	private CityDateWheelAdapter stateAdapter;
	private CityDateWheelAdapter cityAdapter;
	String[] inCountry;
	String[] outCountry;
	String[] cities;
	/**
	 * "1" selects the domestic list cList. Any other value, such as "2" or the empty string from
	 * initInOut, selects the foreign list fList.
	 */
	private String inOut = "1";
	/**
	 * Becomes true on the first setCity call. Only calls after that reset the city wheel to its
	 * first item.
	 */
	boolean isInit = false;
	/**
	 * The names currently picked on the wheels. onChanged updates them, and the next button looks
	 * them up to get area codes.
	 */
	private String country ="北京";
	private String city ="北京";
	int cityIndex, countryIndex;
	/**
	 * Domestic and foreign country lists, each country carrying its cities. Both stay null until
	 * the request succeeds.
	 */
	ArrayList<LocalMode> cList, fList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_service_local);

		findViews();
		initData();
	}

	/**
	 * 当前控件初始化之后执行
	 * 
	 */
	@Override
	public void doInViewComplete() {
		// The fetch's onStart anchors the progress popup on guider_service_local_type, so the
		// views must already be bound when this runs.
		getAllCountry();// 获取所有的服务列表数据
	}

	// 获取所有的国家和城市
	private void getAllCountry() {
		// 从服务器获取所有的数据
		HttpCacheUtil.getDatafromUrl("http://api.travelguide.example/api/guide/getStandardAreas",
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						showPrograssBarPop(guider_service_local_type);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int code = response.getInt("code");
							// Only code 0 counts as success. Its data object carries locallist for
							// domestic areas and foreignlist for foreign ones.
							if (code == 0) {
								JSONObject data = response.getJSONObject("data");

								JSONArray jsa = data.getJSONArray("locallist");
								Gson gson = new Gson();
								cList = gson
										.fromJson(
												jsa.toString(),
												new TypeToken<ArrayList<LocalMode>>() {
												}.getType());

								jsa = data.getJSONArray("foreignlist");
								fList = gson
										.fromJson(
												jsa.toString(),
												new TypeToken<ArrayList<LocalMode>>() {
												}.getType());

								// initCountry must run first, because setState inside initNumber
								// hands the country name arrays to the wheel adapter.
								initCountry();
								initNumber();
							} else {
								ToastUtils.show(GuiderServiceLocalActivity.this, "网络差较");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Hides the progress popup after a parse, after a JSONException and
							// after a non-zero code alike.
							disMissPrograssBarBarrier();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtils.show(GuiderServiceLocalActivity.this, throwable.getMessage());
						disMissPrograssBarBarrier();
					}
				});
	}

	private void initCountry() {
		// Names are built in list order, so a wheel index equals the index into cList or fList.
		inCountry = new String[cList.size()];// 准备国内地址列表
		for (int i = 0; i < cList.size(); i++) {
			inCountry[i] = cList.get(i).getAr_name();
		}
		outCountry = new String[fList.size()];// 准备国外地址列表
		for (int i = 0; i < fList.size(); i++) {
			outCountry[i] = fList.get(i).getAr_name();
		}
	}

	// 通过国家的下标获取当前国家所有城市的名字
	private String[] getCity(int i) {
		// Collects the city names of the country at index i in the list that inOut selects. An
		// out-of-range i makes List.get throw.
		String[] cities;
		List<CityMode> list;
		if (inOut.equals("1")) {
			list = cList.get(i).getCities();
			cities = new String[list.size()];
			for (int j = 0; j < list.size(); j++) {
				cities[j] = list.get(j).getAr_name();
			}
		} else {
			list = fList.get(i).getCities();
			cities = new String[list.size()];
			for (int j = 0; j < list.size(); j++) {
				cities[j] = list.get(j).getAr_name();
			}
		}

		return cities;
	}

	// 判断是国际还是国内+默认显示
	private void initNumber() {

		// initInOut must come before setState so that the matching list is loaded into the country
		// wheel.
		inOut = initInOut();
		setState();// 设置省
		if (inOut.equals("1")) {
			// Scans for the saved country name, and the last match wins. With no match,
			// countryIndex keeps its previous value, which is 0 at first.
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

		// 默认显示第几个国家
		guider_service_state_wv.setCurrentItem(countryIndex);
		setCity(countryIndex);// 设置城市
		// Does the same lookup for the saved city name among the cities of the chosen country.
		for (int i = 0; i < cities.length; i++) {
			if (cities[i].equals(Register2SPUtil.readRegisterInfo(this, "city_name"))) {
				cityIndex = i;
			}
		}
		
		guider_service_city_wv.setCurrentItem(cityIndex);// 设置城市
	}

	// 判断国家属性
	private String initInOut() {
		// 获取用户设置的服务区域
		String countryName = Register2SPUtil.readRegisterInfo(this,
				"country_name");
		String s;

		// A saved name found among the domestic countries gives "1", and an empty saved name also
		// defaults to domestic. Any other name gives the empty string, which the inOut checks
		// treat as foreign.
		for (LocalMode lm : cList) {
			if (lm.getAr_name().equals(countryName)) {
				s = "1";
				return s;
			}
		}

		if (StringUtil.isEmpty(countryName)) {
			s = "1";
		} else {
			s = "";
		}
		return s;
	}

	private void initData() {

		btn_next.setText(getResources().getString(R.string.guider_sex_save));
		title.setText(getResources().getString(R.string.guider_service_local_title));

		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		guider_service_in.setOnClickListener(this);
		guider_service_out.setOnClickListener(this);
		// Only the country wheel gets a scroll listener. When its scrolling ends,
		// onScrollingFinished rebuilds the city wheel for the new country.
		guider_service_state_wv.addChangingListener(this);
		guider_service_state_wv.addScrollingListener(this);
		guider_service_city_wv.addChangingListener(this);

	}

	private void findViews() {
		findCommonView();

		guider_service_local_type = (LinearLayout) findViewById(R.id.guider_service_local_type);// 进出选项
		guider_service_city_tv = (TextView) findViewById(R.id.guider_service_city_tv);
		guider_service_in = (RadioButton) findViewById(R.id.guider_service_in);
		guider_service_out = (RadioButton) findViewById(R.id.guider_service_out);
		guider_service_state_wv = (WheelView) findViewById(R.id.guider_service_state_wv);// 国家
		guider_service_city_wv = (WheelView) findViewById(R.id.guider_service_city_wv);// 城市
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_next:
			Intent intent = getIntent();
			// Proceeds only after both lists have loaded and both names are set. The codes come
			// from looking those names up in the list that inOut selects.
			if(cList != null && fList != null && !StringUtil.isEmpty(country)&&!StringUtil.isEmpty(city)){
				
				String arPcode = getAreaCode(country);// 父区域
				String arScode = getSAreaCode(country, city);// 子区域
				intent.putExtra("arPcode", arPcode);
				intent.putExtra("arScode", arScode);

				this.setResult(RESULT_OK, intent);
				// The saved names let initInOut and initNumber restore this choice the next time
				// the screen opens.
				Register2SPUtil.writeRegisterinfo(this, "country_name", country);
				Register2SPUtil.writeRegisterinfo(this, "city_name", city);
				finish();
			}else{
				ToastUtils.show(GuiderServiceLocalActivity.this, "地区信息不完善");
			}
			
			break;

		case R.id.guider_service_in:
			// Switching tabs rebuilds both wheels from the other list and shows the cities of its
			// first country.
			inOut = "1";
			initWheel();// 初始化省市
			break;
		case R.id.guider_service_out:
			inOut = "2";
			initWheel();// 初始化省市
			break;
		default:
			break;
		}

	}

	public void initWheel() {
		// Ignores taps made before the request has filled the lists.
		if (cList == null || fList == null) {
			return;
		}
		setState();
		setCity(0);
	}

	/**
	 * 设置省
	 */
	public void setState() {
		// Both wheels go back to their first item before the country adapter is swapped.
		guider_service_state_wv.setCurrentItem(0);
		guider_service_city_wv.setCurrentItem(0);
		if (inOut.equals("1")) {
			stateAdapter = new CityDateWheelAdapter(this, inCountry);
			guider_service_in.setChecked(true);
		} else {
			stateAdapter = new CityDateWheelAdapter(this, outCountry);
			guider_service_out.setChecked(true);
		}
		guider_service_state_wv.setViewAdapter(stateAdapter);
	}

	/**
	 * 设置市
	 * 
	 * @param i
	 *            一级下标
	 */
	public void setCity(int i) {
		cities = getCity(i);
		cityAdapter = new CityDateWheelAdapter(this, cities);
		guider_service_city_wv.setViewAdapter(cityAdapter);
		if (!isInit) {
			isInit = true;
		} else {
			guider_service_city_wv.setCurrentItem(0);
		}
	}

	// 滚动完毕
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel.getId() == R.id.guider_service_state_wv) {
			int position = wheel.getCurrentItem();
			setCity(position);
		}
	}

	// 正在滚动
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads both wheels rather than newValue, so one handler serves both wheels. Each index is
		// range-checked, and an index out of range keeps the previous name.
		int s = guider_service_state_wv.getCurrentItem();
		int c = guider_service_city_wv.getCurrentItem();
		countryIndex = s;
		cityIndex = c;
		if (inOut.equals("1")) {
			if (s >= 0 && s < inCountry.length) {
				country = cList.get(s).getAr_name();
				if (c >= 0 && c < cList.get(s).getCities().size()) {
					city = cList.get(s).getCities().get(c).getAr_name();
				}
			}
			// When the two names are equal, as with the field defaults, only one name is shown.
			// Otherwise the names are joined with no separator.
			if (country.equals(city)) {
				guider_service_city_tv.setText(country);
			} else {
				guider_service_city_tv.setText(country + city);
			}

		} else {
			if (s >= 0 && s < outCountry.length) {
				country = fList.get(s).getAr_name();
				if (c >= 0 && c < fList.get(s).getCities().size()) {
					city = fList.get(s).getCities().get(c).getAr_name();
				}
			}
			if (country.equals(city)) {
				guider_service_city_tv.setText(country);
			} else {
				guider_service_city_tv.setText(country + city);
			}

		}

	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	// 获取指定地名的父区域/国家 代码
	private String getAreaCode(String name) {
		
		if (inOut.equals("1")) {

			for (LocalMode cm : cList) {
				if (cm.getAr_name().equals(name)) {
					// Concatenating with "" turns ar_code into a String. If no country matches,
					// the method returns the empty string.
					String ar_code = cm.getAr_code()+"";
					return ar_code;
				}
			}
		} else {
			for (LocalMode cm : fList) {
				if (cm.getAr_name().equals(name)) {
					String ar_code = cm.getAr_code()+"";
					return ar_code;
				}
			}
		}

		return "";
	}

	// 获取指定地名的子区域/城市 代码
	private String getSAreaCode(String Pname, String Sname) {

		// Looks for the city only under the country with the given name. With no match, the result
		// is the empty string.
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

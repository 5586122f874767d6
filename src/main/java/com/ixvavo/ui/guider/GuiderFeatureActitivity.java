/*
 * Lets a guide pick service tags from six category tabs and returns the picks to the calling
 * screen. onCreate binds the views and wires the listeners. When the base activity calls
 * doInViewComplete, the tag list is fetched through a caching HTTP helper, parsed with Gson and
 * handed to the ClickToMoveLayout together with the saved selection. Tapping a tab works out where
 * the tab's center sits, asks the layout to show that category's tags there and refreshes every
 * tab icon. Save joins the chosen ids with "|" and puts them on the result intent.
 */
package com.ixvavo.ui.guider;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavo.R;
import com.ixvavo.model.SingleTitleModel;
import com.ixvavo.ui.guider.interfaces.TitleChangeLister;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.Register2SPUtil;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.widget.ClickToMoveLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuiderFeatureActitivity extends BaseActivity implements View.OnClickListener,TitleChangeLister {
	/**
	 * Maps each category number to its tab, using the same keys that show() and
	 * checkTitleShowState use; changeDrawable calls tvMap.get on those keys without a null check,
	 * so a key missing here throws.
	 */
	Map<Integer, TextView> tvMap = new HashMap<Integer, TextView>();
	TextView guider_feature_zuche, // 租车
			guider_feature_hotel, // 酒店
			guider_feature_girl, // 美女导游
			guider_feature_shajia, // 沙嘉
			guider_feature_manager,// 业管
			guider_feature_mm; // 夜店
	ClickToMoveLayout guider_feature_single_title_area;
	LinearLayout guider_feature_root;
	HorizontalScrollView guider_feature_sv;
	/**
	 * Tag list from the last successful fetch; it stays null until the request succeeds with code
	 * 0.
	 */
	ArrayList<SingleTitleModel> tempL;
	/**
	 * Horizontal center of the last tapped tab after subtracting the scroll offset; it is -1 until
	 * the first tab tap.
	 */
	int mid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_feature);
		// Runs before initData, which calls methods on the views looked up here.
		findViews();
		initData();
	}

	private void initData() {
		title.setText(getResources().getString(R.string.guider_feature_title));
		btn_next.setText(getResources().getString(R.string.guider_sex_save));
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		guider_feature_zuche.setOnClickListener(this);
		// Posted so it runs after layout, when getWidth returns a real value. For example, at
		// density 2 with a 120px-wide tab, it scrolls to 32 + 60 = 92px.
		guider_feature_zuche.post(new Runnable() {
			@Override
			public void run() {
				guider_feature_sv.scrollTo(UnitCaseChangeUtil.dip2px(
						GuiderFeatureActitivity.this, 16)
						+ guider_feature_zuche.getWidth() / 2, 0);
			}
		});
		guider_feature_hotel.setOnClickListener(this);
		guider_feature_girl.setOnClickListener(this);
		guider_feature_shajia.setOnClickListener(this);
		guider_feature_manager.setOnClickListener(this);
		guider_feature_mm.setOnClickListener(this);

		// The keys 1, 2, 7, 4, 8 and 9 match the position arguments in onClick and
		// checkTitleShowState.
		tvMap.put(1, guider_feature_zuche);
		tvMap.put(2, guider_feature_hotel);
		tvMap.put(7, guider_feature_girl);
		tvMap.put(4, guider_feature_shajia);
		tvMap.put(8, guider_feature_manager);
		tvMap.put(9, guider_feature_mm);
	}

	@Override
	public void doInViewComplete() {
		initKeyValueTable();
	}

	private void initKeyValueTable() {
		HttpCacheUtil.getDatafromUrl(
				"http://api.guide-app.example/api/guide/get_all_service_type",
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						showPrograssBarPop(guider_feature_root);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								// Only code 0 is parsed; any other code closes the progress bar
								// without showing anything.
								JSONArray jsa = response.getJSONArray("data");
								Gson gson = new Gson();
								// The TypeToken keeps the generic element type, so Gson builds
								// SingleTitleModel items instead of untyped maps.
								tempL = gson
										.fromJson(
												jsa.toString(),
												new TypeToken<ArrayList<SingleTitleModel>>() {
												}.getType());
								// 初始化标签
								guider_feature_single_title_area
										.putSingleTitleModel(tempL,
												Register2SPUtil
														.readRegisterInfo(
																GuiderFeatureActitivity.this,
																"gu_service_info"),
												GuiderFeatureActitivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block closes the progress bar on success, on a non-zero
							// code and on a JSON parse error alike.
							disMissPrograssBarBarrier();
						}
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastUtils.show(GuiderFeatureActitivity.this,
								throwable.getMessage());
						disMissPrograssBarBarrier();
					}
				});
	}

	private void findViews() {
		findCommonView();
		guider_feature_zuche = (TextView) findViewById(R.id.guider_feature_zuche);
		guider_feature_hotel = (TextView) findViewById(R.id.guider_feature_hotel);
		guider_feature_girl = (TextView) findViewById(R.id.guider_feature_girl);
		guider_feature_shajia = (TextView) findViewById(R.id.guider_feature_shajia);
		guider_feature_single_title_area = (ClickToMoveLayout) findViewById(R.id.guider_feature_single_title_area);
		guider_feature_root = (LinearLayout) findViewById(R.id.guider_feature_root);
		guider_feature_manager = (TextView) findViewById(R.id.guider_feature_manager);
		guider_feature_mm = (TextView) findViewById(R.id.guider_feature_mm);
		guider_feature_sv = (HorizontalScrollView) findViewById(R.id.guider_feature_sv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_next:
			// With nothing selected, the activity stays open and returns no result.
			if (guider_feature_single_title_area.getResultList().size() == 0) {
				ToastUtils.show(this, "你还没有选择任何标签");
				break;
			}
			String guServiceInfo = "";
			Intent intent = getIntent();
			for (int i = 0; i < guider_feature_single_title_area
					.getResultList().size(); i++) {
				// Builds the ids separated by "|" with no trailing separator. For example, ids 3,
				// 5 and 11 become "3|5|11".
				guServiceInfo = guServiceInfo
						+ guider_feature_single_title_area.getResultList()
								.get(i).getS_id();
				if (i != guider_feature_single_title_area.getResultList()
						.size() - 1)
					guServiceInfo = guServiceInfo + "|";
			}
			// Reuses the intent that started this activity as the result carrier.
			intent.putExtra("guServiceInfo", guServiceInfo);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.guider_feature_zuche:
			// The center of the tab's left and right edges minus the current scroll offset. For
			// example, left 100, right 200 and scrollX 40 give 150 - 40 = 110.
			mid = (guider_feature_zuche.getLeft() + guider_feature_zuche.getRight()) / 2
					- guider_feature_sv.getScrollX();
			show(1, mid);
			break;
		case R.id.guider_feature_hotel:
			mid = (guider_feature_hotel.getLeft() + guider_feature_hotel.getRight()) / 2
					- guider_feature_sv.getScrollX();
			show(2, mid);
			break;
		case R.id.guider_feature_girl:
			// When the stored "sex_key" equals "1", this tab shows a toast and opens nothing.
			if ("1".equals(Register2SPUtil.readRegisterInfo(this,
					"sex_key"))) {
				ToastUtils.show(this, "你不是女生无法提供该服务");
				break;
			}
			mid = (guider_feature_girl.getLeft() + guider_feature_girl
					.getRight()) / 2 - guider_feature_sv.getScrollX();
			show(7, mid);
			break;
		case R.id.guider_feature_shajia:
			mid = (guider_feature_shajia.getLeft() + guider_feature_shajia
					.getRight()) / 2 - guider_feature_sv.getScrollX();
			show(4, mid);
			break;
		case R.id.guider_feature_manager:
			mid = (guider_feature_manager.getLeft() + guider_feature_manager
					.getRight()) / 2 - guider_feature_sv.getScrollX();
			show(8, mid);
			break;
		case R.id.guider_feature_mm:
			mid = (guider_feature_mm.getLeft() + guider_feature_mm.getRight()) / 2
					- guider_feature_sv.getScrollX();
			show(9, mid);
			break;
		}
	}

	private void show(int position, int mid) {
		// Icons are refreshed before the layout is asked to show the tapped category.
		checkTitleShowState(position);
		guider_feature_single_title_area
									.showPosition(position,mid);
	}

	// 说一下这个规则，点击任何一个的时候，比如点击了汽车，
	// 那么就判断汽车的list是不是等于汽车max的值，如果是的话那么显示灰色
	// 如果不是的话显示高亮
	public void checkTitleShowState(int position) {
		changeDrawable(position, 1, R.drawable.guider_zuche,
				R.drawable.guider_zuche_gray,
				guider_feature_single_title_area.getZucheList().size(),
				guider_feature_single_title_area.getZucheMaxSize());

		changeDrawable(position, 2, R.drawable.guider_hotel,
				R.drawable.guider_hotel_gray,
				guider_feature_single_title_area.getHotelList().size(),
				guider_feature_single_title_area.getHotelMaxSize());

		changeDrawable(position, 7, R.drawable.guider_guide,
				R.drawable.guider_guide_gray,
				guider_feature_single_title_area.getGirlList().size(),
				guider_feature_single_title_area.getGirlMaxSize());

		changeDrawable(position, 4, R.drawable.guider_shajia,
				R.drawable.guider_shajia_gray,
				guider_feature_single_title_area.getShajiaList().size(),
				guider_feature_single_title_area.getShajiaMaxSize());

		changeDrawable(position, 8, R.drawable.btn_manager_hover,
				R.drawable.btn_manager,
				guider_feature_single_title_area.getManagerList().size(),
				guider_feature_single_title_area.getManagerMaxSize());

		changeDrawable(position, 9, R.drawable.btn_yedian_hover,
				R.drawable.btn_yedian,
				guider_feature_single_title_area.getMMList().size(),
				guider_feature_single_title_area.getManagerMaxSize());
	}

	/**
	 * The parameter names are swapped relative to the callers: maxListValue receives the list size
	 * and nowValue receives the max. Only their equality matters here.
	 */
	private void changeDrawable(int clickPosition, int myPosition,
			int chooseResource, int notChooseResource, int maxListValue,
			int nowValue) {
		Drawable d;
		// The second resource is used only when the two counts are equal and this tab was not the
		// one just tapped. The tapped tab, or any tab whose counts differ, gets the first
		// resource. For example, a list of 3 with a max of 3 uses the second resource unless this
		// tab was tapped.
		if (maxListValue == nowValue && clickPosition != myPosition) {
			d = getResources().getDrawable(notChooseResource);
			// setCompoundDrawables draws a drawable at its set bounds, so each drawable is sized
			// to its minimum width and height first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		} else {
			d = getResources().getDrawable(chooseResource);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		}
		// The drawable goes in the top slot and replaces whatever icon was there before.
		tvMap.get(myPosition).setCompoundDrawables(null, d, null, null);
	}

	@Override
	public void onTitleChange(int position) {
		// Lets the layout trigger an icon refresh after it changes a selection, using the position
		// it reports.
		checkTitleShowState(position);
	}
}

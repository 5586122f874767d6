/*
 * Shows a grid of six partner-type cards, chosen by the logged-in user's gender, and records the
 * chosen type with the server. Once the view is complete, getOrSaveConditions(null) fetches the
 * saved type and stores it under "pc_kinds". It then fills the shared list through initData, so
 * the card whose text matches the stored type is marked selected. The same list object is handed
 * to PartnerTypeGridAdapter, which reads it directly after notifyDataSetChanged. When a card is
 * tapped, the adapter calls getOrSaveConditions with that card's type, and a successful save sets
 * RESULT_OK and closes the activity.
 */
package com.ixvavo.ui.partner;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.PartnerConditionModel;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerTypeActivity extends BaseActivity {

	/**
	 * The adapter holds this same list reference, so cards must be added to this object; assigning
	 * a new list would leave the grid empty.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private PartnerTypeGridAdapter adapter;
	private GridView gridView;
	LinearLayout partner_type_root;
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<PartnerConditionModel>() {
	}.getType();
	PartnerConditionModel partnerConditionModel = new PartnerConditionModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.partner_type);
		init();
	}

	private void init() {
		findCommonView();
		partner_type_root = (LinearLayout) findViewById(R.id.partner_type_root);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_pre.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.GONE);
		title.setText(getString(R.string.partner_type_title));
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new PartnerTypeGridAdapter(this, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	@Override
	public void doInViewComplete() {
		// A null argument sends no pcKinds parameter, which makes the request a read of the saved
		// type rather than a save.
		getOrSaveConditions(null);
	}

	/**
	 * Each call appends six cards without clearing the list first. A user gender of "1" leads here
	 * with true and shows the girl_ set; any other value shows the boy_ set.
	 */
	private void initData(Boolean isMale) {
		if (isMale == false) {
			initData(R.drawable.boy_dashu, getString(R.string.boy_dashu));
			initData(R.drawable.boy_guimi, getString(R.string.boy_guimi));
			initData(R.drawable.boy_nanshen, getString(R.string.boy_nanshen));
			initData(R.drawable.boy_siwen, getString(R.string.boy_siwen));
			initData(R.drawable.boy_xuesheng, getString(R.string.boy_xuesheng));
			initData(R.drawable.boy_all, getString(R.string.boy_all));
		} else {
			initData(R.drawable.girl_luoli, getString(R.string.girl_luoli));
			initData(R.drawable.girl_nvshen, getString(R.string.girl_nvshen));
			initData(R.drawable.girl_yujie, getString(R.string.girl_yujie));
			initData(R.drawable.girl_yinzhuo, getString(R.string.girl_yinzhuo));
			initData(R.drawable.girl_aojiao, getString(R.string.girl_aojiao));
			initData(R.drawable.girl_all, getString(R.string.girl_all));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one card map: resID is the drawable, kinds is the display text that is later sent as
	 * pcKinds, and isFront and isSelected are "0"/"1" strings read by the adapter.
	 */
	private void initData(int resID, String pc_kinds) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("resID", resID);
		map.put("isFront", "0");// 牌子状态（0：正面，1：背面）
		map.put("kinds", pc_kinds);

		// A card is marked selected only when its display text equals the stored value exactly; if
		// nothing is stored, equals returns false and the card gets "0".
		String saveKings = SharedPreferenesManager.getConfigString("pc_kinds");
		if (pc_kinds.equals(saveKings)) {
			map.put("isSelected", "1");// 是否是选项判断 （0:否 1：是）
		} else {
			map.put("isSelected", "0");// 是否是选项判断 （0:否 1：是）
		}

		list.add(map);
	}

	/**
	 * 获取（pcKinds 为 null 时）或保存伴侣类型
	 */
	public void getOrSaveConditions(final String pcKinds) {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		if (pcKinds != null) {
			params.put("pcKinds", pcKinds);
		}

		// The same endpoint serves both reading and saving; only the presence of pcKinds tells
		// them apart.
		String urlKey = "http://api.partner.example/api/partner_new/getOrSaveConditions";
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// With no network the user only sees a toast; the request is still issued, just
				// without the progress overlay.
				if (!IsNetAvailable()) {
					ToastUtils.show(PartnerTypeActivity.this,
							getString(R.string.msg_network_invaliable));
				} else {
					showPrograssBarPop(partner_type_root);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					// Only code 0 is acted on; any other code falls through, and the finally block
					// still removes the progress bar.
					switch (code) {
					case 0:

						if (pcKinds == null) {

							// The value is stored before initData runs, so the selection check in
							// initData compares against this fresh value.
							String kings = jsonObject.getJSONObject("data")
									.getString("pc_kinds");

							SharedPreferenesManager.saveConfigString(
									"pc_kinds", kings);
							if ("1".equals(SharedPreferenesManager
									.getCurrentLogin().getU_gender())) {
								initData(true);
							} else {
								initData(false);
							}
						} else {
							// A non-null pcKinds means a save succeeded, so the caller receives
							// RESULT_OK and the screen closes.
							setResult(RESULT_OK);
							closeActivity();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even when the JSON lacks code or data, so the progress overlay never
					// stays on screen after a response.
					disMissPrograssBarBarrier();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				throwable.getMessage();
				disMissPrograssBarBarrier();
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

}

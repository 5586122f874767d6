/*
 * Shows a paged, pull-to-refresh grid of guides, loaded either by service type or by keyword
 * search. The intent's sType picks the mode: a non-zero value queries the service endpoint, while
 * zero switches to the search endpoint and hides the title bar. Each request is built from
 * currentPage and the mode fields, and its response is parsed into GuideModel items that are
 * merged into guideList, which the grid adapter reads directly. Pull down resets to page 1, pull
 * up advances one page, and the search fragment's callback restarts at page 1 with the new
 * keyword; failed or empty later pages step currentPage back.
 */
package com.ixvavo.ui.guider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.GuideModel;
import com.ixvavo.ui.guider.adapter.GuiderItemGridViewAdapter;
import com.ixvavo.ui.guider.fragment.SearchFragment;
import com.ixvavo.ui.guider.interfaces.ToSearch;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.util.HttpCacheUtil;
import com.yj.util.NetworkUtils;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向导导游服务
 * 
 */
public class GuiderGuideActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ToSearch {
	private PullToRefreshGridView guider_guide_item_gv;
	private LinearLayout guider_guide_root;
	private GuiderItemGridViewAdapter GAdapter;

	/**
	 * Page number sent with every request, starting at 1. It is incremented before a load-more
	 * request and rolled back by setData or loadFailed when that page yields nothing.
	 */
	private int currentPage = 1;

	private int sType;

	private String keyWord;

	private String urlKey;
	String urlSearch;

	Gson gson = new GsonBuilder().create();

	private List<GuideModel> guideList = new ArrayList<GuideModel>();
	/**
	 * Gson needs this captured generic type to deserialize into List<GuideModel> rather than a raw
	 * list.
	 */
	private Type listType = new TypeToken<List<GuideModel>>() {
	}.getType();

	String url;
	String titleName;

	// 判断是否是搜索模式
	boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_guide);
		findViews();
		initData();
	}

	private void initData() {
		urlKey = "http://api.travelapp.example/api/guide/getByCodeAndService";
		urlSearch = "http://api.travelapp.example/api/guide/search";
		Intent intent = this.getIntent();
		// The extras are read without a null check, so the activity must be started with a bundle
		// holding title, sType and keyword.
		titleName = intent.getExtras().getString("title");
		sType = this.getIntent().getExtras().getInt("sType");
		keyWord = this.getIntent().getExtras().getString("keyword");
		title.setText(titleName);
		initSearch(keyWord);
		this.initGuiderItemGridView();
		initViews();
		// Example: sType 3 uses getByCodeAndService, while sType 0, or a missing int extra (which
		// reads as 0), uses the search URL.
		if (sType != 0) {
			url = urlKey;
		} else {
			isSearch = true;
			url = urlSearch;
			title_framelayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void doInViewComplete() {
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.show(this, "网络不可用");
		} else {
			// The progress popup is dismissed in both onSuccess and onFailure of the request.
			showPrograssBarPop(guider_guide_root);
			getDataFromUrl();
		}

	}

	private void initSearch(String keyWord) {
		SearchFragment sf = new SearchFragment(keyWord);
		sf.setToSearch(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.guider_guide_search_fl, sf);
		ft.commit();
	}

	private void getDataFromUrl() {
		RequestParams params = prepareParams();
		HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
			public void onSuccess(int arg0, JSONObject jsonObject) {
				// 关闭进度框
				disMissPrograssBarBarrier();

				super.onSuccess(arg0, jsonObject);
				int code;
				try {
					code = jsonObject.getInt("code");
					// A code of 0 marks success. Any other code, or a body that throws
					// JSONException, goes through loadFailed so a pending load-more page is rolled
					// back.
					if (code == 0) {
						List<GuideModel> tempList = json2List(jsonObject);
						setData(tempList);
					} else {
						loadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadFailed();
					ToastUtils.show(GuiderGuideActivity.this, "网络不给力");
				}
			}
			

			private List<GuideModel> json2List(JSONObject jsonObject)
					throws JSONException {
				List<GuideModel> tempList = new ArrayList<GuideModel>();
				JSONObject dataJSONObject = jsonObject.getJSONObject("data");
				JSONArray jsonArray = dataJSONObject.getJSONArray("guidelist");

				// The raw guide array is cached under a key built from urlKey, page and sType; for
				// example, page 2 with sType 3 gives urlKey + "/2/3" before name conversion.
				mCache.put(FLFile.changeUrlToName(urlKey + "/" + currentPage
						+ "/" + sType), jsonArray.toString());

				tempList = gson.fromJson(jsonArray.toString(), listType);
				return tempList;
			}

			public void onFailure(Throwable arg0, String arg1) {
				// 关闭进度框
				disMissPrograssBarBarrier();
				ToastUtils.show(GuiderGuideActivity.this, "网络不给力");
				loadFailed();
			}
		});
	}

	/**
	 * 准备访问网络需要的参数
	 * 
	 * @return
	 */
	private RequestParams prepareParams() {
		RequestParams params = BaseRequestParams.getRequestParams();
		// Example: sType 3 on page 2 sends arCode -256, sType "3" and page "2". In search mode
		// only keyword and page are sent.
		if (sType != 0) {
			params.put("arCode", "-256");
			params.put("sType", sType + "");
			params.put("page", currentPage + "");
		} else {
			params.put("keyword", keyWord);
			params.put("page", currentPage + "");
		}
		return params;
	}

	/**
	 * 填充数据
	 * 
	 * @param tempList
	 */
	private void setData(List<GuideModel> tempList) {
		// An empty page 1 means no match, so the list is emptied and the grid redrawn. An empty
		// later page means the end was passed, so currentPage steps back, for example from 4 to 3,
		// and the next pull-up asks for 4 again.
		if (tempList.isEmpty()) {
			guider_guide_item_gv.onRefreshComplete();
			// 当跳转到没有更多页面时当前页应该回转
			if (currentPage == 1) {
				this.guideList.clear();
				GAdapter.notifyDataSetChanged();
				ToastUtils.show(this, "不存在此向导");
			} else {
				currentPage--;
				ToastUtils.show(this, "没有更多了");
			}
		} else {
			// Page 1 replaces the list and later pages append to it. Because guideList is the
			// adapter's own list, notifyDataSetChanged is enough to redraw.
			if (currentPage == 1) {
				this.guideList.clear();
			}
			guideList.addAll(tempList);
			GAdapter.notifyDataSetChanged();
			guider_guide_item_gv.onRefreshComplete();
		}
	}

	private void loadFailed() {
		guider_guide_item_gv.onRefreshComplete();
		// The page never drops below 1, so a failed first page leaves currentPage at 1.
		if (currentPage > 1) {
			currentPage--;
		}
	}

	/**
	 * 初始化视图。
	 */
	private void initViews() {
		btn_pre.setOnClickListener(this);
		initRefresh();
	}

	/**
	 * 设置刷新。
	 */
	private void initRefresh() {
		guider_guide_item_gv.getLoadingLayoutProxy().setLastUpdatedLabel("上次加载");
		guider_guide_item_gv.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		guider_guide_item_gv.getLoadingLayoutProxy().setRefreshingLabel(
				"正在刷新");
		guider_guide_item_gv.getLoadingLayoutProxy().setReleaseLabel("松开开始刷新");
		guider_guide_item_gv.setMode(PullToRefreshBase.Mode.BOTH);
		guider_guide_item_gv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<HeaderGridView> refreshView) {
						// 下拉刷新
						currentPage = 1;
						getDataFromUrl();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<HeaderGridView> refreshView) {
						// 上拉加载更多
						currentPage++;
						getDataFromUrl();
					}

				});
		guider_guide_item_gv.setOnItemClickListener(this);
	}

	/**
	 * 初始化图片适配器
	 */
	private void initGuiderItemGridView() {
		GAdapter = new GuiderItemGridViewAdapter(this, guideList);
		guider_guide_item_gv.setAdapter(GAdapter);
	}

	/**
	 * 获取视图
	 */
	private void findViews() {
		findCommonView();
		guider_guide_item_gv = (PullToRefreshGridView) findViewById(R.id.guider_guide_item_gv);
		guider_guide_root = (LinearLayout) findViewById(R.id.guider_guide_root);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GuiderSingleActivity.class);
		// getItemId returns the guide's u_id parsed as a long, which is passed on as a string
		// extra.
		String uId = GAdapter.getItemId(position) + "";
		intent.putExtra("uId", uId);
		intent.putExtra("user", "other");
		startActivity(intent);
	}

	@Override
	public void toSearch(String text) {
		// Restarting at page 1 makes setData replace the grid contents with the keyword's results
		// rather than append them.
		currentPage = 1;
		keyWord = text;
		if (!isSearch) {
			title.setText(titleName);
		}
		getDataFromUrl();
	}
}

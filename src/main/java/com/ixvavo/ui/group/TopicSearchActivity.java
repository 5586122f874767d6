/*
 * Searches topics by keyword and shows the results in a pull-to-refresh list whose first adapter
 * row is a search box. The keyword comes from the launching intent or from that search box. Each
 * request goes through setParams and then getByCodeAndService, which posts the keyword, page
 * number and page size. On success, setData merges the returned list into topicList, which the
 * adapter shares. A refresh resets currentPage to 1 and load-more advances it, each after a
 * two-second delay. A failed or rejected page request steps the page counter back.
 */
package com.ixvavo.ui.group;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TopicModel;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh and load-more callbacks, which are registered in init.
 */
public class TopicSearchActivity extends BaseActivity implements XListView.IXListViewListener {

	private AlertDialog ProgressDialog;

	private XListView mListView;
	/**
	 * Holds the same topicList instance, so setData's changes reach the adapter after
	 * notifyDataSetChanged.
	 */
	private TopicSearchAdapter mAdapter;

	private Handler mHandler;



	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Called from init and from the adapter's search button. It must run before setParams, because
	 * setParams reads both the keyword and the page.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		// a new keyword is a new search, from its first page
		currentPage = 1;
	}

	// 导航栏
	private TextView title;
	private TextView btn_pre;

	private List<TopicModel> topicList = new ArrayList<TopicModel>();

	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<List<TopicModel>>() {
	}.getType();

	private RequestParams params;

	/**
	 * One-based page sent as "page". Load-more raises it, and setKeyword or a refresh resets it to
	 * 1.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent as "perPage". A page shorter than this tells setData that no more pages
	 * remain.
	 */
	private static final int PERPAGE = 20;
	private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();

	// 各项数据的url地址
	private String urlKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topiclist);
		// The dialog opened here is closed in onFinish of the first request started by init.
		setProgress();
		init();
	}

	public void init() {
		// 会话框点击事件
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		// 会话框标题
		title = (TextView) findViewById(R.id.title);
		title.setText("搜索话题");
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		mListView = (XListView) findViewById(R.id.refresh_topiclist);
		// Load-more starts enabled; setData turns it off once a short or empty page arrives.
		mListView.setPullLoadEnable(true);
		mAdapter = new TopicSearchAdapter(this, topicList, mImageFetcher);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The adapter's search box sits at adapter position 0, and the code treats the
				// first two list positions as non-topic rows. Topic i therefore sits at position i
				// + 2, and positions outside the list are ignored.
				if (topicList != null && topicList.size() > 0 && (position - 2) < topicList.size()&& (position - 2) >= 0) {
					Intent TopicIntent = new Intent();
					TopicIntent.setClass(TopicSearchActivity.this,TopicActivity.class);
					TopicIntent.putExtra("tId",topicList.get(position - 2).getT_id() + "");
					intentTo(TopicIntent);
				}
			}
		});
		mListView.setXListViewListener(this);
		mHandler = new Handler();

		keyword = getIntent().getStringExtra("keyword");
		// Goes through the setter rather than the field so that currentPage is reset to 1 as well.
		this.setKeyword(keyword);

		urlKey = "http://api.travelapp.example/api/group/tuijiantopic";
		setParams();
		getByCodeAndService();


	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The delay is two seconds. The page is reset inside the delayed task, so a load-more
		// posted just before it could still change it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				setParams();
				getByCodeAndService();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advanced before the request; onFailure, or a non-zero code, steps it back so the
				// same page is asked for next time.
				currentPage = currentPage + 1;
				setParams();
				getByCodeAndService();
			}
		}, 2000);
	}

	/**
	 * Reads a cached page keyed by URL, page and user id. When it is present, that page goes
	 * through setData just as a server reply would.
	 */
	private String getDataFromCache() {
		String dataJsonFormate = mCache.getAsString(FLFile
				.changeUrlToName(urlKey + "/" + currentPage + uId));
		if (!StringUtil.isEmpty(dataJsonFormate)) {
			List<TopicModel> tempList = gson.fromJson(dataJsonFormate,
					collectionType);
			setData(tempList);
		}
		return dataJsonFormate;
	}

	/**
	 * Rebuilds the parameters from scratch each time, so values from an earlier request do not
	 * remain.
	 */
	public void setParams() {
		params = BaseRequestParams.getRequestParams();
		params.put("keyword", this.getKeyword());
		params.put("page", currentPage + "");
		params.put("perPage", PERPAGE + "");
	}

	public void getByCodeAndService() {
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				// The page never drops below 1.
				if (currentPage > 1) {
					currentPage = currentPage - 1;
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						List<TopicModel> tempList = new ArrayList<TopicModel>();
						JSONObject jo = jsonObject.getJSONObject("data");
						JSONArray jsonArray = jo.getJSONArray("list");

						// Stores the raw list under a key built from the URL and page number only.
						mCache.put(
								FLFile.changeUrlToName(urlKey + "/"+ currentPage),
								jsonArray.toString());
						// Gson turns the JSON array into TopicModel objects via collectionType.
						tempList = gson.fromJson(jsonArray.toString(),collectionType);
						setData(tempList);
					} else if (currentPage > 1) {
						currentPage = currentPage - 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Also closes the dialog from onCreate for later requests; onLoad then stops
				// whichever refresh or load animation is running.
				setCloseProgress();
				onLoad();
			}

		});
	}

	private void setData(List<TopicModel> tmpList) {
		// This check runs before the page-1 branch. On an empty first page, that branch turns
		// load-more back on, and then the size check below turns it off again.
		if (tmpList.isEmpty()) {
			Toast.makeText(getApplicationContext(),"搜索不到更多话题",Toast.LENGTH_SHORT).show();
			mListView.hideFooterLine();
			mListView.setPullLoadEnable(false);
		}
		// A first page replaces the list instead of appending to it, and restores load-more for
		// the new search.
		if (currentPage == 1) {
			mListView.ShowFooterLine();
			mListView.setPullLoadEnable(true);
			topicList.clear();
		}
		// Passes the keyword to the adapter so the search box row is filled with it when it is
		// next built.
		mAdapter.setKeywords(keyword);
		topicList.addAll(tmpList);
		mAdapter.notifyDataSetChanged();
		// For example, with PERPAGE 20, a page of 7 topics is appended and then load-more is
		// turned off; a full page of 20 leaves it on.
		if (PERPAGE > tmpList.size()) {
			mListView.hideFooterLine();
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 显示进度条
	 */
	private void setProgress() {
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 关闭进度条
	 */
	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}

}

/*
 * Shows a paged list of guides under a rotating header of travel offers, with a filter popup for
 * area, service type and order, plus a keyword search bar. The fields page, order, arCode, sType,
 * isSearch and keyWord form the shared query state. getDataFromUrl and getDataFromAll turn that
 * state into a request, and each successful reply goes through JsonObj2List into setData, which
 * replaces or extends guiderList and sets pull-to-load. Filter clicks, the search bar, pull
 * gestures and the static getOneCase (via CaseHandler) change the query state and then refetch.
 * onCreate also checks for a newer app version and can show a blocking update popup.
 */
package com.ixvavo.ui.guider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.CountryModel;
import com.ixvavo.model.GuideModel;
import com.ixvavo.model.RecommendCaseModel;
import com.ixvavo.model.TravelModel;
import com.ixvavo.model.UpdateInfo;
import com.ixvavo.service.UpdateService;
import com.ixvavo.ui.guider.adapter.GuiderMainContentAdapter;
import com.ixvavo.ui.guider.adapter.GuiderMainContentAdapter.ItemViewHolder;
import com.ixvavo.ui.guider.adapter.GuiderMainViewPagerAdapter;
import com.ixvavo.ui.login.LoginActivity;
import com.yj.chat.GlobalData;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.AboveVersion;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.NetworkUtils;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;
import com.yj.widget.CheckSingleTitleLayout;
import com.yj.widget.MyViewPager;
import com.yj.widget.interfaces.OnPageChangeLister;
import com.yj.widget.interfaces.ViewMaker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, key and list-pull listener, so the title buttons, the search
 * controls and the update-popup buttons all meet in the single onClick switch on view ids.
 */
public class GuiderMainActivity extends BaseActivity implements OnClickListener, IXListViewListener,OnKeyListener{
	// 页面指示点
	ArrayList<ImageView> pointList = new ArrayList<ImageView>();
	// 服务类型
	private final static int RENT_CAR = 1, HOTEL = 2, SHAJIA = 4,SERVICE=7,MANAGER=8,MM=9;
	/**
	 * Message what used by getOneCase to hand a RecommendCaseModel to CaseHandler.
	 */
	private static final int CASE_RECOMMEND=11;
	PageHandler pagerHandler;
	/**
	 * Static, so the static getOneCase can reach the live activity. It is assigned a CaseHandler
	 * in onCreate, and the pull-to-refresh and load-more delays are also posted on it.
	 */
	private static Handler mHandler;
	static Handler imageHandler = new Handler();
	/**
	 * Keyboard show and hide requests are posted here so they run on a later pass of the main
	 * looper.
	 */
	private static Handler immHandler = new Handler();
	RelativeLayout guider_main_head;
	/**
	 * User id seen at the previous onResume. A change of user triggers a new guide-status lookup
	 * for btn_next.
	 */
	String lastId;
	public static final String EXTRA_ORDER="order_sign";
	public static final String EXTRA_LOCAL="local_sign";
	public static final String EXTRA_SERVERTYPE="serverType_sign";
	
	UpdateInfo updateInfo;
	// pagerView
	MyViewPager guider_main_vp;

	// guider_main_vp_ll
	LinearLayout guider_main_posion_ll;

	/**
	 * Made visible when the first page comes back empty, and hidden again by a non-empty reply or
	 * the back key.
	 */
	LinearLayout guider_main_noresult;
	// 每页条数
	int prePage = 20;
	// pager
	GuiderMainViewPagerAdapter pagerAdapter;
	// 屏幕宽高
	int pagerWindowWidth = -1, pagerWindowHeight = -1, pagerScrollDelay = 5000;// 滚屏延迟时间
	List<ImageView> photoList = new ArrayList<ImageView>();

	// 页面
	private int page = 1,order=1,arCode=-256,sType=-256;
	// saved state key
	private final String FIRST_SIGN = "first";
	// view
	private XListView guider_main_body_lv;
	private ImageView guider_main_search;
	private CheckSingleTitleLayout guider_main_pop_singletitle,guider_main_pop_type,guider_main_pop_hotortime;
	// type
	private Type collectionType = new TypeToken<List<GuideModel>>() {
	}.getType();
	private Type countryType = new TypeToken<List<CountryModel>>() {
	}.getType();
	// gson
	Gson gson = new GsonBuilder().create();
	// adapter
	private GuiderMainContentAdapter adapter;
	// dataList
	private List<GuideModel> guiderList = new ArrayList<GuideModel>();

	// pop country list
	private List<CountryModel> countriesList;

	/**
	 * urlKey serves the filtered list and urlSearch serves keyword search. getDataFromUrl picks
	 * one of them from isSearch.
	 */
	private String urlKey = "http://api.guideapp.example/api/guide/getByCodeAndService",
			urlSearch = "http://api.guideapp.example/api/guide/search";
	// status
	boolean isGuider;
	
	// search
	private EditText guider_search_word_et;
	private ImageView guider_search_search_iv;
	FrameLayout guider_main_search_fl;
	/**
	 * When true, requests go to urlSearch and send keyWord instead of the area, type and order
	 * filters.
	 */
	boolean isSearch;
	private String keyWord;
	
	// views-popu
	private FrameLayout guider_main_root;
	RelativeLayout guider_main_rl;
	private PopupWindow pop;
	private View popView;
	PopupWindow versionPop;
	private RelativeLayout guider_barrier_bed;
	/**
	 * Set when the server marks an update as mandatory. It turns the popup's first button into an
	 * exit.
	 */
	boolean must;
	LayoutInflater inflater;
	/**
	 * True until the first onResume. onResume uses it to skip reloading on the first display,
	 * because onCreate has already fetched the list.
	 */
	boolean first=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring first (false once any onResume has run) lets onResume of a recreated activity
		// reload the list when the adapter is empty.
		if(savedInstanceState!=null){
			first=savedInstanceState.getBoolean(FIRST_SIGN);
		}
		setContentView(R.layout.guider_main);
		// findViews must run before initdata, because every init step uses the views it looks up.
		findViews();
		// mHandler is replaced on every creation, so getOneCase reaches the newest instance.
		mHandler=new CaseHandler(this);
		// The intent filters must be read before initdata, because preparePop, initSType and
		// initOrder preselect items from arCode, sType and order.
		getIntentData();
		initdata();

		// Without a network the offer header is hidden and neither the list fetch nor the version
		// check is sent.
		if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
			ToastUtils.show(getApplicationContext(), "网络不可用");
			guider_main_rl.setVisibility(View.GONE);
		} else {
			guider_main_rl.setVisibility(View.VISIBLE);
			getDataFromUrl();
			checkUpdate();
		}
	}

	/**
	 * Missing extras fall back to order 1 and to -256 (no filter) for area and service type.
	 */
	private void getIntentData() {
		Intent intent=getIntent();
		order=intent.getIntExtra(EXTRA_ORDER, 1);
		arCode=intent.getIntExtra(EXTRA_LOCAL, -256);
		sType=intent.getIntExtra(EXTRA_SERVERTYPE, -256);
		
	}

	/**
	 * Fetches the offers for the header pager. It runs on every onResume, so the header refreshes
	 * each time the screen returns.
	 */
	private void getViewPager() {
		String viewPagerUrl="http://api.guideapp.example/api/travel_bargain/lstBargainForGuide";
		HttpCacheUtil.getDatafromUrl(viewPagerUrl, new FirstCacheHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code=response.getInt("code");
					if(code==0){
						JSONArray jsonArray=response.getJSONObject("data").getJSONArray("list");
						Type travelListType=new TypeToken<List<TravelModel>>(){}.getType();
						List<TravelModel>travelList=gson.fromJson(jsonArray.toString(),travelListType);
						// An empty or absent offer list collapses the header. A non-empty one
						// rebuilds the pager and its dots.
						if(travelList==null||travelList.size()==0){
							int h=guider_main_rl.getHeight();
							// The negative top padding equal to the header's own height pulls its
							// content out of view inside the list, in addition to setting it GONE.
							guider_main_rl.setPadding(0, -h, 0, 0);
							guider_main_rl.setVisibility(View.GONE);
						}else{
							pagerAddViews(travelList);
						}
					}else{
						ToastUtils.show(getApplicationContext(), "错误"+code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Any transport failure is surfaced as the throwable's message.
				ToastUtils.show(getApplicationContext(), throwable.getMessage());
			}
			
		});
		
	}

	/**
	 * Same filtered query as the non-search branch of getDataFromUrl, but it goes through the
	 * cache-aware HttpCacheUtil.getDataFromAll with mCache. onResume uses it to refill an empty
	 * list. Unlike getDataFromUrl, it does not roll back page on failure.
	 */
	private void getDataFromAll() {
		String url = urlKey;
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("prePage", prePage);
		// page is sent as a string, while the other values are sent as ints.
		params.put("page", page + "");
		params.put("arCode", arCode);
		params.put("sType", sType);
		params.put("order", order);
		HttpCacheUtil.getDataFromAll(url, mCache, params, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// get guiderList;
						List<GuideModel> tempList = JsonObj2List(jsonObject);
						// check
						setData(tempList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(getApplicationContext(), "网络不给力");
			}
		});

	}

	/**
	 * Rebuilds one indicator dot per offer. A disabled dot marks the current page, which matches
	 * the scheme in onPageChange.
	 */
	private void pagerAddViews(List<TravelModel> travelList) {
		photoList.clear();
		pointList.clear();
		guider_main_posion_ll.removeAllViews();
		// Example: three offers give three dots, with dot 0 disabled as the starting page.
		for (int i = 0; i < travelList.size(); i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.guider_main_point_selector));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 2dp margin on each side of each dot, converted to pixels for this screen.
			params.setMargins(UnitCaseChangeUtil.dip2px(getApplicationContext(), 2), 0,
					UnitCaseChangeUtil.dip2px(getApplicationContext(), 2), 0);
			imageView.setLayoutParams(params);
			if (i == 0) {
				imageView.setEnabled(false);
			}
			pointList.add(imageView);
			guider_main_posion_ll.addView(imageView);
		}
		// The pager is refreshed only after the dots exist, so onPageChange finds a matching dot
		// list.
		if (guider_main_vp != null && pagerAdapter != null) {
			pagerAdapter.setList(travelList);
			guider_main_vp.refershData();
		}
	}

	/**
	 * Main list fetch. It chooses the URL from isSearch, builds the query with prepareBaseParams,
	 * and passes a success to setData.
	 */
	private void getDataFromUrl() {
		String url;
		if (isSearch) {
			url = urlSearch;
		} else {
			url = urlKey;
		}
		RequestParams params = prepareBaseParams();
		HttpCacheUtil.getDatafromUrl(url, params, new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// get guiderList;
						List<GuideModel> tempList = JsonObj2List(jsonObject);
						// check
						setData(tempList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(getApplicationContext(), "网络不给力");
				// A failed load-more rolls page back so the next attempt asks for the same page
				// again. Example: page 3 fails, page returns to 2, and the next onLoadMore raises
				// it to 3 once more. Page 1 is never lowered.
				if (page > 1) {
					page--;
				}
			}

		});
	}

	/**
	 * Reads data.guidelist and converts it with Gson. A missing data object or guidelist throws
	 * JSONException, which the callers catch, so the list stays unchanged.
	 */
	private List<GuideModel> JsonObj2List(JSONObject jsonObject)
			throws JSONException {
		List<GuideModel> tempList = new ArrayList<GuideModel>();
		JSONArray jsonArray;
		jsonArray = jsonObject.getJSONObject("data").getJSONArray("guidelist");
		tempList = gson.fromJson(jsonArray.toString(), collectionType);
		return tempList;
	}

	/**
	 * Search requests send only paging and keyword. Example: isSearch true with keyWord "x" on
	 * page 1 sends prePage 20, page "1" and keyword "x". Otherwise the request sends arCode, sType
	 * and order.
	 */
	private RequestParams prepareBaseParams() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("prePage", prePage);
		params.put("page", page + "");
		if (isSearch) {
			params.put("keyword", keyWord);
		} else {
			params.put("arCode", arCode);
			params.put("sType", sType);
			params.put("order", order);
		}
		return params;
	}

	/**
	 * Merges a fetched page into guiderList and sets pull-to-load. Example with prePage 20: page 1
	 * with 20 items clears the list, adds 20 and keeps load-more on. Page 2 with 7 items appends
	 * them and turns load-more off. An empty later page only turns load-more off.
	 */
	private void setData(List<GuideModel> tempList) {
		if (tempList.isEmpty()) {
			// An empty first page shows the no-result view but leaves the previous guiderList
			// contents in place.
			if (page == 1) {
				guider_main_noresult.setVisibility(View.VISIBLE);
			} else {
				guider_main_body_lv.hideFooterLine();
				guider_main_body_lv.setPullLoadEnable(false);
			}
		} else {
			guider_main_noresult.setVisibility(View.GONE);
			// Fewer items than prePage means the server has no further page.
			if (tempList.size() < prePage) {
				guider_main_body_lv.hideFooterLine();
				guider_main_body_lv.setPullLoadEnable(false);
			} else {
				guider_main_body_lv.hideFooterLine();
				guider_main_body_lv.setPullLoadEnable(true);
			}
			// Only page 1 replaces the list. Later pages append.
			if (page == 1)
				guiderList.clear();
			guiderList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The search field is wired through onKey, so the Enter key starts a search.
	 */
	private void viewsAddLister() {
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		guider_main_search.setOnClickListener(this);
		guider_search_search_iv.setOnClickListener(this);
		guider_search_word_et.setOnKeyListener(this);
	}

	/**
	 * Looks up the activity's views and inflates the offer header separately, because initListView
	 * attaches it as a list header rather than as part of the layout.
	 */
	private void findViews() {
		inflater=LayoutInflater.from(getApplicationContext());
		guider_main_head = (RelativeLayout) this
				.findViewById(R.id.guider_main_head);
		btn_pre = (TextView) this.findViewById(R.id.btn_pre);
		btn_next = (TextView) this.findViewById(R.id.btn_next);
		guider_main_search = (ImageView) this
				.findViewById(R.id.guider_main_search);
		guider_barrier_bed = (RelativeLayout) this
				.findViewById(R.id.guider_barrier_bed);

		guider_main_body_lv = (XListView) this
				.findViewById(R.id.guider_main_body_ptrsw);
		guider_main_root = (FrameLayout) this
				.findViewById(R.id.guider_main_root);
		guider_main_noresult = (LinearLayout) this
				.findViewById(R.id.guider_main_noresult);

		// Passing the list as parent with attach set to false gives the header list-compatible
		// layout params without adding it yet.
		guider_main_rl = (RelativeLayout) inflater.inflate(R.layout.guider_main_viewpager_layout,
				guider_main_body_lv, false);
		guider_main_vp = (MyViewPager) guider_main_rl.findViewById(R.id.guider_main_vp);
		guider_main_posion_ll = (LinearLayout) guider_main_rl
				.findViewById(R.id.guider_main_posion_ll);

		guider_search_word_et = (EditText) this
				.findViewById(R.id.guider_search_word_et);
		guider_search_search_iv = (ImageView) this
				.findViewById(R.id.guider_search_search_iv);
		guider_main_search_fl = (FrameLayout) this.findViewById(R.id.guider_main_search_fl);

	}

	/**
	 * The order matters: initPopGridView needs the intent filters, and initListView adds the pager
	 * header before the adapter is set.
	 */
	private void initdata() {
		initTitle();
		initPopGridView();
		initViewpager();
		initListView();
		viewsAddLister();
	}

	/**
	 * Swaps the title bar for the search bar, then focuses the field before asking for the
	 * keyboard.
	 */
	public void showSearch() {
		guider_main_head.setVisibility(View.GONE);
		guider_main_search_fl.setVisibility(View.VISIBLE);
		guider_search_word_et.requestFocus();
		showSoftKeyBoard();
	}

	/**
	 * Clears the text and restores the title bar. Callers handle isSearch and page themselves.
	 */
	public void hideSearch() {
		guider_search_word_et.setText("");
		guider_main_search_fl.setVisibility(View.GONE);
		guider_main_head.setVisibility(View.VISIBLE);
		hideKeywordMethod();
	}

	/**
	 * Sizes the pager, wires its adapter and the auto-scroll handler, and keeps the dots in step
	 * with page changes.
	 */
	private void initViewpager() {
		// Posted so it runs after the view is attached. The pager becomes screen-width wide and
		// half as tall, for example 1080 by 540 pixels.
		guider_main_vp.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						WindowUtil.getPhoneWidth(getApplicationContext()),
						WindowUtil.getPhoneWidth(getApplicationContext()) / 2);
				guider_main_vp.setLayoutParams(p);
			}
		});
		pagerAdapter = new GuiderMainViewPagerAdapter(GuiderMainActivity.this);
		guider_main_vp.setAdapter(pagerAdapter);
		pagerHandler = new PageHandler(this);
		guider_main_vp.setPageChangeLister(new OnPageChangeLister() {

			@Override
			public void onPageChange(int page) {
				// The page index is taken modulo the dot count. Example: three dots and page 4
				// give dot 1 as current. With no dots the loop body never runs, so no modulo by
				// zero happens.
				for (int i = 0; i < pointList.size(); i++) {
					if (page % pointList.size() == i) {
						pointList.get(i).setEnabled(false);
					} else {
						pointList.get(i).setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Sets the area button's label with a trailing arrow icon.
	 */
	private void initTitle() {
		btn_pre.setText(getResources().getString(
				R.string.guider_main_title_selectcountry));
		Drawable d = getResources().getDrawable(R.drawable.guider_title_pop);
		// setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
		// are set to its intrinsic minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_pre.setCompoundDrawablePadding(10);
		btn_pre.setCompoundDrawables(null, null, d, null);
	}

	/**
	 * Refreshes the offers, refreshes the guide-status button when needed, and refills an empty
	 * list on any later resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getViewPager();
		String myId = SharedPreferenesManager.getCurrentLogin()
				.getU_id();
		// The status lookup runs on the first resume, when the logged-in id differs from lastId,
		// or when GuiderBeGuiderActivity has left the current id in SUCCESS_BE_GUIDER_ID. The
		// button stays invisible until the reply arrives.
		if (lastId == null
				|| !lastId.equals(myId) || GuiderBeGuiderActivity.SUCCESS_BE_GUIDER_ID.equals(myId)) {
			btn_next.setVisibility(View.INVISIBLE);
			initBeGuider();
			if(GuiderBeGuiderActivity.SUCCESS_BE_GUIDER_ID.equals(myId)){
				// Clearing the static marker makes a successful registration trigger only one
				// extra lookup.
				GuiderBeGuiderActivity.SUCCESS_BE_GUIDER_ID="";
			}
		}
		lastId=SharedPreferenesManager.getCurrentLogin().getU_id();
		// The first resume follows onCreate's own fetch, so it only clears the flag.
		if(first){
			first=false;
		}else if(adapter.getCount()==0){
			page=1;
			getDataFromAll();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Asks the server about the current user. Code 0 shows the member icon and sets isGuider. Any
	 * other code shows a text label and clears isGuider. onClick uses isGuider to route btn_next.
	 */
	private void initBeGuider() {
		RequestParams rp=BaseRequestParams.getRequestParams();
		String myId = SharedPreferenesManager.getCurrentLogin()
				.getU_id();
		rp.put("uId", myId);
		FirstCacheHandler firstHandler = new FirstCacheHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						btn_next.setVisibility(View.VISIBLE);
						btn_next.setText("");
						Drawable d = getResources().getDrawable(R.drawable.guider_selector_main_member);
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						btn_next.setCompoundDrawables(null, null, d, null);
						isGuider = true;
					}else{
						btn_next.setVisibility(View.VISIBLE);
						btn_next.setCompoundDrawables(null, null, null, null);
						btn_next.setText("我要当向导");
						isGuider = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		HttpCacheUtil.getDataFromAll("http://api.guideapp.example/api/guide/view20",
				mCache, rp, firstHandler);
	}

	/**
	 * Attaches the offer header, then the adapter, and opens a guide's profile on item click.
	 */
	private void initListView() {
		guider_main_body_lv.addHeaderView(guider_main_rl);
		guider_main_body_lv.setPullLoadEnable(true);
		adapter = new GuiderMainContentAdapter(getApplicationContext(),
				guiderList);
		guider_main_body_lv.setAdapter(adapter);
		guider_main_body_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats positions 0 and 1 as the two header rows in front of the data,
				// so position 2 maps to guide index 0. Positions past the adapter's count, such as
				// a footer, are ignored.
				if (position >= 2 && position - 2 < adapter.getCount()) {
					toSingleOther(adapter.getGuideList().get(position - 2).getU_id());
				}
			}
		});
		guider_main_body_lv.setXListViewListener(this);
	}
	
	/**
	 * Opens the profile screen for the given user id.
	 */
	private void toSingleOther(String uid) {
		Intent intent = new Intent(this, GuiderSingleActivity.class);
		intent.putExtra("uId", uid);
		intentTo(intent);
	}
	/**
	 * Asks the adapter to set up the views of data rows that are currently visible, with child
	 * indexes offset by the two header rows.
	 */
	@SuppressWarnings("unused")
	private void checkVisible(AbsListView view) {
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		// When the visible range runs past the data, the last child is a non-data row and is
		// dropped from the loop.
		if (count + first - 2 > adapter.getCount()) {
			count--;
		}
		// The loop start skips the header children still on screen: child 2 when first is 0, child
		// 1 when first is 1, and child 0 otherwise. The data index is then first + i - 2.
		int i = first == 0 ? 2 : first == 1 ? 1 : 0;
		for (; i < count; i++) {
			View child = view.getChildAt(i);
			ItemViewHolder itemViewHolder = (ItemViewHolder) child.getTag();
			adapter.initVisibleView(first + i - 2, itemViewHolder);
		}
	}


	/**
	 * countriesList starts empty and is filled later by setPopData, once the area request
	 * completes.
	 */
	private void initPopGridView() {
		countriesList = new ArrayList<CountryModel>();
		preparePop();
	}

	/**
	 * Routes all clicks that target the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			popCountries(v);
			break;
		case R.id.btn_next:
			if (isGuider) {
				toSingle();
			} else {
				toBeGuider();
			}
			break;
		case R.id.common_button_above:
			// A mandatory update leaves no way to continue, so its first button exits. Otherwise
			// the offered version is passed to AboveVersion.aboveVersion and the popup closes.
			if(must){
				versionPop.dismiss();
				finish();
			}else {
				versionPop.dismiss();
				AboveVersion.aboveVersion(getApplicationContext(), updateInfo.getV_version());
			}			
			break;
		case R.id.common_button_update:
			versionPop.dismiss();
			// The download starts directly on Wi-Fi. Other connections first get the confirmation
			// popup from initConnPop.
			if(NetworkUtils.isWifiConnected(getApplicationContext())){
				downNewVersion();
			}else {
				initConnPop();
			}
			break;
		case R.id.guider_main_search://点击搜索
			showSearch();
			break;
		case R.id.guider_search_search_iv://点击×
			// The close control leaves search mode and reloads page 1 of the filtered list.
			hideSearch();
			isSearch=false;
			page=1;
			getDataFromUrl();
			break;
		default:
			break;
		}
	}

	/**
	 * 成为向导
	 */
	private void toBeGuider() {
		// A user without an id is sent to login. Otherwise the registration screen opens with the
		// user id and isRegister set to true.
		String myId = SharedPreferenesManager.getCurrentLogin().getU_id();
		if (StringUtil.isEmpty(myId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intentTo(intent);
		} else {
			Intent intent = new Intent(this, GuiderBeGuiderActivity.class);
			isRegister=true;
			intent.putExtra("uId", myId);
			intent.putExtra("isRegister",isRegister);
			intentTo(intent);
		}
	}

	/**
	 * 当向导到个人信息界面
	 */
	private void toSingle() {
		// Opens the current user's own profile.
		Intent intent = new Intent(this, GuiderSingleActivity.class);
		intent.putExtra("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		intentTo(intent);
	}
	private Boolean isRegister;
	/**
	 * 展开筛选弹窗
	 * 
	 * @param v
	 */
	private void popCountries(View v) {
		Drawable d = getResources().getDrawable(R.drawable.arrow_up_white);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_pre.setCompoundDrawablePadding(10);
		btn_pre.setCompoundDrawables(null, null, d, null);
		guider_barrier_bed.setVisibility(View.VISIBLE);
		pop.showAsDropDown(v, -15, 0);
	}
	
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void preparePop() {
		popView = inflater
				.inflate(R.layout.guider_main_title_pop, null);
		guider_main_pop_singletitle = (CheckSingleTitleLayout) popView
				.findViewById(R.id.guider_main_pop_singletitle);
		guider_main_pop_type = (CheckSingleTitleLayout) popView
				.findViewById(R.id.guider_main_pop_type);
		guider_main_pop_hotortime = (CheckSingleTitleLayout) popView
				.findViewById(R.id.guider_main_pop_hotortime);
		// A preset area from the intent or a recommendation makes the area selector show all
		// entries.
		if(arCode!=-256){
			guider_main_pop_singletitle.setShowAll(true);
		}
		initSType(inflater);
		initOrder(inflater);
		pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so touches outside dismiss it. PopupWindow needs a
		// background drawable for outside-touch dismissal on older Android versions.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.common_white));
		pop.setBackgroundDrawable(cd);
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable d = getResources().getDrawable(
						R.drawable.guider_title_pop);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				btn_pre.setCompoundDrawablePadding(10);
				btn_pre.setCompoundDrawables(null, null, d, null);
				guider_barrier_bed.setVisibility(View.INVISIBLE);
			}
		});
		getPopDataFromUrl();
	}

	/**
	 * Two order labels. Each inflated label, when clicked, marks itself, updates order, resets to
	 * page 1, leaves search mode and refetches.
	 */
	private void initOrder(final LayoutInflater inflater) {
		ArrayList<String> oList = new ArrayList<String>();
		oList.add("最受欢迎");
		oList.add("最新发布");
		guider_main_pop_hotortime.changeLayoutInfo(
				R.drawable.arrow_down_gray,
				R.drawable.arrow_up_gray,
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 20),
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 16),
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 16),
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 20),
				new ViewMaker() {
					
					@SuppressLint("InflateParams")
					@Override
					public TextView getTextView(String text) {
						TextView tv=(TextView) inflater.inflate(R.layout.guider_pop_text_item, null,false);
						tv.setText(text);
						tv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								TextView tv=(TextView) v;
								String text=tv.getText().toString();
								guider_main_pop_hotortime.setCurrierCheckItem(text);
								changeOrder(text);
								page=1;
								isSearch=false;
								getDataFromUrl();
							}
						});
						return tv;
					}
				});
		guider_main_pop_hotortime.setSingleTitleList(oList);
		// order 1 preselects the second label and any other value preselects the first, the
		// inverse of changeOrder.
		if (order == 1) {
			guider_main_pop_hotortime.setCurrierCheckItem("最新发布");
		} else {
			guider_main_pop_hotortime.setCurrierCheckItem("最受欢迎");
		}
	}
	/**
	 * The first label maps to 0, and every other text maps to 1.
	 */
	private void changeOrder(String text) {
		if(text.equals("最受欢迎")){
			order=0;
		}else{
			order=1;
		}
	}
	/**
	 * Seven service-type labels with click behaviour like initOrder. The preselected label comes
	 * from the current sType through getSType.
	 */
	private void initSType(final LayoutInflater inflater) {
		ArrayList<String> sList=new ArrayList<String>();
		sList.add("全部类型");
		sList.add("租车师傅");
		sList.add("美女伴游");
		sList.add("客栈老板");
		sList.add("杀价高手");
		sList.add("旅行管家");
		sList.add("夜店MM");
		guider_main_pop_type.changeLayoutInfo(
				R.drawable.arrow_down_gray,
				R.drawable.arrow_up_gray,
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 20),
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 16),
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 16),
				UnitCaseChangeUtil.dip2px(getApplicationContext(), 20),
				new ViewMaker() {
					
					@SuppressLint("InflateParams")
					@Override
					public TextView getTextView(String text) {
						TextView tv=(TextView) inflater.inflate(R.layout.guider_pop_text_item, null,false);
						tv.setText(text);
						tv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								TextView tv=(TextView) v;
								String text=tv.getText().toString();
								guider_main_pop_type.setCurrierCheckItem(text);
								changeStype(text);
								page=1;
								isSearch=false;
								getDataFromUrl();
							}
						});
						return tv;
					}

				});
		guider_main_pop_type.setSingleTitleList(sList);
		String serverType=getSType(sType);
		guider_main_pop_type.setCurrierCheckItem(serverType);
	}
	/**
	 * Label-to-code mapping: the first label gives -256, then 1, 7, 2, 4, 8 and 9 in list order.
	 * An unmatched text leaves sType unchanged.
	 */
	private void changeStype(String text) {
		if(text.equals("全部类型")){
			sType=-256;
		}else if(text.equals("租车师傅")){
			sType=1;
		}else if(text.equals("美女伴游")){
			sType=7;
		}else if(text.equals("客栈老板")){
			sType=2;
		}else if(text.equals("杀价高手")){
			sType=4;
		}else if(text.equals("旅行管家")){
			sType=8;
		}else if(text.equals("夜店MM")){
			sType=9;
		}
	}
	
	/**
	 * Inverse of changeStype. For example, 7 returns the third label. -256 and any unlisted code
	 * return the "all types" label.
	 */
	public String getSType(int sType) {
		String text;
		switch (sType) {
		case 1:
			text="租车师傅";
			break;
		case 2:
			text="客栈老板";
			break;
		case 4:
			text="杀价高手";
			break;
		case 7:
			text="美女伴游";
			break;
		case 8:
			text="旅行管家";
			break;
		case 9:
			text="夜店MM";
			break;
		case -256:
			text="全部类型";
			break;
		default:
			text="全部类型";
		}
		return text;
	}
	/**
	 * Loads the hot areas from data.hotlist through the cache-aware request, then fills the area
	 * selector.
	 */
	private void getPopDataFromUrl() {
		HttpCacheUtil.getDataFromAll(
				"http://api.guideapp.example/api/guide/getHotAreas", mCache,
				new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONArray jsonArray = jsonObject.getJSONObject(
										"data").getJSONArray("hotlist");
								List<CountryModel> tempList = gson.fromJson(
										jsonArray.toString(), countryType);
								setPopData(tempList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * set pop data and fill the area selector
	 */
	private void setPopData(List<CountryModel> tempList) {
		if (!tempList.isEmpty()) {
			countriesList.clear();
			// prepare popdata add list
			CountryModel cm = new CountryModel();
			cm.setAr_name("全部地区");
			cm.setAr_code("-256");
			countriesList.add(cm);
			countriesList.addAll(tempList);
			ArrayList<String> cList=new ArrayList<String>();
			for(int i=0;i<countriesList.size();i++){
				cList.add(countriesList.get(i).getAr_name());
			}
			guider_main_pop_singletitle.changeLayoutInfo(R.drawable.arrow_down_gray, R.drawable.arrow_up_gray, UnitCaseChangeUtil.dip2px(getApplicationContext(), 20), UnitCaseChangeUtil.dip2px(getApplicationContext(), 16), UnitCaseChangeUtil.dip2px(getApplicationContext(), 16), UnitCaseChangeUtil.dip2px(getApplicationContext(), 20), new ViewMaker() {
				
				@SuppressLint("InflateParams")
				@Override
				public TextView getTextView(String text) {
					TextView tv=(TextView) inflater.inflate(R.layout.guider_pop_text_item, null,false);
					tv.setText(text);
					tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TextView tv=(TextView) v;
							String text=tv.getText().toString();
							guider_main_pop_singletitle.setCurrierCheckItem(text);
							isSearch=false;
							page=1;
							changeLocal(text);
							getDataFromUrl();
						}
					});
					return tv;
				}
			});
			guider_main_pop_singletitle.setSingleTitleList(cList);
			// Preselects the label whose code matches the current arCode.
			String localName=getLocalName(arCode);
			guider_main_pop_singletitle.setCurrierCheckItem(localName);
		}
	}
	/**
	 * Compares codes as strings. For example, arCode 86 looks for "86". When nothing matches or
	 * the list is empty, the "all areas" label is returned.
	 */
	private String getLocalName(int code) {
		String text="全部地区";
		for(CountryModel cm:countriesList){
			if(cm.getAr_code().equals(code+"")){
				text=cm.getAr_name();
				break;
			}
		}
		return text;
	}
	/**
	 * The first area whose name equals the label sets arCode, parsed from its string code. A label
	 * with no match leaves arCode unchanged.
	 */
	private void changeLocal(String text) {
		for(CountryModel cm:countriesList){
			if(cm.getAr_name().equals(text)){
				arCode=Integer.parseInt(cm.getAr_code());
				break;
			}
		}
	}

	/**
	 * Enters search mode with the keyword and fetches its first page.
	 */
	public void toSearch(String text) {
		keyWord = text;
		isSearch = true;
		page = 1;
		getDataFromUrl();

	}
	
	
	/**
	 * Auto-advances the offer pager. The weak reference keeps pending messages from holding the
	 * activity alive.
	 */
	static class PageHandler extends Handler {
		WeakReference<GuiderMainActivity> activityRef;

		public PageHandler(GuiderMainActivity gma) {
			activityRef = new WeakReference<GuiderMainActivity>(gma);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only a message whose what equals the pager's current scroll number is acted on, so
			// stale messages are ignored.
			if (activityRef.get() != null
					&& msg.what == activityRef.get().guider_main_vp
							.getScrollNum()) {
				// Advancing stops at the last page. Example: with 3 pages, message 1 moves to page
				// 2, and message 2 fails 3 < 3 and ends the chain.
				if (msg.what + 1 < activityRef.get().pagerAdapter.getCount()) {
					activityRef.get().guider_main_vp.moveToNext();
					sendEmptyMessageDelayed(activityRef.get().guider_main_vp
							.getScrollNum(), activityRef.get().pagerScrollDelay);
				}
			}
		}
	}
	/**
	 * Posting lets the focus request from showSearch take effect before the keyboard is toggled.
	 */
	private void showSoftKeyBoard() {
		immHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	/**
	 * Uses the decor view's window token and does nothing while the window has no token.
	 */
	private void hideKeywordMethod() {
		immHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				View view = getWindow().peekDecorView();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (view != null && view.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}, 0);
	}
	

	/**
	 * Sends the app version and platform type to the version check. Code 0 parses an UpdateInfo,
	 * records its version and, unless AboveVersion reports the user is past it, builds the update
	 * popup.
	 */
	public void checkUpdate() {
		String myVersion = GlobalData.APP_VERSION;
		String type = "android";
		RequestParams p = BaseRequestParams.getRequestParams();
		p.put("version", myVersion);
		p.put("type", type);
		HttpCacheUtil.getDatafromUrl("http://api.guideapp.example/api/version/check", p,
				new FirstCacheHandler() {
					@SuppressLint("InflateParams")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject json = jsonObject.getJSONObject("data");
								Gson gson = new Gson();
								Type updateType = new TypeToken<UpdateInfo>() {
								}.getType();
								updateInfo = gson.fromJson(json.toString(),
										updateType);
								AboveVersion.addVersion(getApplicationContext(),
										updateInfo.getV_version());
								if (!AboveVersion.isAboveVersion(
										getApplicationContext(),
										updateInfo.getV_version())) {
									View popView = inflater
											.inflate(R.layout.common_update, guider_main_root,false);
									TextView common_update_text = (TextView) popView
											.findViewById(R.id.common_update_text);
									Button common_button_above = (Button) popView
											.findViewById(R.id.common_button_above);
									Button common_button_update = (Button) popView
											.findViewById(R.id.common_button_update);
									String mustUpdate = updateInfo
											.getV_mustupdate();
									common_update_text.setText(updateInfo
											.getV_introduction());
									// A value of "1" marks the update as mandatory, which sets
									// must and relabels the first button as exit.
									if (mustUpdate.equals("1")) {
										must=true;
										common_button_above.setText(getResources()
												.getString(
														R.string.common_update_exit));
									}
									// Both buttons go to the activity's onClick, which dismisses
									// versionPop and acts on must.
									common_button_above.setOnClickListener(GuiderMainActivity.this);
									common_button_update.setOnClickListener(GuiderMainActivity.this);
									versionPop = new PopupWindow(popView,
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									versionPop.setFocusable(true);
									versionPop.setOutsideTouchable(false);
									// The popup is shown only when onTop is true at the moment the
									// reply arrives.
									if(onTop){
										versionPop.showAtLocation(guider_main_root, Gravity.CENTER, 0,
												0);
									}
								}
							} else {
								// A non-zero code records the running app version instead.
								AboveVersion.addVersion(getApplicationContext(),GlobalData.APP_VERSION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Hands the download address to UpdateService, which needs updateInfo from checkUpdate.
	 */
	private void downNewVersion() {
		Intent service=new Intent(this,UpdateService.class);
    	service.putExtra("url", updateInfo.getV_updateaddress());
    	startService(service);
	}
	/**
	 * Asks for confirmation before downloading over a non-Wi-Fi connection.
	 */
	private void initConnPop() {
		final View connView = inflater
				.inflate(R.layout.splash_wifi_ask_pop2,guider_main_root,false);
		TextView guider_image_reader_true = (TextView) connView
				.findViewById(R.id.guider_image_reader_true);
		TextView guider_image_reader_false = (TextView) connView
				.findViewById(R.id.guider_image_reader_false);
		guider_image_reader_true.setOnClickListener(this);
		guider_image_reader_false.setOnClickListener(this);
		final PopupWindow connPop = new PopupWindow(connView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		connPop.setFocusable(true);
		connPop.setOutsideTouchable(false);
		connPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.guider_image_reader_barrier));
		// These listeners replace the activity set just above, so only dismissing and downloading
		// run.
		guider_image_reader_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connPop.dismiss();
				downNewVersion();
			}
		});
		guider_image_reader_false.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connPop.dismiss();
			}
		});
		connPop.showAtLocation(guider_main_root, Gravity.CENTER, 0, 0);
	}
	/**
	 * Ends both pull indicators and stamps the refresh time label.
	 */
	private void onLoad() {
		guider_main_body_lv.stopRefresh();
		guider_main_body_lv.stopLoadMore();
		guider_main_body_lv.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, page resets to 1 and the list refetches. onLoad runs as soon as the
		// request is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getDataFromUrl();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After 2000 ms, page advances and the next page is fetched. A failure rolls page back in
		// getDataFromUrl.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				getDataFromUrl();
				onLoad();
			}
		}, 2000);
	}
	/**
	 * On Enter key-down, searches unless the text equals the hint string or is empty. The keyboard
	 * is hidden in either case. It returns false so the field still receives the key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			String word = guider_search_word_et.getText().toString();
			if (!word.equals(getResources().getString(
					R.string.guider_search_hint))) {
				if (StringUtil.isNotEmpty(word))
					if (StringUtil.isNotEmpty(word)) {
						toSearch(word);
					}
			}
			immHandler.post(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					/* 强制隐藏键盘 */
					imm.hideSoftInputFromWindow(guider_search_word_et.getWindowToken(),
							0);
				}
			});

		}
		return false;
	}
	/**
	 * Back first closes the search bar and the no-result view. Only when both are hidden does it
	 * reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(guider_main_search_fl.getVisibility()==View.VISIBLE||guider_main_noresult.getVisibility()==View.VISIBLE){
				guider_main_noresult.setVisibility(View.GONE);
				hideSearch();
				isConsumed=true;
			}else{
				isConsumed=super.onKeyDown(keyCode, event);
			}
			break;
		default:
			break;
		}
		return isConsumed;
	}
	/**
	 * Saves first so a recreated activity knows the initial fetch has already happened.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(FIRST_SIGN, first);
	}
	
	/**
	 * Applies a recommended filter set on the main thread. It sets the fields, syncs all three
	 * selectors, leaves search mode and fetches page 1. A non-RecommendCaseModel payload is caught
	 * as ClassCastException and ignored.
	 */
	static class CaseHandler extends Handler{
		WeakReference<GuiderMainActivity> activityRef;
		public CaseHandler(GuiderMainActivity gma){
			activityRef=new WeakReference<GuiderMainActivity>(gma);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CASE_RECOMMEND:
				try {
					RecommendCaseModel rcm=(RecommendCaseModel) msg.obj;
					if(activityRef.get()!=null){
						activityRef.get().sType=rcm.getsType();
						activityRef.get().arCode=rcm.getArCode();
						activityRef.get().order=rcm.getOrder();
						activityRef.get().page=1;
						activityRef.get().isSearch=false;
						if(activityRef.get().arCode!=-256){
							activityRef.get().guider_main_pop_singletitle.setShowAll(true);
						}
						if(activityRef.get().order==1){
							activityRef.get().guider_main_pop_hotortime.setCurrierCheckItem("最新发布");
						}else{
							activityRef.get().guider_main_pop_hotortime.setCurrierCheckItem("最受欢迎");
						}
						String serverType=activityRef.get().getSType(activityRef.get().sType);
						activityRef.get().guider_main_pop_type.setCurrierCheckItem(serverType);
						String localName=activityRef.get().getLocalName(activityRef.get().arCode);
						activityRef.get().guider_main_pop_singletitle.setCurrierCheckItem(localName);
						activityRef.get().getDataFromUrl();
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	/**
	 * Static entry point for other screens. The request is queued on the current activity's
	 * CaseHandler and is dropped when no activity has created one yet.
	 */
	public static void getOneCase(int sType, int areaCode,int order) {
		RecommendCaseModel rcm=new RecommendCaseModel();
		rcm.setsType(sType);
		rcm.setArCode(areaCode);
		rcm.setOrder(order);
		if(mHandler!=null){
			Message msg=mHandler.obtainMessage();
			msg.obj=rcm;
			msg.what=CASE_RECOMMEND;
			mHandler.sendMessage(msg);
		}
		
	}
}

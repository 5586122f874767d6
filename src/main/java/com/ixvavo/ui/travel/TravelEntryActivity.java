/*
 * Shows a travel home screen built around one ListView whose header holds a hot-topic banner,
 * three tab labels with a sliding cursor and a three-page menu pager, and whose footer is a
 * load-more bar. Three paged lists (help, welfare, mine) are fetched from the server into separate
 * fields and swapped into one shared adapter, and currIndex decides which list, page counter and
 * has-more flag any step uses. Selecting a menu page moves the cursor, sets currIndex and posts a
 * message to PageHandler, which recolours the tabs, shows the cached list and fetches again when
 * that list is empty or marked for reload. More rows are loaded either by a pull-up gesture in
 * onTouch or by the list coming to rest at its end in onScrollStateChanged; both are gated by
 * canPull and report through the Scale state and the footer.
 */
package com.ixvavo.ui.travel;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TopicModel;
import com.ixvavo.model.TravelInfoModel;
import com.ixvavo.ui.login.LoginActivity;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.UnitCaseChangeUtil;
import com.yj.util.WindowUtil;
import com.yj.widget.TravelViewPager;
import com.yj.widget.interfaces.OnPageChangeLister;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as every listener it uses: clicks for the title, tab and menu buttons, page
 * changes for the menu pager, and item clicks, touches and scrolls for the list.
 */
public class TravelEntryActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, View.OnTouchListener,
		AbsListView.OnScrollListener {

	/**
	 * Three-page menu pager inside the list header; its selected page is what sets currIndex in
	 * onPageSelected.
	 */
	ViewPager viewpage;
	// 动画图片偏移量
	private int offset = 0;
	/**
	 * Banner pager for hot topics inside the list header; it is sized in initViewpager2 and filled
	 * by pagerAddViews.
	 */
	TravelViewPager guider_main_vp;
	LinearLayout guider_main_posion_ll;
	RelativeLayout guider_main_rl;
	/**
	 * Current tab: 0 is help, 1 is welfare, 2 is mine, matching the menu pager's page index and
	 * the type argument of initData(int, List).
	 */
	private int currIndex = 0;
	// 动画图片宽度
	private int bmpW;
	TextView travel_entry_find_help, travel_entry_weals, travel_entry_mine;
	ImageView cursor, btn_zhizhao, btn_qiuche, btn_zhusu, btn_shajia,
			btn_postcard, btn_shopping, btn_jinianpin, btn_mytrip,
			btn_myshoucang;
	ArrayList<View> pagerList;
	View travel_help_menu, travel_welfare_menu, travel_my_menu;
	/**
	 * Request codes for intentToResult; ADDTRAVEL, LOGINGTAG and LOGIMYTRIP reload the current tab
	 * on RESULT_OK, while REFRESHING has no case in onActivityResult.
	 */
	private static final int ADDTRAVEL = 100;
	private static final int LOGINGTAG = 101;
	private static final int LOGIMYTRIP = 102;
	private static final int REFRESHING = 103;
	
	ListView travel_entry_lv;
	LayoutInflater inflater;
	View listHeader, listFooter;
	/**
	 * Finger Y from the last DOWN or upward MOVE, used to measure how far a pull-up has gone.
	 */
	float lastY;
	TextView travel_entry_foot_text;
	ProgressBar travel_entry_foot_pro;
	/**
	 * Created again in initData, so the instance in use is the one made there; onPageSelected
	 * needs it before any tab switch.
	 */
	private PageHandler pagerHandler;
	private Gson gson = new Gson();

	// 判断是否已经获取过数据
	boolean helpRep = true;
	/**
	 * Each getXxxInfo sets its own flag false and the other two true, so a tab whose list was
	 * fetched earlier is reloaded from page 1 when PageHandler brings it back into view.
	 */
	boolean wealRep = true;
	boolean mineRep = true;

	// 上拉加载的当前状态
	enum Scale {
		/**
		 * Pull-up flow: nomal until the user drags past the bottom, toScale while dragging,
		 * refersh while a request runs, then nomal again via showRefershFinish.
		 */
		nomal, toScale, back, refersh
	}

	Scale scale = Scale.nomal;
	/**
	 * Single adapter shared by all three tabs; only the list reference and current page passed to
	 * it change.
	 */
	TravelViewPagerAdapter listAdapter = new TravelViewPagerAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run first, since every later step uses the views it looks up; initData
		// must run before getHelpInfo so that the user id is set for the first request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_entry);
		findViews();
		initHead();
		initViews();
		initViewpager2();
		initData();
		getHelpInfo();
	}

	private void initHead() {
		btn_pre.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.travel_help));
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.travel_btn_add));
		btn_next.setOnClickListener(this);
	}

	private void initViewpager2() {
		// Posted so the size is applied after the view is attached; for a 1080 px wide screen the
		// banner becomes 1080 by 540.
		guider_main_vp.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(WindowUtil
						.getPhoneWidth(TravelEntryActivity.this),
						WindowUtil.getPhoneWidth(TravelEntryActivity.this) / 2);
				guider_main_vp.setLayoutParams(p);
			}
		});
		// Replaces the adapter the field was initialised with, so pagerAddViews later fills the
		// one actually bound to the banner.
		pagerAdapter = new TravelEntryViewPagerAdapter(this);
		guider_main_vp.setAdapter(pagerAdapter);
		pagerHandler = new PageHandler(this);
		// Marks the dot for the current banner page by disabling it; with 4 dots, page 5 gives 5 %
		// 4 = 1, so dot 1 is disabled and the rest enabled, and an empty dot list skips the loop.
		guider_main_vp.setPageChangeLister(new OnPageChangeLister() {
			@Override
			public void onPageChange(int page) {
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

	private void initData() {
		// Reads the logged-in user id once; onResume reads it again so a login made elsewhere is
		// seen.
		setMyId(SharedPreferenesManager.getCurrentLogin().getU_id());
		listFooter.setVisibility(View.GONE);
		// Load-more stays off until a full page arrives and initData(int, List) turns it on.
		canPull = false;
		pagerHandler = new PageHandler(this);
	}

	/**
	 * 汇集帮忙接口 获取汇集帮忙列表请求参数解析
	 * <p>
	 * prepage 每页条数 page 将要展示的页码
	 * <p>
	 */
	int helpPrepage = 10;
	/**
	 * Page to request next; load-more increments it before the call, and a failed load-more steps
	 * it back.
	 */
	int helpPage = 1;
	String helpUrl = "http://api.travelapp.example/api/travel/getTravelList";
	boolean helpHasMore = true;

	/**
	 * 获取汇集帮忙列表
	 */
	private void getHelpInfo() {
		// Marks help as fetched and the other two tabs as needing a reload the next time they are
		// shown.
		helpRep = false;
		wealRep = true;
		mineRep = true;
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("keyword", "mt_help_flg");
		params.put("u_id", getMyId());
		params.put("page", "" + helpPage);
		params.put("perPage", "" + helpPrepage);

		// On success with code 0 the "data.list" array is parsed into TravelInfoModel items and
		// merged by initData(0, ...); any other code leaves the list unchanged.
		HttpCacheUtil.getDatafromUrl(helpUrl, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						List<TravelInfoModel> tempList = new ArrayList<TravelInfoModel>();
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("list");

						tempList = gson.fromJson(jsonArray.toString(),
								collectionType);
						initData(0, tempList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Whatever the outcome, a load-more in progress is ended so the footer stops
				// showing its progress bar.
				if (scale == Scale.refersh) {
					showRefershFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (scale == Scale.refersh) {
					// Undoes the increment made before a load-more: a failed request for page 3
					// leaves helpPage at 2, so the next try asks for page 3 again; page 1 is never
					// lowered.
					if (helpPage > 1) {
						helpPage--;
					}
					showRefershFinish();
				}
			}
		});
	}

	/**
	 * TypeTokens keep the generic element type that Gson needs to build List<TravelInfoModel> and
	 * List<TopicModel> from JSON.
	 */
	Type collectionType = new TypeToken<List<TravelInfoModel>>() {
	}.getType();

	Type collectionType2 = new TypeToken<List<TopicModel>>() {
	}.getType();
	List<TravelInfoModel> travelHelpList = new ArrayList<TravelInfoModel>();
	/**
	 * 福利列表请求参数
	 * <p>
	 * prepage 每页条数 page 将要展示的页码
	 * <p>
	 */
	List<TravelInfoModel> travelWealList = new ArrayList<TravelInfoModel>();
	// 每页条数
	int wealPrepage = 10;
	// 当前所请求的页
	int wealPage = 1;
	String wealUrl = "http://api.travelapp.example/api/travel/getTravelList";
	boolean wealHasMore = true;
	String wealKeyword = "mt_welfare_flg";

	/**
	 * 获取福利列表
	 */
	private void getWealInfo() {
		// Marks welfare as fetched and the other two tabs for reload, as getHelpInfo does for
		// help.
		wealRep = false;
		helpRep = true;
		mineRep = true;
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("keyword", wealKeyword);
		params.put("u_id", getMyId());
		params.put("page", "" + wealPage);
		params.put("perPage", "" + wealPrepage);

		// Unlike the other two lists, welfare is fetched through getDataFromAll with the inherited
		// mCache.
		HttpCacheUtil.getDataFromAll(wealUrl, mCache, params,
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressWarnings("unused")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							List<TravelInfoModel> tempList = new ArrayList<TravelInfoModel>();
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								JSONArray jsonArray = data.getJSONArray("list");
								tempList = gson.fromJson(jsonArray.toString(),
										collectionType);
								initData(1, tempList);
								wealRep = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (scale == Scale.refersh) {
							showRefershFinish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						if (scale == Scale.refersh) {
							if (wealPage > 1) {
								wealPage--;
							}
							showRefershFinish();
						}
					}
				});
	}

	List<TravelInfoModel> travelMineList = new ArrayList<TravelInfoModel>();
	String myId = "";
	int minePrepage = 10;
	int minePage = 1;
	String mineUrl = "http://api.travelapp.example/api/travel/getTravelLstMine";
	boolean mineHasMore = true;

	/**
	 * 获取我的游记列表
	 */
	private void getMineInfo() {
		mineRep = false;
		helpRep = true;
		wealRep = true;
		// The mine list is only requested for a non-empty user id; otherwise the else branch shows
		// an empty list with load-more turned off.
		if (!"".equals(getMyId()) && getMyId() != null) {
			RequestParams params = BaseRequestParams.getRequestParams();
			params.put("u_id", getMyId());
			params.put("page", "" + minePage);
			params.put("perPage", "" + minePrepage);

			HttpCacheUtil.getDatafromUrl(mineUrl, params,
					new FirstCacheHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								if (code == 0) {
									List<TravelInfoModel> tempList = new ArrayList<TravelInfoModel>();
									JSONObject data = jsonObject
											.getJSONObject("data");
									JSONArray jsonArray = data
											.getJSONArray("list");
									tempList = gson.fromJson(
											jsonArray.toString(), collectionType);
									initData(2, tempList);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (scale == Scale.refersh) {
								showRefershFinish();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							if (scale == Scale.refersh) {
								if (minePage > 1) {
									minePage--;
								}
								showRefershFinish();
							}
						}
					});
		} else {
			// Collapses the footer with a negative top padding as well as hiding it, and turns off
			// more pages so no load-more request starts.
			listFooter.setVisibility(View.GONE);
			listFooter.setPadding(0, -150, 0, 0);
			canPull = false;
			travelMineList.clear();
			mineHasMore = false;
			listAdapter.setCurrentPage(currIndex);
			listAdapter.setTravelinfolist(travelMineList);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param type
	 * @param tempList
	 */
	private void initData(int type, List<TravelInfoModel> tempList) {
		// An empty page hides the footer and stops load-more without touching the stored list, so
		// earlier pages stay on screen.
		if (tempList.isEmpty()) {
			listFooter.setVisibility(View.GONE);
			listFooter.setPadding(0, -150, 0, 0);
			canPull = false;
		} else {
			// All three types are measured against helpPrepage here; with 10 per page, 7 rows hide
			// the footer and 10 rows show it and re-enable pulling.
			if (tempList.size() < helpPrepage) {
				listFooter.setVisibility(View.GONE);
				listFooter.setPadding(0, -150, 0, 0);
				canPull = false;
			} else {
				// 弹出loadingbar
				canPull = true;
				listFooter.setVisibility(View.VISIBLE);
				listFooter.setPadding(0, 0, 0, 0);
				
			}
			switch (type) {
			case 0:
				// Page 1 replaces the list, later pages append; helpHasMore turns false once a
				// page comes back shorter than helpPrepage.
				if (helpPage == 1) {
					travelHelpList.clear();
				}
				if (tempList.size() < helpPrepage) {
					helpHasMore = false;
				} else {
					helpHasMore = true;
				}
				travelHelpList.addAll(tempList);
				// 更新界面
				if (currIndex == type) {
					listAdapter.setCurrentPage(currIndex);
					listAdapter.setTravelinfolist(travelHelpList);
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (wealPage == 1) {
					travelWealList.clear();
				}
				if (tempList.size() < wealPrepage) {
					wealHasMore = false;
				} else {
					wealHasMore = true;
				}
				// Removes stored items equal to incoming ones before appending, so rows sent again
				// move to the end instead of appearing twice; equality is whatever
				// TravelInfoModel.equals defines.
				travelWealList.removeAll(tempList);
				travelWealList.addAll(tempList);
				// 更新界面
				if (currIndex == type) {
					listAdapter.setCurrentPage(currIndex);
					listAdapter.setTravelinfolist(travelWealList);
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (minePage == 1) {
					travelMineList.clear();
				}
				if (tempList.size() < minePrepage) {
					mineHasMore = false;
				} else {
					mineHasMore = true;
				}
				travelMineList.removeAll(tempList);
				travelMineList.addAll(tempList);
				// 更新界面
				if (currIndex == type) {
					listAdapter.setCurrentPage(currIndex);

					listAdapter.setTravelinfolist(travelMineList);
					listAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 加载更多时进行判断
	 */
	private void checkLoadMoreBottom() {
		// 根据当前列表条数判断加载更多的显示
		switch (currIndex) {
		case 0:
			// Decides from the total rows already held, not from the last page; 25 stored welfare
			// rows show the footer even when wealHasMore is false, and a later load-more then just
			// ends at once.
			if (travelHelpList.size() < helpPrepage) {
				// 移除loadingbar
				listFooter.setVisibility(View.GONE);
				listFooter.setPadding(0, -150, 0, 0);
				canPull = false;
			} else {
				// 弹出loadingbar
				listFooter.setVisibility(View.VISIBLE);
				listFooter.setPadding(0, 0, 0, 0);
				canPull = true;
			}
			break;
		case 1:
			if (travelWealList.size() < wealPrepage) {
				// 移除loadingbar
				listFooter.setVisibility(View.GONE);
				listFooter.setPadding(0, -150, 0, 0);
				canPull = false;
			} else {
				// 弹出loadingbar
				listFooter.setVisibility(View.VISIBLE);
				listFooter.setPadding(0, 0, 0, 0);
				canPull = true;
			}
			break;
		case 2:
			if (travelMineList.size() < minePrepage) {
				// 移除loadingbar
				listFooter.setVisibility(View.GONE);
				listFooter.setPadding(0, -150, 0, 0);
				canPull = false;
			} else {
				// 弹出loadingbar
				listFooter.setVisibility(View.VISIBLE);
				listFooter.setPadding(0, 0, 0, 0);
				canPull = true;
			}
			break;
		}
	}

	/**
	 * Header and footer are inflated with the list as parent but not attached, so they get list
	 * layout params before addHeaderView and addFooterView add them.
	 */
	private void findViews() {
		findCommonView();
		travel_entry_lv = (ListView) findViewById(R.id.travel_entry_lv);
		inflater = LayoutInflater.from(this);
		listHeader = inflater.inflate(R.layout.travel_entry_header,
				travel_entry_lv, false);

		guider_main_rl = (RelativeLayout) listHeader
				.findViewById(R.id.guider_main_rl);
		guider_main_vp = (TravelViewPager) listHeader
				.findViewById(R.id.guider_main_vp);
		guider_main_posion_ll = (LinearLayout) listHeader
				.findViewById(R.id.guider_main_posion_ll);

		travel_entry_find_help = (TextView) listHeader
				.findViewById(R.id.travel_entry_find_help);
		travel_entry_weals = (TextView) listHeader
				.findViewById(R.id.travel_entry_weals);
		travel_entry_mine = (TextView) listHeader
				.findViewById(R.id.travel_entry_mine);
		cursor = (ImageView) listHeader.findViewById(R.id.cursor);
		viewpage = (ViewPager) listHeader.findViewById(R.id.viewpage);
		listFooter = inflater.inflate(R.layout.travel_entry_foot,
				travel_entry_lv, false);
		travel_entry_foot_text = (TextView) listFooter
				.findViewById(R.id.travel_entry_foot_text);
		travel_entry_foot_pro = (ProgressBar) listFooter
				.findViewById(R.id.travel_entry_foot_pro);

		// Each menu page is inflated with the menu pager as parent and detached; initViewPager
		// hands them to MyPagerAdapter.
		travel_help_menu = inflater.inflate(R.layout.travel_help_menu,
				viewpage, false);
		btn_zhizhao = (ImageView) travel_help_menu
				.findViewById(R.id.btn_zhizhao);
		btn_qiuche = (ImageView) travel_help_menu.findViewById(R.id.btn_qiuche);
		btn_zhusu = (ImageView) travel_help_menu.findViewById(R.id.btn_zhusu);
		btn_shajia = (ImageView) travel_help_menu.findViewById(R.id.btn_shajia);

		travel_welfare_menu = inflater.inflate(R.layout.travel_welfare_menu,
				viewpage, false);
		btn_postcard = (ImageView) travel_welfare_menu
				.findViewById(R.id.btn_postcard);
		btn_shopping = (ImageView) travel_welfare_menu
				.findViewById(R.id.btn_shopping);
		btn_jinianpin = (ImageView) travel_welfare_menu
				.findViewById(R.id.btn_jinianpin);

		travel_my_menu = inflater.inflate(R.layout.travel_my_menu, viewpage,
				false);
		btn_mytrip = (ImageView) travel_my_menu.findViewById(R.id.btn_mytrip);
		btn_myshoucang = (ImageView) travel_my_menu
				.findViewById(R.id.btn_myshoucang);
	}

	/**
	 * 加载更多时的界面展示
	 */
	private void showWaitRefersh() {
		// Reached when an upward drag starts at the end of the list; releasing in this state
		// starts a load in onTouch.
		scale = Scale.toScale;
		travel_entry_foot_text.setText("松开载入更多");
	}

	private void showRefersh() {
		// Set before the request so onScrollStateChanged will not start a second load while this
		// one runs.
		scale = Scale.refersh;
		travel_entry_foot_text.setText("正在加载...");
		travel_entry_foot_pro.setVisibility(View.VISIBLE);
	}

	private void showRefershFinish() {
		// Called by every request callback that finds scale in refersh, and directly when a tab
		// has no more pages.
		scale = Scale.nomal;
		travel_entry_foot_text.setText("上拉载入更多");
		travel_entry_foot_pro.setVisibility(View.GONE);
	}

	private void initViews() {
		// initListView adds header and footer before setting the adapter, which ListView requires
		// for those views to appear.
		initListView();
		InitImageView();
		initPagerHead();
		initPagerViews();
		initViewPager();
	}

	private void initPagerViews() {
		btn_zhizhao.setOnClickListener(this);
		btn_qiuche.setOnClickListener(this);
		btn_zhusu.setOnClickListener(this);
		btn_shajia.setOnClickListener(this);
		btn_postcard.setOnClickListener(this);
		btn_shopping.setOnClickListener(this);
		btn_jinianpin.setOnClickListener(this);

		btn_mytrip.setOnClickListener(this);
		btn_myshoucang.setOnClickListener(this);
	}

	private void initListView() {
		travel_entry_lv.addHeaderView(listHeader);
		travel_entry_lv.addFooterView(listFooter);
		travel_entry_lv.setAdapter(listAdapter);
		travel_entry_lv.setOnItemClickListener(this);
		travel_entry_lv.setOnScrollListener(this);
		travel_entry_lv.setOnTouchListener(this);
	}

	private void initViewPager() {
		pagerList = new ArrayList<View>();
		pagerList.add(travel_help_menu);
		pagerList.add(travel_welfare_menu);
		pagerList.add(travel_my_menu);
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(pagerList);
		viewpage.setAdapter(pagerAdapter);
		viewpage.setCurrentItem(0);
		viewpage.setOnPageChangeListener(this);
	}

	private void initPagerHead() {
		travel_entry_find_help.setOnClickListener(this);
		travel_entry_weals.setOnClickListener(this);
		travel_entry_mine.setOnClickListener(this);
	}

	private void InitImageView() {

		// Centres the cursor inside the first third of the screen: a 1080 px screen and a 200 px
		// line give (360 - 200) / 2 = 80 px.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.travel_tab_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量(分割线是x轴的偏移量)
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 将图片移动到offset位置
		cursor.setImageMatrix(matrix);// 设置初始化图片的位置
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Without a stored user id the add button opens login first; a successful login or add
		// then reloads the current tab via onActivityResult.
		case R.id.btn_next:
			if (StringUtil.isEmpty(SharedPreferenesManager.getCurrentLogin()
					.getU_id())) {
				Intent LoginIntent = new Intent();
				LoginIntent.setClass(this, LoginActivity.class);
				intentToResult(LoginIntent, LOGINGTAG);
			} else {
				Intent TravelAddIntent = new Intent();
				TravelAddIntent.setClass(this, TravelAddActivity.class);
				intentToResult(TravelAddIntent, ADDTRAVEL);
			}
			break;
		case R.id.travel_entry_find_help:
			// Only moves the menu pager; onPageSelected then switches the list.
			viewpage.setCurrentItem(0);
			break;
		case R.id.travel_entry_weals:
			viewpage.setCurrentItem(1);
			break;
		case R.id.travel_entry_mine:
			viewpage.setCurrentItem(2);
			break;
		case R.id.btn_zhizhao:
			toTravelList(TravelListActivity.TRAVEL_TYPE_ZHIZHAO);
			break;
		case R.id.btn_qiuche:
			toTravelList(TravelListActivity.TRAVEL_TYPE_CAR);
			break;
		case R.id.btn_zhusu:
			toTravelList(TravelListActivity.TRAVEL_TYPE_HOTEL);
			break;
		case R.id.btn_shajia:
			toTravelList(TravelListActivity.TRAVEL_TYPE_BUY);
			break;
		case R.id.btn_mytrip:
			// Both personal menu entries need a registered user, otherwise login opens with
			// LOGIMYTRIP and the list screen is not opened.
			if (!PraiseAndCommonUtil.isRegister()) {
				Intent LoginIntent = new Intent();
				LoginIntent.setClass(this, LoginActivity.class);
				intentToResult(LoginIntent, LOGIMYTRIP);
				return;
			}
			toTravelList(TravelListActivity.TRAVEL_TYPE_MYTRIP);
			break;
		case R.id.btn_myshoucang:
			if (!PraiseAndCommonUtil.isRegister()) {
				Intent LoginIntent = new Intent();
				LoginIntent.setClass(this, LoginActivity.class);
				intentToResult(LoginIntent, LOGIMYTRIP);
				return;
			}
			toTravelList(TravelListActivity.TRAVEL_TYPE_SHOUCANG);
			break;
		case R.id.btn_postcard:
			toTravelList(TravelListActivity.TRAVEL_TYPE_POSTCARD);
			break;
		case R.id.btn_shopping:
			toTravelList(TravelListActivity.TRAVEL_TYPE_SHOPPING);
			break;
		case R.id.btn_jinianpin:
			toTravelList(TravelListActivity.TRAVEL_TYPE_SOUVENIR);
			break;
		default:
			break;
		}
	}

	/**
	 * 去到tab列表页
	 * 
	 * @param type
	 *            去到的tab页
	 */
	public void toTravelList(String type) {
		// The type string tells TravelListActivity which list to show.
		Intent travelList = new Intent();
		travelList.setClass(this, TravelListActivity.class);
		travelList.putExtra(TravelListActivity.TRAVEL_KEY_TYPE, type);
		intentTo(travelList);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// One tab step is a third of the screen width: with offset 80 and line width 200 it is
		// 360, so moving from tab 0 to tab 2 slides the cursor from 0 to 720 px.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		Animation animation = new TranslateAnimation(currIndex * one, one
				* position, 0, 0);
		currIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
		// Hidden until PageHandler or the next fetch decides whether this tab can load more.
		listFooter.setVisibility(View.GONE);
		// The message content is ignored; the handler reads currIndex, which is set just above.
		pagerHandler.sendEmptyMessage(currIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String mt_id = "";
		Intent TravelShow = new Intent();
		TravelShow.setClass(this, TravelShowActivity.class);
		// position 0 是列表头部
		switch (currIndex) {
		case 0:
			// Position 0 is the list header, so row n maps to index n - 1: position 3 opens item
			// 2, and the footer, whose position equals the list size plus one, fails the size
			// check and opens nothing.
			if (position > 0 && travelHelpList.size() > (position -1)) {
				mt_id = travelHelpList.get(position - 1).getMt_id();
			}
			break;
		case 1:
			if (position > 0 && travelWealList.size() > (position -1)) {
				mt_id = travelWealList.get(position - 1).getMt_id();
			}
			break;
		case 2:
			if (position > 0 && travelMineList.size() > (position - 1)) {
				mt_id = travelMineList.get(position - 1).getMt_id();
			}
			break;
		default:
			break;
		}
		TravelShow.putExtra("mt_id", mt_id);
		// Nothing is launched unless an item id was found.
		if (!"".equals(mt_id)) {
			intentToResult(TravelShow, REFRESHING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from adding a travel or from either login reloads the current tab from page 1;
		// other results are ignored.
		switch (requestCode) {
		case ADDTRAVEL:
			if (resultCode == RESULT_OK) {
				changetab();
			}
			break;
		case LOGINGTAG:
			if (resultCode == RESULT_OK) {
				changetab();
			}
			break;
		case LOGIMYTRIP:
			if (resultCode == RESULT_OK) {
				changetab();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 切换当前页 1.重置页数 2.获取数据
	 */
	private void changetab() {
		// Resets only the current tab's page and refetches it, so the new data replaces its list.
		if (currIndex == 0) {
			helpPage = 1;
			getHelpInfo();
		}
		if (currIndex == 1) {
			wealPage = 1;
			getWealInfo();
		}
		if (currIndex == 2) {
			minePage = 1;
			getMineInfo();
		}
	}

	boolean canPull = true;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pull-up handling runs only while the current tab has a full page; returning false leaves
		// normal list scrolling untouched.
		if (canPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				switch (currIndex) {
				case 0:
					if (travelHelpList.size() != 0) {
						// The list's height is kept to check that the footer's bottom edge reaches
						// the list's bottom; -1 blocks pulling on an empty list.
						listViewHeight = v.getHeight();
					} else {
						listViewHeight = -1;
					}
					break;

				case 1:
					if (travelWealList.size() != 0) {
						listViewHeight = v.getHeight();
					} else {
						listViewHeight = -1;
					}
					break;

				case 2:
					if (travelMineList.size() != 0) {
						listViewHeight = v.getHeight();
					} else {
						listViewHeight = -1;
					}
					break;

				default:
					break;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (listViewHeight != -1) {
					// Only upward finger movement counts; a downward move neither grows the footer
					// nor updates lastY.
					if (event.getY() < lastY) {
						if (scale == Scale.nomal && lastItem == totalCount
								&& listFooter.getBottom() == listViewHeight) {
							showWaitRefersh();
						} else if (scale == Scale.toScale) {
							// Grows the footer's bottom padding by the distance dragged: from y
							// 500 to y 480 adds 20 px.
							int padBottom = listFooter.getPaddingBottom();
							padBottom += (int) lastY - (int) event.getY();
							listFooter.setPadding(listFooter.getPaddingLeft(),
									listFooter.getPaddingTop(),
									listFooter.getPaddingRight(), padBottom);
						}
						lastY = event.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing after a pull starts the next page for the current tab, or ends at once
				// when it has no more.
				if (scale == Scale.toScale) {
					showRefersh();
					switch (currIndex) {
					case 0:
						if (helpHasMore) {
							helpPage++;
							getHelpInfo();
						} else {
							showRefershFinish();
						}
						break;
					case 1:
						if (wealHasMore) {
							wealPage++;
							getWealInfo();
						} else {
							showRefershFinish();
						}
						break;
					case 2:
						if (mineHasMore) {
							minePage++;
							getMineInfo();
						} else {
							showRefershFinish();
						}
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	/** listView的高度 */
	int listViewHeight = -1;

	/**
	 * Updated in onScroll; lastItem equals totalCount when the last row, the footer included, is
	 * on screen.
	 */
	int lastItem = 0;
	int totalCount = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (canPull) {
			switch (scrollState) {

			case SCROLL_STATE_IDLE:
				// Coming to rest at the end also loads the next page, unless a load is already
				// running.
				if (lastItem == totalCount && scale != Scale.refersh) {
					showRefersh();

					switch (currIndex) {
					case 0:
						if (helpHasMore) {
							helpPage++;
							getHelpInfo();
						} else {
							showRefershFinish();
						}
						break;
					case 1:
						if (wealHasMore) {
							wealPage++;
							getWealInfo();
						} else {
							showRefershFinish();
						}
						break;
					case 2:
						if (mineHasMore) {
							minePage++;
							getMineInfo();
						} else {
							showRefershFinish();
						}
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 5 and 6 visible rows with 11 rows in total give lastItem
		// 11, equal to totalCount, so the end is reached.
		this.lastItem = firstVisibleItem + visibleItemCount;
		this.totalCount = totalItemCount;
	}

	// 获取热门话题接口
	private void getViewPager() {
		// Fetches the hot topics for the banner; it is called from onResume, so it runs on every
		// return to this screen.
		String viewPagerUrl = "http://api.travelapp.example/api/topic/getHotTopicList";
		RequestParams params = BaseRequestParams.getRequestParams();
		// This request sends the user id under "uId", whereas the list requests use "u_id".
		params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
		HttpCacheUtil.getDatafromUrl(viewPagerUrl, params,
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@SuppressWarnings("unused")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								List<TopicModel> tempList = new ArrayList<TopicModel>();
								JSONObject data = jsonObject
										.getJSONObject("data");
								JSONArray jsonArray = data.getJSONArray("list");
								tempList = gson.fromJson(jsonArray.toString(),
										collectionType2);

								// With no topics the banner block is hidden and pulled up by its
								// own height so it leaves no gap in the header.
								if (tempList == null || tempList.size() == 0) {
									int h = guider_main_rl.getHeight();
									guider_main_rl.setPadding(0, -h, 0, 0);
									guider_main_rl.setVisibility(View.GONE);
								} else {
									pagerAddViews(tempList);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}

	TravelEntryViewPagerAdapter pagerAdapter = new TravelEntryViewPagerAdapter(this);
	// 存放pager页面指示小圆点
	ArrayList<ImageView> pointList = new ArrayList<ImageView>();
	// 存放pager页面所需图片
	List<ImageView> photoList = new ArrayList<ImageView>();

	private void pagerAddViews(List<TopicModel> travelList) {
		// Rebuilt from scratch on each call so repeated onResume fetches do not add extra dots.
		photoList.clear();
		pointList.clear();
		guider_main_posion_ll.removeAllViews();
		for (int i = 0; i < travelList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.guider_main_point_selector));
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(UnitCaseChangeUtil.dip2px(this, 2), 0,
					UnitCaseChangeUtil.dip2px(this, 2), 0);
			imageView.setLayoutParams(p);
			// The first dot starts disabled, the marker onPageChange uses for the current page.
			if (i == 0) {
				imageView.setEnabled(false);
			}
			pointList.add(imageView);
			// 把小圆点添加到布局中
			guider_main_posion_ll.addView(imageView);
		}

		// The banner is only refreshed when both the pager and its adapter exist.
		if (guider_main_vp != null && pagerAdapter != null) {
			pagerAdapter.setList(travelList);
			guider_main_vp.refershData();
		}
	}

	/**
	 * Holds the activity through a WeakReference so a queued message does not keep a finished
	 * activity alive; a message arriving after it is gone does nothing.
	 */
	static class PageHandler extends Handler {
		WeakReference<TravelEntryActivity> teaR;

		public PageHandler(TravelEntryActivity tea) {
			teaR = new WeakReference<TravelEntryActivity>(tea);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (teaR.get() != null) {
				TravelEntryActivity tea = teaR.get();
				super.handleMessage(msg);
				// For the current tab: highlight its label, show its cached list at once, then
				// fetch page 1 if that list is empty or its reload flag is set, or else only
				// recheck the footer.
				switch (tea.currIndex) {
				case 0:
					tea.travel_entry_find_help.setTextColor(tea.getResources()
							.getColor(R.color.ff619f));
					tea.travel_entry_weals.setTextColor(tea.getResources()
							.getColor(R.color.common_555555));
					tea.travel_entry_mine.setTextColor(tea.getResources()
							.getColor(R.color.common_555555));
					tea.listAdapter.setTravelinfolist(tea.travelHelpList);
					tea.listAdapter.notifyDataSetChanged();
					if (tea.travelHelpList.size() == 0) {
						tea.helpPage = 1;
						tea.getHelpInfo();
					} else if (tea.helpRep) {
						tea.helpPage = 1;
						tea.getHelpInfo();
					} else {
						// 判断是否可以添加
						tea.checkLoadMoreBottom();
					}
					break;
				case 1:
					tea.travel_entry_find_help.setTextColor(tea.getResources()
							.getColor(R.color.common_555555));
					tea.travel_entry_weals.setTextColor(tea.getResources()
							.getColor(R.color.ff619f));
					tea.travel_entry_mine.setTextColor(tea.getResources()
							.getColor(R.color.common_555555));
					tea.listAdapter.setTravelinfolist(tea.travelWealList);
					tea.listAdapter.notifyDataSetChanged();
					if (tea.travelWealList.size() == 0) {
						tea.wealPage = 1;
						tea.getWealInfo();
					} else if (tea.wealRep) {
						tea.wealPage = 1;
						tea.getWealInfo();
					} else {
						// 判断是否可以添加
						tea.checkLoadMoreBottom();
					}
					break;
				case 2:
					tea.travel_entry_find_help.setTextColor(tea.getResources()
							.getColor(R.color.common_555555));
					tea.travel_entry_weals.setTextColor(tea.getResources()
							.getColor(R.color.common_555555));
					tea.travel_entry_mine.setTextColor(tea.getResources()
							.getColor(R.color.ff619f));
					tea.listAdapter.setTravelinfolist(tea.travelMineList);
					tea.listAdapter.notifyDataSetChanged();
					if (tea.travelMineList.size() == 0) {
						tea.minePage = 1;
						tea.getMineInfo();
					} else if (tea.mineRep) {
						tea.minePage = 1;
						tea.getMineInfo();
					} else {
						// 判断是否可以添加
						tea.checkLoadMoreBottom();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is refetched and the user id reread on every resume; the mine tab is also
		// reloaded then, since its content depends on who is logged in.
		getViewPager();
		// 初始化显示数据
		setMyId(SharedPreferenesManager.getCurrentLogin().getU_id());
		if (currIndex == 2) {
			changetab();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty until initData or onResume reads the current login; getMineInfo treats an empty or
	 * null id as logged out.
	 */
	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}
}

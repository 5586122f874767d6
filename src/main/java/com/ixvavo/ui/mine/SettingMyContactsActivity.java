/*
 * Shows the logged-in user's contacts in one of three categories, chosen from a popup under the
 * title, and lets a tapped contact open a chat or a profile. On creation it reads the intent's
 * mode and keyword, builds the popup and the list, shows any cached list for the current category,
 * then requests the list from the server. Every request uses the params field, so setParams must
 * run after type or keywords change and before getByCodeAndService. Each successful response is
 * cached per category. If that category is still the selected one, the response goes to setData,
 * which rebuilds the userList that the adapter reads.
 */
package com.ixvavo.ui.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.UserModel;
import com.ixvavo.ui.common.CommonSingle;
import com.yj.chat.ui.ChatActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.UnitCaseChangeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingMyContactsActivity extends BaseActivity implements IXListViewListener{
	
	private XListView mListView;
	private SettingMyContactsAdapter mAdapter;
	/**
	 * Shared by reference with the adapter; setData clears and refills it in place, so the adapter
	 * sees each rebuild once notifyDataSetChanged runs.
	 */
	private List<UserModel> userList = new ArrayList<UserModel>();
	private PopupWindow pop;
	/**
	 * Parameters for the next call to getByCodeAndService; setParams replaces the whole object.
	 */
	RequestParams params;
	Gson gson = new GsonBuilder().create();
	/**
	 * Gson type used to decode both the cached and the server JSON array into a list of UserModel.
	 */
	Type collectionType = new TypeToken<List<UserModel>>(){}.getType();
	private Handler mHandler;
	
	/**
	 * Read once when the instance is created, so a current login must exist at that point.
	 */
	private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();
	//1 好友    2 关注   3 粉丝
	private int type = 2;
	/**
	 * Search text from the intent's "keyword" extra; stays null when none was passed, and goes
	 * both to the server and to the adapter's search row.
	 */
	private String keywords;
	public static final String EXTRA_KEY_TYPE = "fromtype";
	/**
	 * When the mode extra equals this value, tapping a contact opens a chat instead of a profile.
	 */
	public static final String EXTRA_VALUE_TYPE_MSG = "MSG";
	
	private String fromtype;
	private String typestr = "";

	private TextView title;
	private TextView btn_pre;
	
	private View change_topic;
	private View common_head;
	private TextView myhaoyou;
	private TextView myguanzhu;
	private TextView myfensi;
	
	/**
	 * Request URL; with "/" and the category number appended, it also names the cache entry for
	 * that category.
	 */
	private String urlKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_mycontacts);
		init();
	}
	
	
	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	/**
	 * Steps run in this order because setParams needs type and keywords, the title must exist
	 * before setTitleimg, and the popup text views must exist before setData colours them; the
	 * cache read and first request come last, once the adapter is attached.
	 */
	private void init() {
		Intent intentGet = getIntent();
		fromtype = intentGet.getStringExtra(EXTRA_KEY_TYPE);
		if (intentGet.getStringExtra("keyword") != null){
			setKeywords(intentGet.getStringExtra("keyword"));
		}
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		
		common_head = (View) findViewById(R.id.common_head);
		change_topic = (View) findViewById(R.id.change_topic);
		// The popup holds the three category choices; being focusable and outside-touchable with a
		// background drawable lets a touch outside close it.
		View view = LayoutInflater.from(this).inflate(R.layout.setting_contacts_title_pop, null);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// However the popup closes, the arrow points down again and the overlay is hidden.
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setTitleimg(true);
				change_topic.setVisibility(View.INVISIBLE);
			}
		});
		setTitleimg(true);
		setParams();
		title.setClickable(true);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title toggles the popup: when opening, it shows the overlay, turns the arrow
				// up and places the popup 12 dp below the title.
				if (pop.isShowing()){
					pop.dismiss();
				}else{
					change_topic.setVisibility(View.VISIBLE);
					setTitleimg(false);
					pop.showAsDropDown(title, 0, UnitCaseChangeUtil.dip2px(SettingMyContactsActivity.this, 12));
				}
			}
		});

		myhaoyou = (TextView) view.findViewById(R.id.myhaoyou);
		myguanzhu = (TextView) view.findViewById(R.id.myguanzhu);
		myfensi = (TextView) view.findViewById(R.id.myfensi);
		
		// Each choice sets the category, rebuilds params and requests that list; the cached list
		// for the new category is not read here.
		myhaoyou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				setParams();
				getByCodeAndService();
				pop.dismiss();
			}
		});
		
		myguanzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				setParams();
				getByCodeAndService();
				pop.dismiss();
			}
		});
		myfensi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 3;
				setParams();
				getByCodeAndService();
				pop.dismiss();
			}
		});
		mListView = (XListView) findViewById(R.id.pull_refresh_list);
		mListView.setPullLoadEnable(true);
		mAdapter = new SettingMyContactsAdapter(this, userList);
		mListView.setAdapter(mAdapter);
		// The index into userList is the list position minus 2, which skips the XListView header
		// and the adapter's search row; for example, the fixed first entry sits at position 2.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent commonsingle = new Intent();
				if (EXTRA_VALUE_TYPE_MSG.equals(fromtype)){
					commonsingle.setClass(SettingMyContactsActivity.this, ChatActivity.class);
					commonsingle.putExtra("chat_to_user_id", userList.get(arg2 - 2).getU_id());
					commonsingle.putExtra("chat_to_user_name", userList.get(arg2 - 2).getU_name());
					commonsingle.putExtra("chat_to_user_avatar", userList.get(arg2 - 2).getU_avatar_path_qn());
					intentTo(commonsingle);
				}else{
					// In profile mode, the fixed entry with id "3" opens nothing.
					if (!"3".equals(userList.get(arg2 - 2).getU_id())){
						commonsingle.setClass(SettingMyContactsActivity.this, CommonSingle.class);
						commonsingle.putExtra("uId", userList.get(arg2 - 2).getU_id());
						commonsingle.putExtra("from", 2);
						intentTo(commonsingle);
					}
				}
			}
		});
		mListView.setXListViewListener(this);

		mHandler = new Handler();
		// Pull-to-load stays off, so only pull-to-refresh is used, and it reloads the whole list.
		mListView.hideFooterLine();
		mListView.setPullLoadEnable(false);
		urlKey = "http://api.app.example/api/contact/listAll";
		// The cached list, if any, shows at once; the server request that follows replaces it on
		// success.
		getDataFromCache();
		getByCodeAndService();
	}
	
	
	/**
	 * Ends both pull indicators and stamps the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After a 2 s delay the request is sent and the indicators stop straight away, without
		// waiting for the response.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getByCodeAndService();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getByCodeAndService();
				onLoad();
			}
		}, 2000);
	}
	/**
	 * Looks up the cache entry for the current category and, when it holds text, decodes and shows
	 * it; returns the raw string as found.
	 */
	private String getDataFromCache(){
		
		String result = mCache.getAsString(FLFile.changeUrlToName(urlKey+ "/" +type));  //从缓存中获取string
		if (!StringUtil.isEmpty(result)){
			List<UserModel> tempList = gson.fromJson(result, collectionType); 
			setData(tempList);
		}
		return result;
	}
	public void getByCodeAndService(){
		// The category is captured when the request starts, so a reply that arrives after the user
		// switched category is still cached under its own key but not shown.
		final int requestType = type;
		HttpCacheUtil.getDatafromUrl(urlKey,params,new FirstCacheHandler(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code"); 
					// Only code 0 is handled; any other code, or a reply that fails to parse,
					// leaves the list unchanged.
					if (code == 0) {
						JSONArray jsonArray;
						List<UserModel> tempList = new ArrayList<UserModel>();
						jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
						// The key is built from urlKey, "/" and the category number, e.g.
						// ".../listAll/2" for follows, the same key getDataFromCache reads.
						mCache.put(FLFile.changeUrlToName(urlKey + "/" + requestType), jsonArray.toString());  //存入缓存
						if (requestType == type) {
							tempList = gson.fromJson(jsonArray.toString(), collectionType);
							setData(tempList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Rebuilds userList as one fixed entry followed by the given contacts, updates the title and
	 * passes the keyword to the adapter before redrawing.
	 */
	private void setData(List<UserModel> tmpList){
		userList.clear();
		List<UserModel> defaultConverList = new ArrayList<UserModel>();
		UserModel con = new UserModel();
		con.setU_id("3");
		con.setU_name("无期小秘书");
		con.setU_avatar_path("333332db85f686f6a178584df43133ed");
		con.setU_avatar_path_qn("avatar/3");
		con.setU_signature("生命，就该浪费在一些美好的事物上");
		defaultConverList.add(con);
		userList.addAll(0, defaultConverList);
		userList.addAll(tmpList);
		// The count leaves out the fixed entry: 5 contacts from the server give a title count of 5
		// while userList holds 6.
		setTitlestr(tmpList.size());
		mAdapter.setKeywords(getKeywords());
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * true shows the down arrow for a closed popup and false the up arrow for an open one; bounds
	 * are set because setCompoundDrawables uses the drawable's own bounds.
	 */
	private void setTitleimg(boolean isup){
		if (isup){
			Drawable drawable = getResources().getDrawable(R.drawable.arrow_down_white);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title.setCompoundDrawables(null, null, drawable, null);
		}else{
			Drawable drawable = getResources().getDrawable(R.drawable.arrow_up_white);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title.setCompoundDrawables(null, null, drawable, null);
		}
	}
	/**
	 * Sets the title to the category name and count and highlights the matching choice in the
	 * popup; a type outside 1 to 3 changes nothing.
	 */
	private void setTitlestr(int userCount){
		if (type == 1){
			title.setText("好友" + "(" + userCount +")");
			myhaoyou.setTextColor(getResources().getColor(R.color.tab_select_color));
			myguanzhu.setTextColor(getResources().getColor(R.color.common_555555));
			myfensi.setTextColor(getResources().getColor(R.color.common_555555));
		}else if (type == 2){
			title.setText("关注" + "(" + userCount +")");
			myguanzhu.setTextColor(getResources().getColor(R.color.tab_select_color));
			myhaoyou.setTextColor(getResources().getColor(R.color.common_555555));
			myfensi.setTextColor(getResources().getColor(R.color.common_555555));
		}else if (type == 3){
			title.setText("粉丝" + "(" + userCount +")");
			myfensi.setTextColor(getResources().getColor(R.color.tab_select_color));
			myhaoyou.setTextColor(getResources().getColor(R.color.common_555555));
			myguanzhu.setTextColor(getResources().getColor(R.color.common_555555));
		}
	}

	/**
	 * Maps the category to the server's type string, e.g. 2 gives "following"; any other type
	 * returns the last value, at first the empty string.
	 */
	private String getTypestr(){
		if (type == 1){
			typestr = "follow_each";
		}else if (type == 2){
			typestr = "following";
		}else if (type == 3){
			typestr = "follower";
		}
		return typestr;
	}
	

	/**
	 * 参数设置
	 */
	public void setParams() {
		// Replaces params with the base parameters plus user id, category and keyword; the keyword
		// is put as it is, null when no search text was given.
		params = BaseRequestParams.getRequestParams();
		params.put("uid", uId + "");
		params.put("type", getTypestr() + "");
		params.put("keywords", getKeywords());
	}
	/**
	 * Only the back button is handled; it closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		}
	}
}

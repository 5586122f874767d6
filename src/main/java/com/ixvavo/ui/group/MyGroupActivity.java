/*
 * Shows the signed-in user's groups, then paged suggested groups, in one pull-to-refresh list,
 * with a title popup that switches to topic screens. Loading is chained: the listbyuid response
 * fills grouplist1 through setData1, which then starts the paged listgroup request, whose pages
 * build grouplist2 through setData. grouplist, the list shared with the adapter, is rebuilt from
 * grouplist1 followed by grouplist2. Each response's JSON array is written to mCache under a key
 * built from the URL, the user id and, for listgroup, the page. currentPage is shared by both
 * requests and by the refresh and load-more handlers, and a progress dialog covers the first load.
 */
package com.ixvavo.ui.group;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.GroupModel;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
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

/**我的小组
 */
public class MyGroupActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Backing list handed to MyGroupAdapter; it is only cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the same object.
	 */
	private List<GroupModel> grouplist = new ArrayList<GroupModel>();
	/**
	 * The user's own groups, led by a marker item with g_id "-1"; kept apart so suggestion pages
	 * can be re-appended after it.
	 */
	private List<GroupModel> grouplist1 = new ArrayList<GroupModel>();
	/**
	 * Suggested groups from listgroup, led by a marker item with g_id "-2", gathered across pages.
	 */
	private List<GroupModel> grouplist2 = new ArrayList<GroupModel>();
	
	Gson gson = (new GsonBuilder()).create();
	
	/**
	 * Gson target type for parsing a JSON array into a list of GroupModel; used for both responses
	 * and for cached strings.
	 */
	Type collectionType = new TypeToken<List<GroupModel>>(){}.getType();
	
	/**
	 * One-based page of the listgroup request; load-more advances it and failures roll it back.
	 */
	private int currentPage=1; 
	private static final int PERPAGE=10;
	
	private XListView mListView;
	private MyGroupAdapter mAdapter;
	private Handler mHandler;
	
	private String urlKey; 
	private String urlKeyx;
	
	/**
	 * Read once when the activity object is built, so it reflects the login at that moment; it
	 * goes into both request params and cache keys.
	 */
	private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();
	
	private TextView btn_pre;
	private TextView title;
	private View change_topic;
	
	private TextView mygroup;
	private TextView myaddtopic;
	private TextView myreplytopic;
	
	private TextView tuijiantopic;
	
	private PopupWindow pop;
	
	/**
	 * Shared by setProgress and setCloseProgress; onCreate creates it before any request is made,
	 * so the callbacks can dismiss it.
	 */
	private AlertDialog ProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mygroup);
		// The dialog opens before any request and is dismissed in onFinish of the listgroup
		// request, or when the listbyuid request fails or returns a non-zero code.
		setProgress();
		
		init();
	}
	
	public void init(){
		mHandler = new Handler();
		
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setText(this.getResources().getString(R.string.group_mygroup)+" ");
		setTitleimg(true);
		title.setVisibility(View.GONE);
		
		change_topic = this.findViewById(R.id.change_topic);
		
		// The popup menu is inflated once here; its four entries are looked up in this view, not
		// in the activity layout.
		View view = LayoutInflater.from(this).inflate(R.layout.group_main_title_pop, null);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());

		// Any dismissal, including a touch outside, restores the down arrow and hides
		// change_topic, undoing what the title click sets before showAsDropDown.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				setTitleimg(true);
				change_topic.setVisibility(View.INVISIBLE);
			}
		});
		

		btn_pre.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					setTitleimg(false);
					change_topic.setVisibility(View.VISIBLE);
					pop.showAsDropDown(v);
				}
			}
		});
		
		mygroup = (TextView) view.findViewById(R.id.mygroup);
		mygroup.setTextColor(getResources().getColor(R.color.tab_select_color));
		// Reloads from page 1: clearing grouplist empties the screen until the listbyuid response
		// arrives, and setData1 then clears grouplist1 because currentPage is 1.
		mygroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					pop.dismiss();
					currentPage=1;
					grouplist.clear();
					mAdapter.notifyDataSetChanged();
					getByCodeAndService();
			}
		});
		
		tuijiantopic = (TextView) view.findViewById(R.id.tuijiantopic);
		tuijiantopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				
				// Goes back to MainActivity with the extra "to" set to 1, handing the intent to
				// BaseActivity's closeTo.
				Intent GroupMain = new Intent();
				GroupMain.setClass(MyGroupActivity.this, MainActivity.class);
				GroupMain.putExtra("to", 1);
				closeTo(GroupMain);
			}
		});
		
		myaddtopic = (TextView) view.findViewById(R.id.myaddtopic);
		myaddtopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent TopicList = new Intent();
				TopicList.setClass(MyGroupActivity.this, TopicListActivity.class);
				TopicList.putExtra("TAGNAME", "MYADDTOPIC");
				// SINGLE_TOP with REORDER_TO_FRONT brings an existing TopicListActivity forward
				// instead of stacking a new one.
				TopicList.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentTo(TopicList);
				pop.dismiss();
			}
		});
		
		myreplytopic = (TextView) view.findViewById(R.id.myreplytopic);
		myreplytopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent TopicList = new Intent();
				TopicList.setClass(MyGroupActivity.this,TopicListActivity.class);
				TopicList.putExtra("TAGNAME", "MYREPLYTOPIC");
				TopicList.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentTo(TopicList);
				pop.dismiss();
			}
		});
		
		mListView = (XListView) findViewById(R.id.pull_refresh_xingqugrouplist);
		mListView.setPullLoadEnable(true);
			
		mAdapter = new MyGroupAdapter(this,grouplist);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The offset of 2 maps the clicked list position to a grouplist index; adapter
				// position 0 is the search row. Example: position 2 reads grouplist index 0, the
				// "-1" marker, which the gid check skips, so only real groups open
				// GroupTopicActivity.
				if((grouplist!=null)&&(grouplist.size()>0)&&(arg2-2<grouplist.size())&&(arg2-2>=0)){
					String gid = grouplist.get(arg2-2).getG_id();
					if(!gid.equals("-1")&&!gid.equals("-2")){
						Intent GroupTopic = new Intent();
						GroupTopic.setClass(MyGroupActivity.this, GroupTopicActivity.class);
						GroupTopic.putExtra("gId", grouplist.get(arg2-2).getG_id()+"");
						intentTo(GroupTopic);	
					}
				}
			}
		});
		mListView.setXListViewListener(this);
		
		// listbyuid must be set before getByCodeAndService runs; listgroup is only needed later,
		// when setData1 chains to it from the response callback.
		urlKey = "http://api.app.example/api/group/listbyuid";
		getByCodeAndService();
		
		urlKeyx = "http://api.app.example/api/group/listgroup";		
	}

	/**
	 * Stops both spinners. The refresh and load-more runnables call it right after sending their
	 * request, so the spinner stops before the response arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// After a 2-second delay, reloads from page 1; the user-group response then chains to page
		// 1 of the suggestions through setData1.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage = 1;
				getByCodeAndService();
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		// Requests only the next listgroup page; grouplist1 is kept, and setData rebuilds the
		// shown list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = currentPage + 1;
				getByCodeAndServicex();
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Reads the listbyuid array that getByCodeAndService stores under the same key and, if it is
	 * non-empty, renders it through setData1, which also fires the listgroup request; returns the
	 * cached string as read.
	 */
	private String getDataFromCache(){
		String urlKeysfe = FLFile.changeUrlToName(urlKey+uId+"MYGROUP");
		String tmp = mCache.getAsString(urlKeysfe);
		if (!StringUtil.isEmpty(tmp)) {
			List<GroupModel> tempList = gson.fromJson(tmp, collectionType);
			setData1(tempList);
		}
		return tmp;
	}
	
	/**
	 * Like getDataFromCache but for one listgroup page, keyed by currentPage at call time and
	 * rendered through setData.
	 */
	private String getDataFromCachex(){
		String urlKeyxsfe1 = FLFile.changeUrlToName(urlKeyx+currentPage+uId);
		String tmpx = mCache.getAsString(urlKeyxsfe1);
		if (!StringUtil.isEmpty(tmpx)) {
			List<GroupModel> tempList = gson.fromJson(tmpx, collectionType);
			setData(tempList);
		}
		return tmpx;
	}
	private void getByCodeAndService(){

		// This key must match the one built in getDataFromCache so the cached array can be found
		// again.
		final String urlKeysfe = FLFile.changeUrlToName(urlKey+uId+"MYGROUP");
		
		RequestParams params = BaseRequestParams.getRequestParams();	
		params.put("uid", uId + "");

		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				super.onFailure(arg0, arg1);
				setCloseProgress();
			}
			
			@Override
			public void onSuccess(int arg0, JSONObject jsonObject) {
				super.onSuccess(arg0, jsonObject);
				
				
				try {
					// Only code 0 carries data.list; any other code closes the dialog here,
					// because setData1 will not run and so the listgroup request whose onFinish
					// closes it never starts.
					int code = jsonObject.getInt("code");
					switch (code) {
					case 0:
						List<GroupModel> tempList = new ArrayList<GroupModel>();

						JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");				
						// The raw array is cached before parsing, so a later cache read sees the
						// served JSON exactly.
						mCache.put(urlKeysfe,jsonArray.toString());
						tempList = gson.fromJson(jsonArray.toString(), collectionType);
						setData1(tempList);
						
						break;
					default:
						setCloseProgress();
						break;
					}
				} catch (JSONException e) {
					// A missing code, data or list field ends here without updating the list or
					// starting the listgroup request.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	/**
	 * Fetches one listgroup page of PERPAGE items for currentPage; setData1 calls it for the first
	 * page and onLoadMore for later ones.
	 */
	private void getByCodeAndServicex(){	
		
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("uid", uId + "");
		params.put("page", currentPage + "");
		params.put("perPage", "" + PERPAGE);
		
		HttpCacheUtil.getDatafromUrl(urlKeyx, params, new FirstCacheHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				super.onFailure(arg0, arg1);
				// Rolling the page back lets the next load-more ask for the same page again; page
				// 1 is never decremented. Example: page 3 fails, currentPage returns to 2, and the
				// next load-more requests 3 again.
				if (currentPage > 1) {
					currentPage--;
				}
			}
			
			@Override
			public void onSuccess(int arg0, JSONObject jsonObject) {
				super.onSuccess(arg0, jsonObject);
				
				try {
					int code = jsonObject.getInt("code");
					switch (code) {
					case 0:
						List<GroupModel> tempList = new ArrayList<GroupModel>();
						JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
						// The key uses currentPage as read when the response arrives, so each page
						// is cached under its own entry.
						mCache.put(FLFile.changeUrlToName(urlKeyx+currentPage+uId),jsonArray.toString());
						tempList = gson.fromJson(jsonArray.toString(), collectionType);
						setData(tempList);
						break;
					default:
						if (currentPage > 1) {
							currentPage--;
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// The progress dialog is closed here, or earlier if the listbyuid request fails.
				setCloseProgress();
			}
		});
	}
	
	/**
	 * Rebuilds the user-group part: a marker item with g_id "-1" holding the group count in g_name
	 * (3 groups give "3"), then the groups. The list is shown at once, and only then are the
	 * suggestions requested, so they come after it.
	 */
	private void setData1(List<GroupModel> tmpList) {
		
			// Lists are cleared only on page 1; the reload paths set currentPage to 1 before
			// requesting.
			if (currentPage == 1) {
				grouplist1.clear();
				grouplist.clear();
			}

			

			List<GroupModel> defaultConverList = new ArrayList<GroupModel>();
			GroupModel con = new GroupModel();
			con.setG_id("-1");
			con.setG_name(tmpList.size()+"");

			defaultConverList.add(con);

			grouplist1.addAll(0, defaultConverList);
			grouplist1.addAll(tmpList);
			
			grouplist.addAll(grouplist1);
			mAdapter.notifyDataSetChanged();
			getByCodeAndServicex();
		
	}
	
	/**
	 * Appends one suggestion page and rebuilds grouplist; an empty page, or one shorter than
	 * PERPAGE, turns load-more off.
	 */
	private void setData(List<GroupModel> tmpList) {
		
		// An empty page leaves grouplist as it was; on page 1 this means no "-2" heading is shown.
		if (tmpList.isEmpty()) {
			mListView.hideFooterLine();
			mListView.setPullLoadEnable(false);
		} else {
			// The first page turns load-more back on and restarts grouplist2 with the "-2" marker,
			// which the adapter draws as the suggestions heading.
			if (currentPage == 1) {
				mListView.ShowFooterLine();
				mListView.setPullLoadEnable(true);

				grouplist2.clear();

				
				List<GroupModel> defaultConverList = new ArrayList<GroupModel>();
					GroupModel con = new GroupModel();
					con.setG_id("-2");

					defaultConverList.add(con);

				grouplist2.addAll(0, defaultConverList);
			}
			
			grouplist2.addAll(tmpList);
			// rebuild the shown list so earlier pages are not appended twice
			grouplist.clear();
			grouplist.addAll(grouplist1);
			grouplist.addAll(grouplist2);

			mAdapter.notifyDataSetChanged();

			// A short page is taken as the last one: with PERPAGE 10, a page of 7 turns load-more
			// off, while a full page of 10 keeps it on.
			if (PERPAGE > tmpList.size()) {
				mListView.hideFooterLine();
				mListView.setPullLoadEnable(false);
			}
		}
	}
	
	/**
	 * true shows the down arrow for the closed popup, false shows the up arrow while it is open.
	 */
	private void setTitleimg(boolean isup){
		if(isup){
			Drawable drawable= getResources().getDrawable(R.drawable.arrow_down_white);
			//这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_pre.setCompoundDrawables(null, null,drawable,null);
		}else{
			Drawable drawable= getResources().getDrawable(R.drawable.arrow_up_white);
			//这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_pre.setCompoundDrawables(null, null,drawable,null);
		}	
	}
	
	/**
	 * The progress layout is set on the window after show(), so it replaces the content
	 * AlertDialog builds when it is first shown.
	 */
	private void setProgress(){
		ProgressDialog = new AlertDialog.Builder(this).create();  
		ProgressDialog.show();  
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		
		ProgressDialog.setCanceledOnTouchOutside(false);  
	}
	
	private void setCloseProgress(){
		ProgressDialog.dismiss();
	}
	
}

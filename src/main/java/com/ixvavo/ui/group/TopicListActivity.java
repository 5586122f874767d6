/*
 * Shows a paged, pull-to-refresh list of discussion topics, and the TAGNAME intent extra picks the
 * endpoint: recommended hot topics, topics the user replied to, or topics the user posted. init
 * wires the views, shows any cached copy of the current page, then requests that page.
 * getByCodeAndService passes each successful response to setData, which appends rows to the shared
 * topicList that TopicListAdapter renders. Refresh and load-more change currentPage and rewrite
 * the shared params before each request, and a title popup lets the two personal lists switch
 * endpoint in place.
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
import com.ixvavo.model.TopicModel;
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

public class TopicListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	/**
	 * Blocking loading dialog, opened by setProgress in onCreate and closed by setCloseProgress
	 * when a request finishes or the screen is destroyed.
	 */
	private AlertDialog ProgressDialog;
	
	private XListView mListView;
	/**
	 * Shared with mAdapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<TopicModel> topicList =new ArrayList<TopicModel>();
	private TopicListAdapter mAdapter;
	private Handler mHandler;
	/**
	 * One params object serves every request; setParams overwrites its uid, page and perPage keys
	 * each time the page changes.
	 */
	private RequestParams params;
	private String TAGNAME;
	/**
	 * Endpoint of the current list; it is also part of the cache key, and the response handlers
	 * compare against it to drop replies for a list the user has left.
	 */
	private String urlKey;
	/**
	 * Page size sent to the server; a page shorter than this is taken as the last one.
	 */
	private final static int PERPAGE=10;
	private TextView title;
	private TextView btn_pre;
	private TextView mygroup;
	private TextView tuijiantopic;
	private TextView myaddtopic;
	private TextView myreplytopic;
	private PopupWindow pop;
	private View change_topic;
	
	/**json解析 **/
	Gson gson = new GsonBuilder().create(); 
	Type collectionType = new TypeToken<List<TopicModel>>(){}.getType();
	
	/**
	 * 1-based page of the most recent request.
	 */
	private int currentPage=1;
	/**
	 * Read once when the activity object is built and used for both request params and cache keys.
	 */
	private String uId = SharedPreferenesManager.getCurrentLogin().getU_id();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topiclist);
		setProgress();
		
		
		init();
	}
	
	public void init(){
		btn_pre=(TextView) findViewById(R.id.btn_pre);
		title=(TextView) findViewById(R.id.title);
		params=BaseRequestParams.getRequestParams();
		setParams();
		// The intent must carry TAGNAME: it is compared with equals, so a missing extra throws
		// here. Only the three values below set urlKey.
		TAGNAME=this.getIntent().getStringExtra("TAGNAME");
		
		if(TAGNAME.equals("MORETOPIC")){
			title.setText("热门推荐话题");
			btn_pre.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {					
					closeActivity();
				}
			});
			
			urlKey="http://api.sample.example/api/group/tuijiantopic";
			params.put("t_ishot", "1");
			
		}
		
		if(TAGNAME.equals("MYREPLYTOPIC")){
			title.setVisibility(View.GONE);
			btn_pre.setText(getResources().getString(R.string.group_myreplytopic)+" ");
			// settitle must run first because it creates myreplytopic and myaddtopic, which are
			// coloured on the next line.
			settitle();
			myreplytopic.setTextColor(getResources().getColor(R.color.tab_select_color));
			
			urlKey="http://api.sample.example/api/group/myreplytopic";
		}
		
		if(TAGNAME.equals("MYADDTOPIC")){
			title.setVisibility(View.GONE);
			btn_pre.setText(getResources().getString(R.string.group_myaddtopic)+" ");
			settitle();
			myaddtopic.setTextColor(getResources().getColor(R.color.tab_select_color));
			
			urlKey="http://api.sample.example/api/group/mypushtopic";
		}
		
		mListView = (XListView) findViewById(R.id.refresh_topiclist);
		mListView.setPullLoadEnable(true);
		mAdapter = new TopicListAdapter(this, topicList,mImageFetcher);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position runs two ahead of the topic index: one leading list row, plus
				// the adapter's search row at its position 0. Position 2 therefore opens
				// topicList.get(0), and header rows or out-of-range positions are ignored.
				if(topicList!=null&&topicList.size()>0&&(position-2)<topicList.size()&&(position-2)>=0){
					Intent TopicIntent=new Intent();
					TopicIntent.setClass(TopicListActivity.this, TopicActivity.class);
					TopicIntent.putExtra("tId", topicList.get(position-2).getT_id()+"");
					intentTo(TopicIntent);
					
				}
				
			}
		});
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		
		//获取数据
		getDataFromCache();
		getByCodeAndService();
	}
	
	
	/**
	 * Ends both the refresh and the load-more indicators. It is called right after a request is
	 * issued, so the spinner stops before the response arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after 2000 ms and resets to page 1, so setData will clear and
		// refill the list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				setParams();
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
				// The page advances before the request; onFailure steps it back if that page
				// cannot be fetched.
				currentPage++;
				setParams();
				getByCodeAndService();
				onLoad();
			}
		}, 2000);

	}
	
	private String getDataFromCache(){
		// The key joins endpoint, page and user id, for example the myreplytopic URL plus "/1"
		// followed by the uid. onSuccess writes under the same form of key.
		String result = mCache.getAsString(FLFile.changeUrlToName(urlKey+"/"+currentPage+uId));
		
		if(!StringUtil.isEmpty(result)){
			List<TopicModel> tempList= gson.fromJson(result, collectionType);
			setData(tempList);
		}
		// Returns the raw cached string, which is null or empty when nothing is stored; callers
		// here ignore it.
		return result;
	}
	//根据code查询
	private void getByCodeAndService(){
		// Snapshot of the endpoint and page at request time, so the callbacks can tell whether the
		// list has moved on since.
		final String requestUrl=urlKey;
		final int requestPage=currentPage;
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable error, JSONObject response) {
				super.onFailure(error,response);
				// Rolls back a failed load-more only while it is still the latest request on the
				// same endpoint. Example: page 3 fails, currentPage returns to 2, and the next
				// load-more asks for page 3 again. Page 1 is never decremented.
				if(requestUrl.equals(urlKey)&&requestPage>1&&requestPage==currentPage){
					currentPage--;
					setParams();
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode,response);
				// Drops responses for an endpoint the user has since switched away from through
				// the title popup.
				if(!requestUrl.equals(urlKey)){
					return;
				}
				JSONObject jsonObject=response;
				try {
					int code= jsonObject.getInt("code");
					
					// Only code 0 counts as success, and the rows are read from data.list; other
					// codes leave the list unchanged.
					if(code==0){
						List<TopicModel> tempList= new ArrayList<TopicModel>();
							
						JSONArray jsonArray =jsonObject.getJSONObject("data").getJSONArray("list");
						
						// Stores the raw list in the key form that getDataFromCache reads, so the
						// next visit can show it before the network answers.
						mCache.put(FLFile.changeUrlToName(urlKey+"/"+currentPage+uId), jsonArray.toString());
						
						tempList= gson.fromJson(jsonArray.toString(), collectionType);

						setData(tempList);
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the first request closes the loading dialog
				// either way.
				setCloseProgress();
			}
		});		
	}
	
	private void setData(List<TopicModel> tmpList){
		// An empty page means there is no more to load. If nothing is shown at all, the list is
		// hidden and the empty-state view takes its place.
		if(tmpList.isEmpty()){			
			mListView.hideFooterLine();
			mListView.setPullLoadEnable(false);
			
			if(topicList.isEmpty()){
				mListView.setVisibility(View.GONE);
				View notopic=findViewById(R.id.notopic);
				notopic.setVisibility(View.VISIBLE);
			}
		}else{			
			// Page 1 replaces the existing rows, cached ones included, and turns load-more back on
			// after an earlier short page switched it off.
			if (currentPage == 1) {
				mListView.ShowFooterLine();
				mListView.setPullLoadEnable(true);
				topicList.clear();
			}
			topicList.addAll(tmpList);
			
			mAdapter.notifyDataSetChanged();

			// A short page is the last page: for example, 7 rows against PERPAGE 10 turns off
			// pulling for more.
			if (PERPAGE > tmpList.size()) {

				mListView.hideFooterLine();
				mListView.setPullLoadEnable(false);
			}
		}
	} 
	/**
	 * Builds the dropdown that the title button opens for the two personal lists; only init calls
	 * it, for MYREPLYTOPIC and MYADDTOPIC.
	 */
	public void settitle(){
		setTitleimg(true);
		
		change_topic=findViewById(R.id.change_topic);
		
		LayoutInflater inflater=LayoutInflater.from(TopicListActivity.this);
		
		View view=inflater.inflate(R.layout.group_main_title_pop, null);
		 pop=new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 pop.setOutsideTouchable(true);
		 pop.setFocusable(true);// 可点击
		 pop.setOutsideTouchable(true); 
		 pop.setBackgroundDrawable(new BitmapDrawable());//点击外部消失
		 // On any dismissal, restores the down arrow and hides change_topic, which is visible only
		 // while the popup is open.
		 pop.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss() {
				setTitleimg(true);
				change_topic.setVisibility(View.INVISIBLE);
			}
		});
		
		btn_pre.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The title button toggles the popup and flips the arrow to match.
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					setTitleimg(false);
					change_topic.setVisibility(View.VISIBLE);
					
					pop.showAsDropDown(v);
				}
			}
		});
		
		mygroup=(TextView) view.findViewById(R.id.mygroup);
		mygroup.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
				Intent MyGroup=new Intent();
				MyGroup.setClass(TopicListActivity.this, MyGroupActivity.class);
				// These flags bring an existing MyGroupActivity to the front instead of stacking a
				// new one.
				MyGroup.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentTo(MyGroup);
				
			}
		});
		
		
		tuijiantopic=(TextView) view.findViewById(R.id.tuijiantopic);
		tuijiantopic.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
				Intent GroupMain=new Intent();
				GroupMain.setClass(TopicListActivity.this, MainActivity.class);
				// Returns to MainActivity with "to" set to 1, through closeTo instead of intentTo.
				GroupMain.putExtra("to",1);
				closeTo(GroupMain);
				
			}
		});
		
		myaddtopic=(TextView) view.findViewById(R.id.myaddtopic);
		myaddtopic.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
				btn_pre.setText(getResources().getString(R.string.group_myaddtopic)+" ");
				myreplytopic.setTextColor(getResources().getColor(R.color.common_555555));
				myaddtopic.setTextColor(getResources().getColor(R.color.tab_select_color));
				
				urlKey="http://api.sample.example/api/group/mypushtopic";
				
				// Switching lists restarts at page 1 and empties the visible list before loading
				// the new endpoint; the urlKey check in onSuccess drops any reply still pending
				// for the old one.
				currentPage=1;
				setParams();
				topicList.clear();
				mAdapter.notifyDataSetChanged();
				getByCodeAndService();
			}
		});
		
		myreplytopic=(TextView) view.findViewById(R.id.myreplytopic);
		myreplytopic.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
                btn_pre.setText(getResources().getString(R.string.group_myreplytopic)+" ");
                myaddtopic.setTextColor(getResources().getColor(R.color.common_555555));
				myreplytopic.setTextColor(getResources().getColor(R.color.tab_select_color));
				
				urlKey="http://api.sample.example/api/group/myreplytopic";
				
				currentPage=1;
				setParams();
				topicList.clear();
				mAdapter.notifyDataSetChanged();
				getByCodeAndService();
				
			}
		});
		
	}
	
	/**
	 * Must run after every currentPage change, because requests read the page from params, not
	 * from currentPage.
	 */
	private void setParams(){
		params.put("uid", uId+"");		
		params.put("page", currentPage+"");
		params.put("perPage", PERPAGE+"");
	}
	
	//箭头事件
	private void setTitleimg(boolean isup){
		// true shows the down arrow (popup closed); false shows the up arrow (popup open).
		if(isup){
			
			Drawable drawable= getResources().getDrawable(R.drawable.arrow_down_white);
			
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's own minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_pre.setCompoundDrawables(null, null, drawable, null);
			
		}else{
			
			Drawable drawable= getResources().getDrawable(R.drawable.arrow_up_white);
			
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_pre.setCompoundDrawables(null, null, drawable, null);	
			
		}
	}		
	
	private void setProgress(){
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	private void setCloseProgress(){		
		ProgressDialog.dismiss();
	}
		
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();	
		// the progress dialog goes with the screen, even when the first request has not finished
		setCloseProgress();
		mImageFetcher.closeCache();
		
	}

	

}

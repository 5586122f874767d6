/*
 * Shows a paged list of notices for the logged-in user, titled and routed as partner notices or
 * comment notices according to the "type" extra. onCreate reads the type, builds the views and
 * calls getNotices, whose callback appends parsed NoticeModel items to dataList and switches
 * between the progress, empty and list views. Scrolling to the bottom requests the next page while
 * dataList is shorter than the server's count. Tapping a row marks it read and opens a screen
 * chosen by notice type. The right header button confirms and clears all notices, and leaving
 * marks all read before returning to the main screen.
 */
package com.ixvavo.ui.msg;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.NoticeModel;
import com.ixvavo.ui.common.CommonCommentActivity;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.ixvavo.ui.group.TopicActivity;
import com.ixvavo.ui.travel.TravelShowActivity;
import com.yj.chat.UtilFuncs;
import com.yj.chat.Utils;
import com.yj.common.AppSingleton;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgNoticeListActivity extends BaseActivity implements View.OnClickListener {
	
	private String	TAG = "MsgNoticeListActivity";
	public static final String EXTRA_KEY_TYPE = "type";
	/**
	 * Matched against type to pick the partner title and click routing; any other type, including
	 * a null extra, is treated as comment mode.
	 */
	public static final String EXTRA_VALUE_PARTNER = "1";// 约伴互动
	/**
	 * Sent unchanged as nType; the click handler tests the individual codes 10 to 14 against each
	 * notice.
	 */
	public static final String EXTRA_VALUE_COMMENT = "10|11|12|13|14";// 评论通知
	private String type = "";

	public static final String DATA_LIST_KEY = "data_list";
	private TextView title;
	private LinearLayout mNodataLL;  
	private LinearLayout mPBarLL;
	private NoticeAdapter mAdapter;
	private XListView mXListView;
	private TextView btn_next;
    private TextView btn_pre;
	private AlertDialog mAlertDialog;
	
	/**
	 * Next page to request: getNotices sends it and then increments it, and a parse failure
	 * decrements it so the same page is asked for again.
	 */
	private int curPage = 1;
	private int perPageCount = 20;
	/**
	 * Total reported by the server in the last successful page; hasMoreNotices compares it with
	 * dataList.size().
	 */
	private int recordSum = 0;
	
	/**
	 * Read by the adapter, the click listener and the read and clear callbacks; it grows only in
	 * getNotices and is emptied only in clearNotice.
	 */
	List<NoticeModel> dataList = new ArrayList<NoticeModel>();
	Gson gson = new GsonBuilder().create();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_notice_list);
		type = getIntent().getStringExtra(EXTRA_KEY_TYPE);
		initViews();
		
		// The progress view shown by initViews stays visible until this request's callback runs.
		getNotices();
	}

	private void initViews() {
		mNodataLL = (LinearLayout) findViewById(R.id.nodata_ll);
		mNodataLL.setVisibility(View.GONE);
		
		mPBarLL = (LinearLayout) findViewById(R.id.progressBar_ll);
		mPBarLL.setVisibility(View.VISIBLE); 

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_pre.setVisibility(View.VISIBLE);
		btn_pre.setOnClickListener(this);
		
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		// Hidden until a page with data arrives, so clearing is offered only when there is
		// something to clear.
		btn_next.setVisibility(View.GONE);
		btn_next.setText("清空");
		
		title = (TextView) findViewById(R.id.title);
		if (MsgNoticeListActivity.EXTRA_VALUE_PARTNER.equals(type)) {
			title.setText("约伴通知");
		}else{
			title.setText("评论通知");
		}

		mAdapter = new NoticeAdapter();
		mXListView = (XListView) findViewById(R.id.notice_lv);
		mXListView.setVisibility(View.GONE); 
		this.mXListView.setAdapter(mAdapter);
		// Only load-more at the bottom is used; pull-to-refresh is off and onRefresh does nothing.
		this.mXListView.setPullLoadEnable(true);
		this.mXListView.setPullRefreshEnable(false);
		mXListView.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
		mXListView.setOnItemClickListener(new IemClickLitener());
		mXListView.setXListViewListener(new PullListListner());
	} 
	
	/**
	 * Sends a request only for an unread notice (n_isread "2"). On code 0 it sets "1" and
	 * decrements the global unread count, then redraws so getView hides the unread marker. Callers
	 * start the next screen without waiting for this reply.
	 */
	private void readNotice(final NoticeModel nm){
		if ("2".equals(nm.getN_isread())) {
			
			RequestParams params = BaseRequestParams.getRequestParams();
			String url = "http://api.tripnotes.example/api/notice/readNotice";
			params.put("nId", nm.getN_id());
			HttpCacheUtil.getDatafromUrl(url, params,new FirstCacheHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int arg0, Header[] headers,JSONObject jsonObject) {

							try {
								int code = jsonObject.getInt("code");
								if (code == 0) {
									nm.setN_isread("1");
									AppSingleton.unreadNoticeCount--;
								}
							} catch (JSONException e) {
							
								e.printStackTrace();
							}
							mAdapter.notifyDataSetChanged();
							mXListView.invalidate();
						}
			});
		}
		
	}
	
	/**
	 * Asks the server to mark every notice of this type read. On success it decrements the global
	 * count once per unread item already loaded, so unread notices on pages never fetched are not
	 * subtracted. Local n_isread values are left as they are because the screen is left right
	 * after.
	 */
	private void readAllNotice(){
				
		RequestParams params = BaseRequestParams.getRequestParams();
		String url = "http://api.tripnotes.example/api/notice/readAllNotice";
		params.put("uId",SharedPreferenesManager.getCurrentLogin().getU_id());
		params.put("nType", type);
		HttpCacheUtil.getDatafromUrl(url, params,
				new FirstCacheHandler() {

					@Override
					public void onSuccess(int arg0, Header[] headers,
							JSONObject jsonObject) { 
						try {
							int code = jsonObject.getInt("code");

							if (code == 0) {

								for (NoticeModel nm : dataList) {
									if ("2".equals(nm.getN_isread())) {
										AppSingleton.unreadNoticeCount--;
									}
								}
								Log.d(TAG, "readAllNotice");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
		});
	}
	
	/**
	 * Opens the sender's partner page using the notice's user id and name.
	 */
	private void jumpToPartner(NoticeModel nm){
		readNotice(nm);
		
		Intent intent = new Intent();
		intent.setClass(MsgNoticeListActivity.this,PartnerMainBody.class);
		intent.putExtra("uId", nm.getU_id());
		intent.putExtra("uName",nm.getU_name());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentTo(intent);
	}
	
	/**
	 * Feed comments and guide photo comments share CommonCommentActivity, told apart by "from" (2
	 * here, 1 below), with the notice's t_id as gupId.
	 */
	private void jumpToFeedComm(NoticeModel nm){
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(MsgNoticeListActivity.this,CommonCommentActivity.class);	
		intent.putExtra("gupId", nm.getT_id());
		intent.putExtra("from", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentTo(intent);
	}
	
	private void jumpToTravelComm(NoticeModel nm){
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(MsgNoticeListActivity.this, TravelShowActivity.class);
		intent.putExtra("mt_id", nm.getT_id()); 
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentTo(intent);
	}
	
	private void jumpToGuidePhotoComm(NoticeModel nm){
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(MsgNoticeListActivity.this,CommonCommentActivity.class);	
		intent.putExtra("gupId", nm.getT_id());
		intent.putExtra("from", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentTo(intent);
	}
	
	private void jumpToTopic(NoticeModel nm){
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(MsgNoticeListActivity.this,
				TopicActivity.class);
		intent.putExtra("tId", nm.getT_id());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentTo(intent);
	}
	
	/**
	 * The notice's t_id is passed as the guide's uId, and showPage 4 selects the page to open.
	 */
	private void jumpToGuideComm(NoticeModel nm){
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(MsgNoticeListActivity.this,GuiderSingleActivity.class);
		intent.putExtra("uId", nm.getT_id());
		intent.putExtra("showPage", 4);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentTo(intent);
	}
	
	class IemClickLitener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

			// The list's header row sits at position 0, so list position 1 is dataList item 0.
			NoticeModel nm = dataList.get(position - 1);
			
			// In partner mode every row opens the partner page. In comment mode a type outside 10
			// to 14 does nothing, and the notice is not marked read.
			if (MsgNoticeListActivity.EXTRA_VALUE_PARTNER.equals(type)) {
				jumpToPartner(nm);
			}else{
				if ("11".equals(nm.getN_type())) {
					jumpToFeedComm(nm);
				}else if ("12".equals(nm.getN_type())) {
					jumpToTravelComm(nm);
				}else if ("13".equals(nm.getN_type())) {
					jumpToGuideComm(nm);
				}else if ("14".equals(nm.getN_type())) {
					jumpToGuidePhotoComm(nm);
				}else if ("10".equals(nm.getN_type())) {
					jumpToTopic(nm);
				}
			}
		}
	}
	 
	/**
	 * Example: recordSum 45 with 40 loaded gives true, and 45 loaded gives false. If no page has
	 * succeeded, recordSum is still 0, so this is false.
	 */
	private boolean hasMoreNotices(){
		int count, sum;
		if (dataList == null) {
			count = 0;
		}else{
			count = dataList.size();
		}
		sum = recordSum;
		if (count < sum) {
			return true;
		}else{
			return false;
		} 
	}
	
	class PullListListner implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {

			// With more to fetch, the next page's callback stops the footer. Otherwise loading is
			// stopped and disabled here.
			if (hasMoreNotices()) {
				
				getNotices();
			} else {
				
				mXListView.stopLoadMore(); 
				mXListView.hideFooterLine();
				mXListView.setPullLoadEnable(false);
			}
		}
	}
	
	private void getNotices() {

		RequestParams params = BaseRequestParams.getRequestParams();
		String url = "http://api.tripnotes.example/api/notice/getNotices";
		params.put("uId",SharedPreferenesManager.getCurrentLogin().getU_id());
		params.put("nType", type);
		// Post-increment sends the current page, so the first call sends page 1 and leaves curPage
		// at 2.
		params.put("page", curPage++ +"");
		params.put("perPage", perPageCount + "");

		HttpCacheUtil.getDatafromUrl(url, params,
				new FirstCacheHandler() {

					@Override 
					public void onStart() {
						super.onStart();
					}
					@Override 
					public void onSuccess(int arg0, Header[] headers,
							JSONObject jsonObject) {

						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {

								JSONObject json_data = jsonObject.getJSONObject("data");
								// The server's total for this type, used to decide whether another
								// page exists.
								recordSum = json_data.getInt("count");
								
								List<NoticeModel> tmpDataList = new ArrayList<NoticeModel>();
								Type collectionType = new TypeToken<List<NoticeModel>>() {
								}.getType();
								// A malformed list throws into the catch below, which rolls
								// curPage back. A nonzero code skips that catch, so curPage stays
								// advanced.
								tmpDataList = gson.fromJson(json_data.getJSONArray("noticelist").toString(), collectionType);
								dataList.addAll(tmpDataList);
							}
						} catch (Exception e) {
							e.printStackTrace();
							curPage--;
						}
						
						mPBarLL.setVisibility(View.GONE);
						MsgNoticeListActivity.this.mXListView.stopLoadMore();
						// An empty list after any reply shows the empty view. Otherwise the list
						// and clear button are shown, and load-more is switched off once all
						// records are loaded.
						if (dataList != null && dataList.size() == 0) {
							mNodataLL.setVisibility(View.VISIBLE);
						}else{
							mXListView.setVisibility(View.VISIBLE);
							btn_next.setVisibility(View.VISIBLE);
							if (!hasMoreNotices()) {
								MsgNoticeListActivity.this.mXListView.hideFooterLine();
								MsgNoticeListActivity.this.mXListView.setPullLoadEnable(false);
							}
							mAdapter.notifyDataSetChanged();
							mXListView.invalidate();
						}
						
					} 
				});
	}

	/**
	 * Reads dataList directly, so every change to it must be followed by notifyDataSetChanged on
	 * the UI thread.
	 */
	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
 
			Holder holder;
			// Recycled rows keep their child views in a Holder tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(MsgNoticeListActivity.this).inflate(R.layout.msg_notice_item, null);
				holder = new Holder();

				holder.item_avatar = (ImageView) convertView.findViewById(R.id.item_avatar);
				holder.item_to_username = (TextView) convertView.findViewById(R.id.item_to_username);
				holder.item_msg_body = (TextView) convertView.findViewById(R.id.item_msg_body);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_read_status = (ImageView) convertView.findViewById(R.id.item_read_status); 

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}

			NoticeModel notice = dataList.get(position);
			int wh = getResources().getDimensionPixelSize(R.dimen.msg_chat_avatar);
			String fromUid = notice.getU_id();
			// Without a stored image key the avatar URL is built from the sender id and the pixel
			// size. Otherwise QiniuUtil sizes the stored image to wh by wh. Both fall back to the
			// default avatar.
			if (TextUtils.isEmpty(notice.getU_avatar_path_qn())) {
				
				ImageLoadUtil.loadImage("http://api.tripnotes.example/user/avatar/" + fromUid + "/" + wh, holder.item_avatar,
						R.drawable.avatar_default);
			}else{
				ImageLoadUtil.loadImage(QiniuUtil.getImageUrl(notice.getU_avatar_path_qn(), wh,wh), holder.item_avatar,
						R.drawable.avatar_default);
			}

			holder.item_to_username.setText(notice.getU_name());
			
			String body = notice.getN_body();
			body = UtilFuncs.convertToHtml(body);
			// The body is converted to HTML and rendered with mImageGetter for any embedded
			// images.
			holder.item_msg_body.setText(Html.fromHtml(body, mImageGetter, null));
			
			// n_created is a count of seconds, multiplied by 1000 to get milliseconds; a
			// non-numeric value makes parseLong throw.
			holder.item_time.setText(Utils.computeFromNowStr(Long.parseLong(notice.getN_created()) * 1000l));
			
			// The marker is shown only for unread ("2") notices, so readNotice's change to "1"
			// hides it on the next redraw.
			if ("2".equals(notice.getN_isread())) {
				holder.item_read_status.setVisibility(View.VISIBLE);
			}else{
				holder.item_read_status.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class Holder {
			ImageView item_avatar;
			TextView item_to_username;
			TextView item_msg_body;
			TextView item_time;
			ImageView item_read_status;
		}

	}
	
	/**
	 * On code 0 it subtracts the loaded unread notices from the global count, empties dataList and
	 * shows the empty view. Hiding the footer and disabling load-more happen whatever the reply.
	 */
	private void clearNotice(){
		RequestParams params = BaseRequestParams.getRequestParams();
		String url = "http://api.tripnotes.example/api/notice/clearNotice";
		params.put("uId",SharedPreferenesManager.getCurrentLogin().getU_id());
		params.put("nType", type);
		HttpCacheUtil.getDatafromUrl(url, params,new FirstCacheHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int arg0, Header[] headers,JSONObject jsonObject) {

							try {
								int code = jsonObject.getInt("code");
								if (code == 0) {
									for (NoticeModel nm : dataList) {
										if ("2".equals(nm.getN_isread())) {
											AppSingleton.unreadNoticeCount--;
										}
									}
									dataList.clear();
									mXListView.setVisibility(View.GONE);
									btn_next.setVisibility(View.GONE);
									mNodataLL.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mXListView.hideFooterLine();
							mXListView.setPullLoadEnable(false);
							mAdapter.notifyDataSetChanged();
							mXListView.invalidate();
						} 
			});
	}

	private void deleteAllNotices() {
		// One dialog is created lazily and reused on later clicks.
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(this).create();
		}
		mAlertDialog.show();
		// The custom layout is set after show() so it replaces the content the dialog installs
		// when shown; the views below are looked up in that layout.
		mAlertDialog.getWindow().setContentView(R.layout.msg_delete_confirm);

		TextView delete_des = (TextView) mAlertDialog.getWindow().findViewById(R.id.delete_des);
		delete_des.setText("确认要清空所有通知？");
		TextView delete = (TextView) mAlertDialog.getWindow().findViewById(R.id.delete);
		delete.setText("清空");
		
		mAlertDialog.getWindow().findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing runs asynchronously; the dialog closes without waiting for the
						// reply.
						clearNotice();
						mAlertDialog.dismiss();

					}
				});
		mAlertDialog.getWindow().findViewById(R.id.delete_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();

					}
				});
	}
	
	/**
	 * Does not call super: back marks all read and goes to the main screen the same way as the
	 * left header button.
	 */
	@Override
	public void onBackPressed() {
		readAllNotice();
		jumpToMsgMain();
	}
	
	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_pre:
			readAllNotice();
			
			jumpToMsgMain();
			break;
		// Only opens the confirmation dialog; clearing happens after the user confirms.
		case R.id.btn_next:
			deleteAllNotices();
			return;
		}
	}
	
	/**
	 * Returns to MainActivity, where "to" 3 picks the message tab. CLEAR_TOP with SINGLE_TOP
	 * reuses an existing MainActivity on the task stack instead of creating a new one.
	 */
	private void jumpToMsgMain() {
		Intent intent = new Intent();
		intent.setClass(MsgNoticeListActivity.this, MainActivity.class);
		intent.putExtra("to", 3);//消息tab
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		closeTo(intent);
	}
}

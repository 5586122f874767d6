/*
 * Shows one discussion topic with its replies in ascending, paged order, first from a local cache
 * and then from the topic-view endpoint. getByCodeAndService sends the topic id, the user id, an
 * optional author filter (tuId) and currentPage. It caches the returned data object under a key
 * built from those values and passes the parsed model to setData. On page 1 setData resets the
 * topic, group and adapter state and the list; on later pages it appends. Pull-to-refresh,
 * load-more, the menu popup and returns from the reply, report and edit screens each set or
 * advance currentPage before fetching again. Replying needs a login and group membership;
 * otherwise the login screen or a join popup is offered.
 */
package com.ixvavo.ui.group;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.Comment;
import com.ixvavo.model.GroupInfo;
import com.ixvavo.model.TopicCommentModel;
import com.ixvavo.model.TopicInfoModel;
import com.ixvavo.ui.login.LoginActivity;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.UMShareUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mlistView;
	/**
	 * Passed by reference to mAdapter, so setData's clear and addAll are what the list displays;
	 * the item click handler indexes into it too.
	 */
	private List<Comment> topiccommnetList = new ArrayList<Comment>();
	private TopicCommnetListAdapter mAdapter;

	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;
	private View change_topic;
	private Button cancleadd, addgroupbtn;
	private Button shauxintopic, onlylouzhu, onlyallcom, reportlztopic,
			canclereport, sharepage;
	private Button replytopic;
	private PopupWindow pop;
	private PopupWindow popbtn;

	private String urlKey;
	private Handler mHandler;
	private AlertDialog ProgressDialog;
	private boolean loginstatus;
	Gson gson = new GsonBuilder().create();
	/**
	 * Gson target type used both for the cached string and for the server's data object.
	 */
	Type collectionType = new TypeToken<TopicCommentModel>() {
	}.getType();

	/**
	 * 1-based page sent to the server and part of the cache key; a failed or non-zero-code fetch
	 * above page 1 steps it back.
	 */
	private int currentPage = 1;
	private static final int PERPAGE = 10;

	public static final String EXTRA_T_ID = "tId";

	private String gId;
	private String uId;
	private String tId;
	/**
	 * Empty means all replies; set to the topic author's id to show only the author's replies. It
	 * is also part of the cache key, so each filter has its own cached pages.
	 */
	private String tuId = "";
	/**
	 * Overwritten from the group info on every page-1 load and set to 1 after a successful join;
	 * replying is allowed only when it is at least 1.
	 */
	private int join_group = 0;

	private GroupInfo group;
	private TopicInfoModel topicInfo;

	/**
	 * Request codes for child screens; onActivityResult reloads for the first four, while a login
	 * result is picked up by the login check in onResume.
	 */
	private static final int REPLYUSER = 100;
	private static final int REPLYTOPIC = 101;
	private static final int REPORTTOPIC = 102;
	private static final int EDITTOPIC = 103;
	private static final int LOGINGTAG = 104;

	/**
	 * Comes from the "tag" extra, defaults to "group", and is passed to the adapter on each page-1
	 * load.
	 */
	private String tag;

	private String joinurlKey = "http://api.travelapp.example/api/group/add";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.topic);
		// Captured before init so onResume can later detect a login or logout and rebuild the
		// screen.
		loginstatus = this.islogin();
		// The dialog is shown before init starts the first fetch, because that fetch's onFinish is
		// what closes it.
		setProgress();
		init();
	}

	private void init() {

		// Empty when nobody is logged in; islogin tests exactly this stored id.
		uId = SharedPreferenesManager.getCurrentLogin().getU_id();

		btn_pre = (TextView) this.findViewById(R.id.btn_pre);
		btn_next = (TextView) this.findViewById(R.id.btn_next);
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.topicstr);

		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeActivity();
			}
		});

		btn_next.setVisibility(View.VISIBLE);
		btn_next.setBackgroundResource(R.drawable.btn_more);

		// Shown while either popup is open, and hidden again by both popups' dismiss listeners.
		change_topic = this.findViewById(R.id.change_topic);
		View view = LayoutInflater.from(this).inflate(
				R.layout.topic_group_add_pop, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// A background drawable is what lets outside touches dismiss the popup on older platform
		// releases.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.INVISIBLE);
			}

		});
		cancleadd = (Button) view.findViewById(R.id.cancleadd);
		addgroupbtn = (Button) view.findViewById(R.id.addgroupbtn);
		addgroupbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (islogin()) {
					addGroup();
				} else {
					Intent LoginIntent = new Intent();
					LoginIntent.setClass(TopicActivity.this, LoginActivity.class);
					intentToResult(LoginIntent, LOGINGTAG);
				}
			}
		});
		cancleadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 关闭popWindow
				pop.dismiss();
			}
		});

		View view1 = LayoutInflater.from(this).inflate(
				R.layout.topic_report_pop, null);
		popbtn = new PopupWindow(view1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popbtn.setOutsideTouchable(true);
		popbtn.setFocusable(true);
		popbtn.setOutsideTouchable(true);
		popbtn.setBackgroundDrawable(new BitmapDrawable());
		popbtn.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				change_topic.setVisibility(View.INVISIBLE);
			}

		});
		shauxintopic = (Button) view1.findViewById(R.id.shauxintopic);
		onlylouzhu = (Button) view1.findViewById(R.id.onlylouzhu);
		reportlztopic = (Button) view1.findViewById(R.id.reportlztopic);
		canclereport = (Button) view1.findViewById(R.id.canclereport);
		onlyallcom = (Button) view1.findViewById(R.id.onlyallcom);
		sharepage = (Button) view1.findViewById(R.id.sharepage);

		// Refresh reloads from page 1 and keeps the current author filter.
		shauxintopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentPage = 1;
				getByCodeAndService();
				popbtn.dismiss();
			}
		});

		canclereport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popbtn.dismiss();
			}
		});

		onlylouzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses topicInfo, which a page-1 load must already have set; afterwards only the
				// opposite filter button is left visible.
				tuId = topicInfo.getU_id();
				currentPage = 1;
				getByCodeAndService();
				onlylouzhu.setVisibility(View.GONE);
				onlyallcom.setVisibility(View.VISIBLE);
				popbtn.dismiss();
			}
		});

		onlyallcom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing tuId restores the full reply list and switches the cache key back to
				// the unfiltered pages.
				tuId = "";
				currentPage = 1;
				getByCodeAndService();
				onlylouzhu.setVisibility(View.VISIBLE);
				onlyallcom.setVisibility(View.GONE);
				popbtn.dismiss();
			}
		});

		reportlztopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (islogin()) {
					// One button serves two roles: the topic's author gets the edit screen, anyone
					// else gets the report screen, matching the label set in setTopicData.
					if(uId.equals(topicInfo.getU_id())){
						Intent TopicEdit = new Intent();
						TopicEdit.setClass(TopicActivity.this, TopicAddActivity.class);
						TopicEdit.putExtra("tId",tId+"");
						TopicEdit.putExtra("gId",gId+"");
						TopicEdit.putExtra("t_title",topicInfo.getT_title());
						TopicEdit.putExtra("t_message",topicInfo.getT_message());
						intentToResult(TopicEdit,EDITTOPIC);
						popbtn.dismiss();
					}else
					{
						Intent TopicReport = new Intent();
						TopicReport.setClass(TopicActivity.this,
								TopicReportActivity.class);
						TopicReport.putExtra(EXTRA_T_ID, TopicReportActivity.EXTRA_VALUE_TYPE_TOPIC);
						TopicReport.putExtra("tuId", topicInfo.getU_id() + "");
						intentToResult(TopicReport, REPORTTOPIC);
						popbtn.dismiss();
					}
				} else {
					Intent LoginIntent = new Intent();
					LoginIntent.setClass(TopicActivity.this, LoginActivity.class);
					intentToResult(LoginIntent, LOGINGTAG);
				}
			}
		});
		sharepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popbtn.dismiss();
				topicInfo = getTopicInfo();
				String gbackground;
				if ("".equals(topicInfo.getT_thumb_path())) {
					gbackground = "http://wap.travelapp.example/photo/pic_default.png";
				} else {
					gbackground = String.format("http://api.travelapp.example%s",
							topicInfo.getT_thumb_path());
				}
				String shareUrl = "http://wap.travelapp.example/wap/group/topicview?tid="
						+ topicInfo.getT_id();
				String shareTitle = "话题：【" + topicInfo.getT_title() + "】,无期途行";
				UMShareUtils.share(TopicActivity.this, shareTitle, shareTitle, shareUrl,
						gbackground, R.drawable.ic_launcher);

			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The menu button toggles the report popup, showing the anchor view before the
				// popup is placed at the bottom.
				if (popbtn.isShowing()) {
					popbtn.dismiss();
				} else {
					change_topic.setVisibility(View.VISIBLE);
					popbtn.showAtLocation(change_topic, Gravity.BOTTOM, 0, 0);
				}
			}
		});

		replytopic = (Button) this.findViewById(R.id.replytopic);
		replytopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (islogin()) {
					// Non-members get the join popup instead of the reply screen.
					if (join_group>=1){
						Intent TopicReply = new Intent();
						TopicReply.setClass(TopicActivity.this,TopicReplyActivity.class);
						TopicReply.putExtra(EXTRA_T_ID, tId + "");
						intentToResult(TopicReply, REPLYTOPIC);
					} else {
						change_topic.setVisibility(View.VISIBLE);
						pop.showAtLocation(change_topic, Gravity.CENTER, 0, 0);
					}
				} else {
					Intent LoginIntent = new Intent();
					LoginIntent.setClass(TopicActivity.this, LoginActivity.class);
					intentToResult(LoginIntent, LOGINGTAG);
				}
			}
		});

		urlKey = "http://api.travelapp.example/api/group/topicview";

		// 取得传递的数据
		Intent intentGet = getIntent();
		tId = intentGet.getStringExtra("tId");

		// A missing "tag" extra defaults to "group".
		if(intentGet.getStringExtra("tag")!=null){
			tag = intentGet.getStringExtra("tag").toString();
		}else{
			tag = "group";
		}
		
		mlistView = (XListView) findViewById(R.id.refresh_topiccommnetlist);

		// Load-more starts enabled; setData turns it off once a page comes back short or empty.
		mlistView.setPullLoadEnable(true);
		mAdapter = new TopicCommnetListAdapter(this, topiccommnetList,
				mImageFetcher, mCache, mImageGetter);
		mlistView.setAdapter(mAdapter);

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The code treats the first two list positions as non-comment rows, so position 2
				// maps to comment 0; taps outside the comment range do nothing.
				if (topiccommnetList != null && topiccommnetList.size() > 0
						&& arg2 - 2 < topiccommnetList.size() && arg2 - 2 >= 0) {
					if (islogin()) {
						if (join_group>0){
							// Tapping your own comment opens a plain topic reply. Tapping someone
							// else's passes their name, message and user id so the reply is
							// addressed to them.
							if (uId.equals(topiccommnetList.get(arg2 - 2).getU_id())) {
								Intent TopicReply = new Intent();
								TopicReply.setClass(TopicActivity.this,TopicReplyActivity.class);
								TopicReply.putExtra(EXTRA_T_ID, tId + "");
								intentToResult(TopicReply, REPLYTOPIC);
							} else {
								Intent TopicReplyUser = new Intent();
								TopicReplyUser.setClass(TopicActivity.this,TopicReplyActivity.class);
								TopicReplyUser.putExtra(EXTRA_T_ID, tId+ "");
								TopicReplyUser.putExtra("replyName", topiccommnetList.get(arg2 - 2).getU_name()+ "");
								TopicReplyUser.putExtra("tMsg", topiccommnetList.get(arg2 - 2).getTc_message()+ "");
								TopicReplyUser.putExtra("replyUid", topiccommnetList.get(arg2 - 2).getU_id()+ "");
								intentToResult(TopicReplyUser, REPLYTOPIC);
							}
						} else {
							change_topic.setVisibility(View.VISIBLE);
							pop.showAtLocation(change_topic, Gravity.CENTER, 0, 0);
						}
					} else {
						Intent LoginIntent = new Intent();
						LoginIntent.setClass(TopicActivity.this, LoginActivity.class);
						intentToResult(LoginIntent, LOGINGTAG);
					}

				}
			}

		});

		mlistView.setXListViewListener(this);
		mHandler = new Handler();

		// The cached page is drawn first so the screen has content at once; the network result
		// then replaces it through the same setData path.
		getDataFromCache();
		getByCodeAndService();
	}

	/**
	 * Ends both the refresh and the load-more indicators and sets the last-refresh label.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		mlistView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, reloads from page 1 and resets the pull indicators.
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
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page is advanced before the request; onFailure and a non-zero code step it
				// back, so the next load-more asks for the same page again.
				currentPage++;
				getByCodeAndService();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Joins the group whose id was stored by the last setGroupData, using the logged-in user's id.
	 */
	private void addGroup() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("gid", gId + "");
		params.put("uid", uId + "");
		HttpCacheUtil.getDatafromUrl(joinurlKey, params,
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable arg0, JSONObject arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, JSONObject jsonObject) {
						super.onSuccess(arg0, jsonObject);
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								Toast.makeText(getApplicationContext(), "已加小组",
										0).show();
								currentPage = 1;
								getByCodeAndService();
								// Marks membership locally so replying works at once, without
								// waiting for the page-1 reload to bring back the new group info.
								join_group = 1;
								group.setJoin_group(1);
								pop.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every known request code reloads from page 1 whatever the resultCode, including
		// when the user backed out.
		switch (requestCode) {
		case REPLYUSER: {
			currentPage = 1;
			getByCodeAndService();
			break;
		}
		case REPLYTOPIC: {
			currentPage = 1;
			getByCodeAndService();
			break;
		}
		case REPORTTOPIC: {
			currentPage = 1;
			getByCodeAndService();
			break;
		}case EDITTOPIC: {
			currentPage = 1;
			getByCodeAndService();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The key is urlKey + "/" + page + tId + tuId before conversion to a file name. For example,
	 * page 1, tId "42" and an empty tuId give ".../topicview/142". An empty or missing entry
	 * leaves the view untouched.
	 */
	private String getDataFromCache() {
		String result = mCache.getAsString(FLFile.changeUrlToName(urlKey + "/"
				+ currentPage + tId + tuId));
		if (!StringUtil.isEmpty(result)) {
			TopicCommentModel tempList = gson.fromJson(result, collectionType);
			setData(tempList);
		}
		return result;
	}

	public void getByCodeAndService() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("tid", tId + "");
		params.put("uid", uId + "");
		params.put("tu_id", tuId + "");
		params.put("order", "asc");
		params.put("page", currentPage + "");
		params.put("perPage", PERPAGE + "");
		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				super.onFailure(arg0, arg1);
				// Rolls the page back so a failed load-more does not skip a page; page 1 is never
				// decremented.
				if (currentPage > 1) {
					currentPage--;
				}
			}

			@Override
			public void onSuccess(int arg0, JSONObject jsonObject) {
				super.onSuccess(arg0, jsonObject);
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject json_data = jsonObject.getJSONObject("data");
						TopicCommentModel tmp = new TopicCommentModel();
						// Stored under the same key that getDataFromCache reads, using the page
						// and filter in effect when the response arrives.
						mCache.put(FLFile.changeUrlToName(urlKey + "/"
								+ currentPage + tId + tuId), json_data
								.toString());
						String newStr = json_data.toString();
						tmp = gson.fromJson(newStr, collectionType);
						setData(tmp);
					} else if (currentPage > 1) {
						currentPage--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				setCloseProgress();
			}
		});
	}

	private void setData(TopicCommentModel topicComment) {
		try {
			// An empty later page means no more replies, so only load-more is switched off. An
			// empty page 1 takes the else branch, so the header is still filled in and the list is
			// cleared.
			if (topicComment.getList().isEmpty() && currentPage > 1) {
				mlistView.hideFooterLine();
				mlistView.setPullLoadEnable(false);
			} else {
				// Page 1 replaces everything: topic and group state, adapter metadata and the old
				// reply list. Later pages only append.
				if (currentPage == 1) {
					mlistView.ShowFooterLine();
					mlistView.setPullLoadEnable(true);
					setTopicData(topicComment.getTopicinfo());
					setTopicInfo(topicComment.getTopicinfo());
					setGroupData(topicComment.getGroupinfo());
					mAdapter.setTag(tag);
					mAdapter.settopicinfo(topicComment.getTopicinfo());
					mAdapter.setGroupinfo(topicComment.getGroupinfo());
					topiccommnetList.clear();
				}
				topiccommnetList.addAll(topicComment.getList());
				mAdapter.notifyDataSetChanged();

				// A short page ends paging; with PERPAGE 10, a page of 7 replies disables
				// load-more and hides the footer line.
				if (PERPAGE > topicComment.getList().size()) {
					mlistView.hideFooterLine();
					mlistView.setPullLoadEnable(false);
				}
			}
		} catch (Exception e) {

		}
	}

	private void setTopicData(TopicInfoModel topicinfo) {
		topicInfo = topicinfo;
		// The author of the topic sees an edit label on the menu button; everyone else sees a
		// report label.
		if (islogin() && uId.equals(topicInfo.getU_id())) {
			reportlztopic.setText("修改话题");	
		} else {
			reportlztopic.setText("举报话题");	
		}
	}
	
	private void setGroupData(GroupInfo groupinfo) {
		group = groupinfo;
		gId = groupinfo.getG_id();
		// gId and join_group feed addGroup and the reply checks until the next page-1 load
		// replaces them.
		join_group = groupinfo.getJoin_group();
	}

	/**
	 * Logged in means the stored current-login user id is non-empty.
	 */
	public boolean islogin() {
		return StringUtil.isNotEmpty(SharedPreferenesManager.getCurrentLogin().getU_id());
	}

	/*
	 * 开始进入加载
	 */
	private void setProgress() {
		ProgressDialog = new AlertDialog.Builder(this).create();
		ProgressDialog.show();
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	/*
	 * 取消加载
	 */
	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On a login or logout since the last check, init runs again from page 1. It re-reads uId,
		// rebuilds the popups and listeners, and refetches. The status is then recorded so this
		// happens once per change.
		if (loginstatus != this.islogin()) {
			currentPage = 1;
			init();
			loginstatus = this.islogin();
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

	public TopicInfoModel getTopicInfo() {
		return topicInfo;
	}

	public void setTopicInfo(TopicInfoModel topicInfo) {
		this.topicInfo = topicInfo;
	}
}

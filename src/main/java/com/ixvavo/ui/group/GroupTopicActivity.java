/*
 * Shows one group's topics in a paged pull-to-refresh list, and lets the user join or leave the
 * group, post a topic or share the group. init wires the views, renders page 1 from the cache and
 * then requests it. Each successful response is cached under a page key and passed to setData,
 * which resets or extends topicList (shared with GroupTopicListAdapter) and stores the group
 * header info. setData ends in isaddGroup, which rebinds the buttons and, from join_group, picks
 * the endpoint and tip that addGroup uses. currentPage is the shared paging state: refresh resets
 * it, load-more increments it, and a failed or rejected request above page 1 steps it back.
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
import com.ixvavo.model.GroupInfo;
import com.ixvavo.model.GroupTopicModel;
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

/**
 * 
 * 小组话题显示
 * 
 */
public class GroupTopicActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Request code for TopicAddActivity; onActivityResult reloads page 1 when any result comes
	 * back with it, whatever the result code.
	 */
	private static final int TOPICADD = 100;// 话题添加
	private static final int TOPICSHOW = 101;
	/**
	 * Request code for LoginActivity; onActivityResult has no case for it, so a login is picked up
	 * by onResume comparing loginstatus instead.
	 */
	private static final int LOGINGTAG = 104;// 登陆标识
	/**
	 * Page size: sent as perPage and used by setData to decide that a page was the last one.
	 */
	private static final int PERPAGE = 10;
	private XListView mListView;
	private GroupTopicListAdapter mAdapter;
	private Handler mHandler;
	private TextView btn_pre;
	private TextView title;
	private TextView btn_next;
	private TextView addgroup;
	/**
	 * Login state as of onCreate or the last onResume rebuild; onResume rebuilds the screen when
	 * it differs from islogin().
	 */
	private boolean loginstatus;
	private AlertDialog ProgressDialog;
	private Button exitoradd_group;
	private Button canclebtn;
	private Button sharepage;
	private View change_topic;
	private PopupWindow pop;
	private String gId;// 小组id
	/**
	 * Topic list endpoint and also the prefix of every cache key, so init sets it before
	 * getDataFromCache runs.
	 */
	private String urlKey;
	/**
	 * Join or exit endpoint and its toast text; both are chosen by isaddGroup and read later by
	 * addGroup.
	 */
	private String joinurlKey;
	private String uId;
	/**
	 * 1-based page that the next request asks for; a failed or non-zero-code response above page 1
	 * steps it back, so the next load-more retries the same page.
	 */
	private int currentPage = 1;
	/**
	 * Copied from the group info on page 1; 1 or more means the user is a member.
	 */
	private int join_group;
	private GroupInfo groupinfo;
	private String tipsString;
	/**
	 * Same instance the adapter reads, so it is only changed in place, followed by
	 * notifyDataSetChanged.
	 */
	private List<TopicInfoModel> topicList = new ArrayList<TopicInfoModel>();
	// 创建Gson对象
	Gson gson = new GsonBuilder().create();
	// 类型
	Type collectionType = new TypeToken<GroupTopicModel>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.grouptopic);
		loginstatus = islogin();
		// The dialog stays up until the first request reaches onFinish.
		setProgress();
		init();
	}

	/**
	 * 初始化
	 * 
	 * 
	 */
	public void init() {
		// Read on every init, including the one onResume runs after a login change, so requests
		// carry the current user.
		uId = SharedPreferenesManager.getCurrentLogin().getU_id();
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title.setText("小组");
		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupTopicActivity.this.closeActivity();
			}
		});

		btn_next.setVisibility(View.VISIBLE);
		btn_next.setBackgroundResource(R.drawable.btn_more);
		addgroup = (TextView) findViewById(R.id.addgroup);
		change_topic = findViewById(R.id.change_topic);
		View view = LayoutInflater.from(this).inflate(R.layout.group_exit_pop,
				null);
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// The background drawable is what lets the popup close on outside touches and back
		// presses.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// change_topic is visible only while the popup is open.
				change_topic.setVisibility(View.INVISIBLE);
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					change_topic.setVisibility(View.VISIBLE);
					pop.showAtLocation(change_topic, Gravity.BOTTOM, 0, 0);

				}
			}
		});
		exitoradd_group = (Button) view.findViewById(R.id.exitoradd_group);
		canclebtn = (Button) view.findViewById(R.id.canclebtn);
		sharepage = (Button) view.findViewById(R.id.sharepage);

		canclebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		sharepage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				groupinfo = getGroupinfo();
				// There is nothing to share until setData has stored the group info from page 1.
				if (groupinfo == null) {
					return;
				}
				String gbackground;
				// A group with an empty background path is shared with a default picture;
				// otherwise the path is appended to the API host.
				if ("".equals(groupinfo.getG_background())) {
					gbackground = "http://wap.travelgroup.example/photo/pic_default.png";
				} else {
					gbackground = String.format("http://api.travelgroup.example%s",
							groupinfo.getG_background());
				}
				String shareUrl = "http://wap.travelgroup.example/wap/group/index?gid="
						+ groupinfo.getG_id();
				String shareTitle = "小组：【" + groupinfo.getG_title() + "】,示例旅行";
				UMShareUtils.share(GroupTopicActivity.this, shareTitle,
						shareTitle, shareUrl, gbackground, R.drawable.ic_launcher);
			}
		});

		gId = getIntent().getStringExtra("gId");
		mListView = (XListView) findViewById(R.id.refresh_grouptopiclist);
		mListView.setPullLoadEnable(true);
		mAdapter = new GroupTopicListAdapter(this, topicList, mImageFetcher,
				mCache);
		mListView.setAdapter(mAdapter);
		// 点击话题 跳转到话题详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (topicList != null && topicList.size() > 0) {
					// 跳转到topic 详情页面
					if (position - 2 < topicList.size() && position - 2 >= 0) {
						Intent topicIntent = new Intent();
						topicIntent.setClass(GroupTopicActivity.this,
								TopicActivity.class);
						topicIntent.putExtra("tId", topicList.get(position - 2)
								.getT_id() + "");
						topicIntent.putExtra("tag", "topic");
						intentTo(topicIntent);
					}
				}

			}
		});
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		urlKey = "http://api.travelgroup.example/api/group/listtopic";
		// The cached page is shown first and then replaced when the network response arrives, both
		// through setData.
		getDataFromCache();
		getByCodeAndService();
	}

	/**
	 * Called right after a request is sent, not when it finishes, so the indicators stop before
	 * the new data arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Waits two seconds, then resets to page 1 and reloads.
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
				// Incremented before the request is sent; the handler rolls it back if the request
				// fails.
				currentPage++;
				getByCodeAndService();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 
	 * 缓存
	 */
	private String getDataFromCache() {
		// Key example: page 2 of group "35" gives urlKey + "uId235", which FLFile.changeUrlToName
		// then turns into a cache name.
		String result = mCache.getAsString(FLFile.changeUrlToName(urlKey
				+ "uId" + currentPage + gId));
		// When the cache has no entry, nothing is rendered and the list keeps its current rows.
		if (!StringUtil.isEmpty(result)) {
			GroupTopicModel temp = gson.fromJson(result, collectionType);
			setData(temp);
		}
		return result;
	}

	/**
	 * 获取小组话题数据
	 */
	public void getByCodeAndService() {
		RequestParams params = BaseRequestParams.getRequestParams();
		params.put("gid", gId + "");
		params.put("uid", uId + "");
		params.put("page", currentPage + "");
		params.put("perPage", PERPAGE + "");

		HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				if (currentPage > 1) {
					currentPage--;
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						GroupTopicModel temp = new GroupTopicModel();
						// Object 转JSONObject
						JSONObject json_data = jsonObject.getJSONObject("data");
						String newStr = json_data.toString();
						// Stored under the same page key that getDataFromCache reads, so the next
						// visit can show it at once.
						mCache.put(FLFile.changeUrlToName(urlKey + "uId"
								+ currentPage + gId), newStr);
						GroupTopicModel tmp = gson.fromJson(newStr,
								collectionType);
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
				// Closes the dialog opened in onCreate after each request, whether it succeeded or
				// failed.
				setCloseProgress();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TOPICADD:
			currentPage = 1;
			getByCodeAndService();

			break;
		default:
			break;
		}
	}

	private void setData(GroupTopicModel grouptmp) {
		// 判断是否 为空 为空时候 关闭加载事件等
		if (grouptmp.getList().isEmpty()) {
			mListView.hideFooterLine();
			mListView.setPullLoadEnable(false); // 设置不能加载
		}
		// 如果是第一页 首先要清空话题列表
		if (currentPage == 1) {
			mListView.ShowFooterLine();
			mListView.setPullLoadEnable(true);
			topicList.clear();
			groupinfo = grouptmp.getGroupinfo();
			this.setGroupinfo(groupinfo);
			mAdapter.setGroup(groupinfo);
			join_group = groupinfo.getJoin_group();
		}
		topicList.addAll(grouptmp.getList());
		mAdapter.notifyDataSetChanged();
		// 如果加载数量小于每页数量 关闭加载事件
		if (PERPAGE > grouptmp.getList().size()) {
			mListView.hideFooterLine();
			mListView.setPullLoadEnable(false); // 设置不能加载
		}
		// Rerun after every page so that the buttons follow the latest join_group.
		isaddGroup();

	}

	public void isaddGroup() {
		// For a member, the bottom button posts a topic (login required) and the popup button
		// leaves the group; otherwise both buttons join.
		if (join_group >= 1) {// 已加入小组 显示发布话题
			addgroup.setText(" 发布话题");
			addgroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (islogin()) {
						Intent TopicAdd = new Intent();
						TopicAdd.setClass(GroupTopicActivity.this,
								TopicAddActivity.class);
						TopicAdd.putExtra("gId", gId + "");
						// Started for a result so that onActivityResult reloads page 1 afterwards.
						intentToResult(TopicAdd, TOPICADD);
					} else {
						Intent LoginIntent = new Intent();
						LoginIntent.setClass(GroupTopicActivity.this,
								LoginActivity.class);
						intentToResult(LoginIntent, LOGINGTAG);
					}
				}
			});
			joinurlKey = "http://api.travelgroup.example/api/group/exitteam";
			tipsString = "退出小组";
			exitoradd_group.setText("退出小组");
			exitoradd_group.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					addGroup();
				}
			});
		} else {
			joinurlKey = "http://api.travelgroup.example/api/group/add";
			tipsString = "加入小组";

			exitoradd_group.setText("加入小组");
			addgroup.setText(" 加入小组");
			exitoradd_group.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (islogin()) {
						addGroup();
					} else {
						Intent LoginIntent = new Intent();
						LoginIntent.setClass(GroupTopicActivity.this,
								LoginActivity.class);
						intentToResult(LoginIntent, LOGINGTAG);
					}

				}

			});
			addgroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (islogin()) {
						addGroup();
					} else {
						Intent LoginIntent = new Intent();
						LoginIntent.setClass(GroupTopicActivity.this,
								LoginActivity.class);
						intentToResult(LoginIntent, LOGINGTAG);
					}
				}
			});
		}
	}

	/**
	 * Sends join or exit, whichever isaddGroup chose last. On code 0 it shows the tip and reloads
	 * from page 1 so the membership state is read again.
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
					public void onFailure(Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(throwable, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								Toast.makeText(getApplicationContext(),
										tipsString, Toast.LENGTH_SHORT).show();
								pop.dismiss();
								currentPage = 1;
								getByCodeAndService();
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

	/**
	 * Logged in means the stored login has a non-empty user id.
	 */
	public boolean islogin() {
		return StringUtil.isNotEmpty(SharedPreferenesManager.getCurrentLogin()
				.getU_id());
	}

	/**
	 * 初始化进度条
	 * 
	 */
	private void setProgress() {
		// Shown only once, from onCreate; later requests only dismiss it.
		ProgressDialog = new AlertDialog.Builder(GroupTopicActivity.this)
				.create();
		ProgressDialog.show();
		// The custom layout is set after show(), since AlertDialog builds its own content when it
		// is first shown.
		ProgressDialog.getWindow().setContentView(R.layout.progress);
		ProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 关闭进度条
	 * 
	 */
	private void setCloseProgress() {
		ProgressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a login or logout done elsewhere, init reruns from page 1 so that uId, the
		// adapter, the popup and the buttons match the new state.
		if (loginstatus != islogin()) {
			currentPage = 1;
			init();
			loginstatus = islogin();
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

	public GroupInfo getGroupinfo() {
		return groupinfo;
	}

	public void setGroupinfo(GroupInfo groupinfo) {
		this.groupinfo = groupinfo;
	}

}

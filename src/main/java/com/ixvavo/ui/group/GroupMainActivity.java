/*
 * Runs the group home screen, which has two modes chosen by whether a user id is stored. Logged
 * in, it shows the joined-group topics (topicList) and a short recommended block (tuijianList)
 * through one GroupMainAdapter. Logged out, it shows paged recommended topics through
 * TopicListAdapter. Each list first shows the cached JSON for its page, then fetches the same page
 * from the network, caches it and redraws. currentPage is shared by both modes' paging and cache
 * keys, and onResume reruns init when the login state has changed.
 */
package com.ixvavo.ui.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TopicInfoModel;
import com.ixvavo.model.TopicModel;
import com.ixvavo.ui.login.LoginActivity;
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
 * @Description: 群组主页
 */
public class GroupMainActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Joined-group topics for the logged-in list; replaced when page 1 arrives, appended for later
     * pages.
     */
    private List<TopicInfoModel> topicList = new ArrayList<TopicInfoModel>();
    /**
     * Recommended topics, shared by both adapters: the short block in logged-in mode and the whole
     * paged list in logged-out mode.
     */
    private List<TopicModel> tuijianList = new ArrayList<TopicModel>();
    private GroupMainAdapter mAdapter;
    private TopicListAdapter topicmAdapter;
    private AlertDialog mAlertDialog;
    /**
     * A page shorter than this is taken as the last one; e.g. 13 items < 20 disables pull-to-load.
     */
    private final static int PERPAGE = 20; //设置页面分页每页显示的数量
    /**
     * Page counter for whichever mode is active. onLoadMore raises it before requesting, failures
     * and nonzero codes lower it again but never below 1, and init and onRefresh reset it to 1. It
     * is also part of the cache keys.
     */
    private int currentPage = 1;
    Gson gson = new GsonBuilder().create();
    /**
     * Gson needs these tokens to rebuild generic lists: collectionType for TopicInfoModel pages,
     * collectionType2 for TopicModel pages.
     */
    Type collectionType = new TypeToken<List<TopicInfoModel>>() {
    }.getType();
    Type collectionType2 = new TypeToken<List<TopicModel>>() {
    }.getType();
    private XListView mListView;
    private Handler mHandler;
    private TextView btn_pre;
    private TextView title;
    private Window window;
    /**
     * Shown from onCreate and dismissed by setCloseProgress when a page request finishes or the
     * network is unavailable.
     */
    private AlertDialog ProgressDialog;
    /**
     * Set only in init when the network is available, and appended to cache keys so cached pages
     * are kept per user.
     */
    private String uId; //用户id
    /**
     * Request codes passed to intentToResult; onActivityResult takes no action for either.
     */
    private final static int LOGINGTAG = 101;
    private final static int GROUPMAIN = 102;

    private String urlKey;  //链接地址

    private String urlKeyTui;   //推荐话题地址
    /**
     * Login state as of the last init; onResume compares it with the current state to detect a
     * login or logout made on another screen.
     */
    private boolean loginstatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_main);
        loginstatus = islogin();
        // The progress dialog is created before init, because init may dismiss it at once when
        // there is no network.
        setProgress();

        init();
    }

    /**
     * Logged-out path: binds the logged-out list view to tuijianList, shows the cached first page,
     * then fetches it from the server.
     */
    public void nologinInit() {

        mListView = (XListView) this.findViewById(R.id.refresh_topiclist);

        mListView.setPullLoadEnable(true);
        topicmAdapter = new TopicListAdapter(GroupMainActivity.this, tuijianList, mImageFetcher);

        mListView.setAdapter(topicmAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The code treats the first data row as position 2, so the topic index is position
                // - 2. The guard ignores taps whose index falls outside tuijianList, such as
                // positions 0 and 1.
                if (tuijianList != null && tuijianList.size() > 0 && position - 2 < tuijianList.size() && position - 2 >= 0) {
                    Log.i("arg2-2", (position - 2) + "");
                    Intent TopicIntent = new Intent();

                    TopicIntent.setClass(GroupMainActivity.this, TopicActivity.class);

                    TopicIntent.putExtra("tId", tuijianList.get(position - 2).getT_id() + "");
                    intentTo(TopicIntent);
                }
            }
        });
        mListView.setXListViewListener(this);
        mHandler = new Handler();
        // The cached page appears right away. The network result then replaces it, because
        // currentPage is 1 and setDataTui clears the list on page 1.
        getDataFromCacheTopic();
        getByCodeAndServiceTopic();
    }

    /**
     * Rebuilds the screen for the current login state. With no network it only shows a toast and
     * closes the progress dialog, leaving uId and the title views unset.
     */
    public void init() {

        if (!IsNetAvailable()) {
            Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
            setCloseProgress();
        } else {
            uId = SharedPreferenesManager.getCurrentLogin().getU_id();
            btn_pre = (TextView) this.findViewById(R.id.btn_pre);
            title = (TextView) this.findViewById(R.id.title);
            btn_pre.setText(getResources().getString(R.string.group_tuijian) + " ");
            setTitleimg(true);
            title.setVisibility(View.GONE);
            // The popup dialog is created once and reused on later init calls; closing it by any
            // means turns the title arrow back down.
            if (mAlertDialog == null)
                mAlertDialog = new AlertDialog.Builder(this).create();
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setTitleimg(true);

                }
            });
            btn_pre.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The title works as a toggle: a tap closes an open popup, otherwise it flips
                    // the arrow up and opens the popup.
                    if (mAlertDialog.isShowing())
                        mAlertDialog.dismiss();
                    else {

                        setTitleimg(false);
                        setDialog();
                    }
                }
            });
            urlKey = "http://api.appserver.example/api/group/myjoingorptopic";
            urlKeyTui = "http://api.appserver.example/api/group/tuijiantopic";
            // The page and both lists are reset so that a rerun after a login change starts again
            // from page 1.
            currentPage = 1;
            topicList.clear();
            tuijianList.clear();
            // The layout holds a logged-in and a logged-out section, each with its own XListView.
            // Only one is made visible, and mListView is pointed at that one's list.
            if (islogin()) {
                LinearLayout login_layout = (LinearLayout) this.findViewById(R.id.login_layout);
                LinearLayout nologin_layout = (LinearLayout) this.findViewById(R.id.nologin_layout);
                nologin_layout.setVisibility(View.GONE);
                login_layout.setVisibility(View.VISIBLE);

                getData();
            } else {
                LinearLayout login_layout = (LinearLayout) this.findViewById(R.id.login_layout);
                LinearLayout nologin_layout = (LinearLayout) this.findViewById(R.id.nologin_layout);
                nologin_layout.setVisibility(View.VISIBLE);
                login_layout.setVisibility(View.GONE);
                nologinInit();
            }
        }

    }

    /**
     * Opens the popup menu at the top left. Each entry opens its screen when logged in, otherwise
     * LoginActivity, and then closes the popup.
     */
    private void setDialog() {
        mAlertDialog.show();
        // The custom content is set on the window after show(), because AlertDialog builds its own
        // content when it is first shown.
        window = mAlertDialog.getWindow();

        // 设置窗口位置和内容页面
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setContentView(R.layout.group_main_title_pop);
        window.findViewById(R.id.mygroup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent();
                    intent.setClass(GroupMainActivity.this, MyGroupActivity.class);
                    intentToResult(intent, GROUPMAIN);
                } else {
                    Intent LoginIntent = new Intent();
                    LoginIntent.setClass(GroupMainActivity.this, LoginActivity.class);
                    intentToResult(LoginIntent, LOGINGTAG);
                }
                mAlertDialog.dismiss();
            }
        });
        TextView zq_tuijian = (TextView) window.findViewById(R.id.tuijiantopic);
        // Highlights the recommended entry as the current view.
        zq_tuijian.setTextColor(this.getResources().getColor(R.color.tab_select_color));
        window.findViewById(R.id.tuijiantopic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    mAlertDialog.dismiss();
                    // When logged in, this entry reloads the whole screen through init rather than
                    // opening another activity.
                    init();
                } else {
                    Intent LoginIntent = new Intent();
                    LoginIntent.setClass(GroupMainActivity.this, LoginActivity.class);
                    intentToResult(LoginIntent, LOGINGTAG);
                }
                mAlertDialog.dismiss();
            }
        });
        window.findViewById(R.id.myaddtopic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    Intent iTopicList = new Intent();
                    iTopicList.setClass(GroupMainActivity.this, TopicListActivity.class);
                    iTopicList.putExtra("TAGNAME", "MYADDTOPIC");
                    intentToResult(iTopicList, GROUPMAIN);
                } else {
                    Intent LoginIntent = new Intent();
                    LoginIntent.setClass(GroupMainActivity.this, LoginActivity.class);
                    intentToResult(LoginIntent, LOGINGTAG);
                }
                mAlertDialog.dismiss();
            }
        });
        window.findViewById(R.id.myreplytopic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    Intent iTopicList = new Intent();
                    iTopicList.setClass(GroupMainActivity.this, TopicListActivity.class);
                    iTopicList.putExtra("TAGNAME", "MYREPLYTOPIC");
                    intentToResult(iTopicList, GROUPMAIN);
                } else {
                    Intent LoginIntent = new Intent();
                    LoginIntent.setClass(GroupMainActivity.this, LoginActivity.class);
                    intentToResult(LoginIntent, LOGINGTAG);
                }
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Logged-in path: one adapter renders topicList and tuijianList together. It makes four loads:
     * cached and network joined topics, then cached and network recommended topics.
     */
    public void getData() {

        mListView = (XListView) this.findViewById(R.id.pull_refresh_topiclist);

        mListView.setPullLoadEnable(true);
        mAdapter = new GroupMainAdapter(GroupMainActivity.this, topicList, tuijianList, mImageFetcher, mCache);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Same position - 2 offset as the logged-out list, checked here against topicList.
                if (topicList != null && topicList.size() > 0 && position - 2 < topicList.size() && position - 2 >= 0) {

                    Intent TopicIntent = new Intent();

                    TopicIntent.setClass(GroupMainActivity.this, TopicActivity.class);

                    TopicIntent.putExtra("tId", topicList.get(position - 2).getT_id() + "");
                    intentTo(TopicIntent);
                }
            }
        });
        mListView.setXListViewListener(this);
        mHandler = new Handler();
        getDataFromCache();
        getByCodeAndService();
        getDataFromCacheTui();
        getByCodeAndServiceTui();
    }

    /**
     * Stops both the header and footer indicators. Callers run it right after issuing requests, so
     * the indicators stop before responses arrive.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {

        // Runs 2000 ms later on the main thread. Logged in, it reloads page 1 of both the
        // recommended block and the joined topics; logged out, it reloads page 1 of the
        // recommended list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                if (islogin()) {
                    getByCodeAndServiceTui();
                    getByCodeAndService();
                } else
                    getByCodeAndServiceTopic();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

        // The page number rises before the request is made; the request's failure paths lower it
        // again if the fetch fails.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                if (islogin())
                    getByCodeAndService();
                else
                    getByCodeAndServiceTopic();
                onLoad();
            }
        }, 2000);
    }

    /**
     * Key is urlKey + "/" + page + uId, passed through FLFile.changeUrlToName. getByCodeAndService
     * writes the same key; e.g. page 1 for uId "7" uses urlKey + "/17". Callers ignore the
     * returned raw string.
     */
    private String getDataFromCache() {
        String temp = mCache.getAsString(FLFile.changeUrlToName(urlKey + "/" + currentPage + uId));
        if (!StringUtil.isEmpty(temp)) {
            List<TopicInfoModel> tempList = gson.fromJson(temp, collectionType);
            setData(tempList);
        }
        return temp;
    }

    private String getDataFromCacheTui() {
        // The recommended block is always page 1, so the literal 1 is concatenated into a key that
        // matches the one written in getByCodeAndServiceTui.
        String temp = mCache.getAsString(FLFile.changeUrlToName(urlKeyTui + 1 + uId));
        if (!StringUtil.isEmpty(temp)) {
            List<TopicModel> tempList = gson.fromJson(temp, collectionType2);
            setDataTui(tempList);
        }
        return temp;
    }

    private String getDataFromCacheTopic() {
        // Logged-out key is urlKeyTui + "1" + currentPage, matching the key written in
        // getByCodeAndServiceTopic; e.g. page 2 ends in "12".
        String temp = mCache.getAsString(FLFile.changeUrlToName(urlKeyTui + "1" + currentPage));
        if (!StringUtil.isEmpty(temp)) {
            List<TopicModel> tempList = gson.fromJson(temp, collectionType2);
            setDataTui(tempList);
        }
        return temp;
    }

    /**
     * Fetches one page of joined topics for uId. On code 0 it caches data.list under
     * getDataFromCache's key and passes it to setData. A nonzero code or a failure steps
     * currentPage back, down to a minimum of 1. onFinish closes the progress dialog in every case.
     */
    private void getByCodeAndService() {
        RequestParams params = BaseRequestParams.getRequestParams();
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
                if (currentPage > 1)
                    currentPage--;
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);

                try {
                    // A missing code, data or list field throws JSONException, which is only
                    // logged; in that case the page number is not rolled back.
                    int tempcode = jsonObject.getInt("code");

                    if (tempcode == 0) {
                        List<TopicInfoModel> tempList = new ArrayList<TopicInfoModel>();
                        JSONObject j = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = j.getJSONArray("list");
                        mCache.put(FLFile.changeUrlToName(urlKey + "/" + currentPage + uId), jsonArray.toString());
                        tempList = gson.fromJson(jsonArray.toString(), collectionType);
                        setData(tempList);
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

    /**
     * 设置话题列表数据
     *
     * @param tmpList
     */
    private void setData(List<TopicInfoModel> tmpList) {

        // An empty page stops further paging and leaves the list unchanged. Page 1 replaces the
        // list and reenables paging, and later pages append. E.g. a third page of 7 items is
        // appended, and then paging is disabled because 7 < 20.
        if (tmpList.isEmpty()) {
            mListView.hideFooterLine();
            mListView.setPullLoadEnable(false);
        } else {

            if (currentPage == 1) {
                mListView.ShowFooterLine();
                mListView.setPullLoadEnable(true);
                topicList.clear();
            }
            topicList.addAll(tmpList);
            mAdapter.notifyDataSetChanged();
            mListView.invalidate();

            if (PERPAGE > tmpList.size()) {
                mListView.hideFooterLine();
                mListView.setPullLoadEnable(false);
            }
        }

    }

    /**
     * Fetches the three hot topics for the logged-in block, always page 1. Because it never
     * changes currentPage and does not close the progress dialog, its failure handling leaves
     * paging alone.
     */
    public void getByCodeAndServiceTui() {
        RequestParams params = BaseRequestParams.getRequestParams();
        params.put("t_ishot", "1");
        params.put("page", "1");
        params.put("perPage", "3");
        HttpCacheUtil.getDatafromUrl(urlKeyTui, params, new FirstCacheHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);

                try {
                    int tempcode = jsonObject.getInt("code");

                    if (tempcode == 0) {
                        List<TopicModel> tempList = new ArrayList<TopicModel>();
                        JSONObject j = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = j.getJSONArray("list");
                        mCache.put(FLFile.changeUrlToName(urlKeyTui + 1 + uId), jsonArray.toString());
                        tempList = gson.fromJson(jsonArray.toString(), collectionType2);
                        setDataTui(tempList);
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

    /**
     * Serves both modes, choosing by islogin. Footer and paging state change only when logged out,
     * because in logged-in mode paging belongs to the joined list. Page 1 clears tuijianList
     * before the add.
     */
    private void setDataTui(List<TopicModel> tmpList) {

        if (tmpList.isEmpty() && !islogin()) {
            mListView.hideFooterLine();
            mListView.setPullLoadEnable(false);
        }
        if (currentPage == 1) {
            tuijianList.clear();
            if (!islogin()) {
                mListView.ShowFooterLine();
                mListView.setPullLoadEnable(true);
            }
        }
        tuijianList.addAll(tmpList);
        // Notifies whichever adapter is bound in the current mode; the other adapter is null when
        // that mode's init never ran.
        if (islogin())
            mAdapter.notifyDataSetChanged();
        else {
            topicmAdapter.notifyDataSetChanged();
            if (PERPAGE > tmpList.size()) {
                mListView.hideFooterLine();
                mListView.setPullLoadEnable(false);
            }
        }
        mListView.invalidate();


    }

    /**
     * Fetches one page of hot topics for the logged-out list with currentPage and PERPAGE. It
     * caches under getDataFromCacheTopic's key and rolls back the page on failure or a nonzero
     * code, down to a minimum of 1.
     */
    public void getByCodeAndServiceTopic() {
        RequestParams params = BaseRequestParams.getRequestParams();
        params.put("t_ishot", "1");
        params.put("page", currentPage + "");
        params.put("perPage", PERPAGE + "");
        HttpCacheUtil.getDatafromUrl(urlKeyTui, params, new FirstCacheHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                if (currentPage > 1)
                    currentPage--;
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);

                try {
                    int tempcode = jsonObject.getInt("code");

                    if (tempcode == 0) {
                        List<TopicModel> tempList = new ArrayList<TopicModel>();
                        JSONObject j = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = j.getJSONArray("list");
                        mCache.put(FLFile.changeUrlToName(urlKeyTui + "1" + currentPage), jsonArray.toString());
                        tempList = gson.fromJson(jsonArray.toString(), collectionType2);
                        setDataTui(tempList);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the default case exists, so results from the login and list screens are not handled
        // here; onResume detects login changes instead.
        switch (requestCode) {
            default:
                break;
        }

    }

    public boolean islogin() {
        // A user counts as logged in when the stored login has a non-empty u_id.
        return StringUtil.isNotEmpty(SharedPreferenesManager.getCurrentLogin().getU_id());
    }

    /**
     * 设置下拉标记
     */
    private void setTitleimg(boolean isup) {
        // true draws the down arrow (popup closed), false the up arrow (popup open).
        if (isup) {
            Drawable drawable = getResources().getDrawable(R.drawable.arrow_down_white);
            // setCompoundDrawables draws by the drawable's bounds, so they must be set first or
            // the arrow would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn_pre.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.arrow_up_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn_pre.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 显示加载进度框
     */
    private void setProgress() {
        ProgressDialog = new AlertDialog.Builder(this).create();

        ProgressDialog.show();
        ProgressDialog.getWindow().setContentView(R.layout.progress);
        // Touching outside cannot close the progress dialog; only setCloseProgress does.
        ProgressDialog.setCanceledOnTouchOutside(false);

    }

    private void setCloseProgress() {
        ProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return from another screen, a changed login state rebuilds the screen for the other
        // mode and records the new state.
        if (loginstatus != islogin()) {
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
}

/*
 * Shows a paged list of travel entries from the server, with title, endpoint and query parameters
 * chosen from the KeyType intent extra. init wires the header buttons and XListView, picks one of
 * three endpoints (u_id for the my-trip type, u_id for the collected type, otherwise a keyword
 * search on KeyType) and makes the first request. getByCodeAndService fetches page currentPage,
 * and setData merges the result into travelinfolist behind the adapter. Pull-to-refresh resets to
 * page 1 and load-more moves to the next page. A return from the detail screen reloads page 1 when
 * that screen set its flag.
 */
package com.ixvavo.ui.travel;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.TravelInfoModel;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelListActivity extends BaseActivity implements XListView.IXListViewListener{
    

    /**
     * KeyType values: each one picks a title in init, and the mytrip and shoucang types also pick
     * their own endpoint.
     */
    public static String TRAVEL_KEY_TYPE = "KeyType";
    public static String TRAVEL_TYPE_ZHIZHAO = "mt_ask_for_help";
    public static String TRAVEL_TYPE_CAR = "mt_car_for_help";
    public static String TRAVEL_TYPE_HOTEL = "mt_hotel_for_help";
    public static String TRAVEL_TYPE_BUY = "mt_buy_for_help";
    public static String TRAVEL_TYPE_POSTCARD = "mt_postcard";
    public static String TRAVEL_TYPE_SHOPPING = "mt_shopping";
    public static String TRAVEL_TYPE_SOUVENIR = "mt_souvenir";
    public static String TRAVEL_TYPE_MYTRIP = "mt_mytrip";
    public static String TRAVEL_TYPE_SHOUCANG = "mt_shoucang";
    
    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    private static final int REFRESHING = 103 ;
    private View nodata_show;
    /**
     * Backs the adapter directly; it is cleared only when page 1 returns data.
     */
    private List<TravelInfoModel> travelinfolist = new ArrayList<TravelInfoModel>();
    private XListView mlistView;
    private TravelListAdapter mAdapter;
    Gson gson = new GsonBuilder().create();
    /**
     * The TypeToken lets Gson build a List<TravelInfoModel> despite generic erasure.
     */
    Type collectionType = new TypeToken<List<TravelInfoModel>>(){}.getType();
    private AlertDialog ProgressDialog;
    /** 当前页码 */
    private int currentPage = 1;
    /** 常量，每页条数 */
    private static final int PERPAGE = 10;
    private String KeyType;
    /**
     * One params object is reused; each request overwrites page and perPage, while the
     * endpoint-specific keys set in init stay.
     */
    private RequestParams params = BaseRequestParams.getRequestParams();

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.travel_list);
        init();
    }

    private void init() {
        // The progress dialog opens before the first request; both response callbacks dismiss it.
        setProgress();
        findCommonView();
        btn_pre = (TextView) findViewById(R.id.btn_pre);
        btn_next = (TextView) findViewById(R.id.btn_next);
        title = (TextView) findViewById(R.id.title);
        nodata_show = (View) findViewById(R.id.nodata_show);
        btn_next.setClickable(true);
        btn_next.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                //跳转添加旅行攻略界面
                Intent TravelAddIntent = new Intent();
                TravelAddIntent.setClass(TravelListActivity.this, TravelAddActivity.class);
                intentTo(TravelAddIntent);
            }
        });
        btn_pre.setClickable(true);
        btn_pre.setVisibility(View.VISIBLE);
        btn_pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toMain();
            }
        });
        
        //获取上一个界面传过来的KeyType值
        KeyType = getIntent().getStringExtra("KeyType");
        // A missing or unknown KeyType leaves the title as the layout sets it.
        if(TRAVEL_TYPE_ZHIZHAO.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_zhizhao));
        }
        if(TRAVEL_TYPE_CAR.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_qiuche));
        }
        if(TRAVEL_TYPE_HOTEL.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_zhusu));
        }
        if(TRAVEL_TYPE_BUY.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_shajia));
        }
        if(TRAVEL_TYPE_POSTCARD.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_postcard));
        }
        if(TRAVEL_TYPE_SHOPPING.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_shopping));
        }
        if(TRAVEL_TYPE_SOUVENIR.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_jinianpin));
        }
        if(TRAVEL_TYPE_MYTRIP.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_mytrip));
        }
        if(TRAVEL_TYPE_SHOUCANG.equals(KeyType)){
            title.setText(getResources().getString(R.string.travel_shoucang));
        }
        
        //找到ListView
        mlistView = (XListView) findViewById(R.id.refresh_travellist);
        mAdapter = new TravelListAdapter(this,travelinfolist,KeyType);
        mlistView.setAdapter(mAdapter);
            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The list's header row takes position 0, hence the -1 offset. The bounds
                    // check ignores taps on the header and footer rows.
                    if (travelinfolist != null && travelinfolist.size() > 0
                            && position - 1 < travelinfolist.size() && (position - 1) >= 0) {
                        Intent TravelShow = new Intent();
                        TravelShow.setClass(TravelListActivity.this, TravelShowActivity.class);
                        //TravelInfoModel中标识Id的属性名
                        TravelShow.putExtra("mt_id", travelinfolist.get(position - 1)
                                .getMt_id());
                        TravelShow.putExtra("traveltag", KeyType);
                        // Started for a result so onActivityResult can reload the list when the
                        // detail screen changed it.
                        intentToResult(TravelShow, REFRESHING);
                    }
                }
            });

        mlistView.setXListViewListener(this);
        if(TRAVEL_TYPE_MYTRIP.equals(KeyType)){
            urlKey = "http://api.travelapp.example/api/travel/getTravelLstByUid";
            params.put("u_id", SharedPreferenesManager.getCurrentLogin().getU_id());
        }else if (TRAVEL_TYPE_SHOUCANG.equals(KeyType)){
            urlKey = "http://api.travelapp.example/api/travel/getTravelLstByCollect";
            //用户使用的独特标识
            params.put("u_id", SharedPreferenesManager.getCurrentLogin().getU_id());
        }else{
            urlKey = "http://api.travelapp.example/api/travel/getTravelList";
            /** 输入的关键字,用于检索 */
            params.put("keyword",KeyType);
        }
        getByCodeAndService();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REFRESHING:
                // Static flag set by the detail screen; it is cleared after page 1 is requested
                // again.
                if(TravelShowActivity.isaddAtension){
                    currentPage = 1;
                    getByCodeAndService();
                    TravelShowActivity.isaddAtension = false;
                }
            break;

        default:
            break;
        }
    }

    /**
     * Stops the refresh and load-more indicators; callers run it right after sending the request,
     * not when the response arrives.
     */
    private void onLoad() {

        mlistView.stopRefresh();
        mlistView.stopLoadMore();
        mlistView.setRefreshTime("刚刚");
    }

    private static Handler mHandler = new Handler();

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then requests page 1, which replaces the list in setData.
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
                // The page is advanced before the request and rolled back if the request fails or
                // returns a non-zero code.
                currentPage++;
                getByCodeAndService();
                onLoad();
            }
        }, 2000);
    }
    
    /**
     * 请求服务器获取旅行列表数据
     */
    private String urlKey;
    public void getByCodeAndService() {
        // perPage matches PERPAGE, which setData uses to decide whether another page may exist.
        params.put("page",String.valueOf(currentPage));
        params.put("perPage","10");
        HttpCacheUtil.getDatafromUrl(
                urlKey,
                params,
                //URL, 请求的参数
                new FirstCacheHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                        // Code 0 means success, and data.list is parsed into models. Any other
                        // code undoes a load-more increment, so page 3 failing leaves currentPage
                        // at 2 and the next load-more asks for 3 again. A JSONException is only
                        // logged, and the dialog closes in every case.
                        try {
                            //获得传递的code值
                            int code = jsonObject.getInt("code");
                            //成功获得data的数据
                            if (code == 0) {
                                List<TravelInfoModel> tempList = new ArrayList<TravelInfoModel>();
                                JSONArray jsonArray =  jsonObject.getJSONObject("data").getJSONArray("list");
                                tempList = gson.fromJson(jsonArray.toString(), collectionType);
                                setData(tempList);
                            } else if (currentPage > 1) {
                                currentPage--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setCloseProgress();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Same rollback as a non-zero code; page 1 is never decremented.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        setCloseProgress();
                    }

                });

    }
    
    /**
     * An empty first page shows the no-data view. Load-more is enabled only when a full page of
     * PERPAGE items arrives. Example: page 1 returns 10 items, so the list is replaced and
     * load-more is on; page 2 returns 4, so 14 rows show and load-more is off. An empty later page
     * keeps the rows already shown.
     */
    private void setData(List<TravelInfoModel> tmpList) {
        //显示第一个页面，服务器返回的数据为空
        if (currentPage == 1 && tmpList.isEmpty()) {
            mlistView.setVisibility(View.GONE);
            nodata_show.setVisibility(View.VISIBLE);
        } else {
            mlistView.setVisibility(View.VISIBLE);
            nodata_show.setVisibility(View.GONE);
        }
        //服务器连接出错 或者 数据为空
        if (tmpList.isEmpty()) {
            mlistView.hideFooterLine();
            mlistView.setPullLoadEnable(false);
        } else {
            //返回数据不足10条
            if (tmpList.size() < PERPAGE) {
                mlistView.hideFooterLine();
                mlistView.setPullLoadEnable(false);
            //返回数据为10条
            } else {
                //显示"上拉加载"的提示
                mlistView.hideFooterLine();
                mlistView.setPullLoadEnable(true);
            }
            if (currentPage == 1) {
                travelinfolist.clear();
            }
            travelinfolist.addAll(tmpList);
            mAdapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Sets the progress layout on the dialog window after show(); touches outside the dialog do
     * not cancel it.
     */
    private void setProgress() {
        ProgressDialog = new AlertDialog.Builder(this).create();
        ProgressDialog.show();
        ProgressDialog.getWindow().setContentView(R.layout.progress);
        ProgressDialog.setCanceledOnTouchOutside(false);
    }
    
    private void setCloseProgress() {
        ProgressDialog.dismiss();
    }
    
    /**
     * Same reorder-to-front return as the other screens, but passes "to" as 1.
     */
    public void toMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("to", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        closeTo(intent);
    }
    
    @Override
    public void onBackPressed() {
        toMain();
    }
    
}

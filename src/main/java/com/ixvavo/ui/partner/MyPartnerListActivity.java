/*
 * Shows the logged-in user's partners in a paged pull-to-refresh list, and a popup under the title
 * switches between two partner types. At start it first shows cached JSON stored under a key made
 * from the URL, user id, type and page, then asks the server for the same page. Both paths feed
 * setData, which replaces the list on page 1, appends on later pages, and turns on load-more only
 * when a full page of 20 arrives. currentPage and type are shared by the cache lookup and the
 * request. Refresh resets the page to 1, load-more increments it, and a failed request for a later
 * page moves it back. Tapping a row opens CommonSingle for that partner.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.PartnerModel;
import com.ixvavo.ui.common.CommonSingle;
import com.yj.common.BaseRequestParams;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ConvertUtil;
import com.yj.util.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的伙伴列表
 */
public class MyPartnerListActivity extends BaseActivity implements XListView.IXListViewListener
  {

    /**
     * Sent as perPage and compared in setData to decide whether more pages may exist.
     */
    private static final int PAGESIZE = 20;
    Gson gson = new GsonBuilder().create();
    /**
     * The anonymous TypeToken keeps the generic List<PartnerModel> type that Gson needs and
     * erasure would drop.
     */
    Type collectionType = new TypeToken<List<PartnerModel>>()
      {
      }.getType();
    private List<PartnerModel> partnerList = new ArrayList<PartnerModel>();
    /**
     * Serves both as the request URL and as the prefix of the cache key.
     */
    private String urlKey = "";
    private MyPartnerListAdapter adapter;
    private XListView listView;
    private TextView btn_pre;
    private TextView btn_next;
    private TextView title;
    private int currentPage = 1;
    /**
     * Starts as "3" to match the initial title partner_type_3, and toggles between "3" and "2"
     * through the popup.
     */
    private String type = "3";
    private View bg_mask;
    private ImageView empty_view;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mypartner_list);
        init();
      }

    /*
     * 初始化背景和头部信息
     */
    private void init()
      {
        // 上方标题
        btn_pre = (TextView) findViewById(R.id.btn_pre);
        btn_pre.setVisibility(View.VISIBLE);
        btn_pre.setClickable(true);
        btn_pre.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.partner_type_3));

        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_white, 0);
        title.setCompoundDrawablePadding(ConvertUtil.dip2px(this, 5));
        title.setClickable(true);
        title.setOnClickListener(this);
        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_next.setVisibility(View.GONE);

        bg_mask = (View) findViewById(R.id.bg_mask);
        bg_mask.setVisibility(View.GONE);
        bg_mask.setClickable(true);
        bg_mask.setOnClickListener(this);

        listView = (XListView) findViewById(R.id.listView);
        // Load-more stays off until a full page has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        empty_view = (ImageView) findViewById(R.id.empty_view);

        adapter = new MyPartnerListAdapter(MyPartnerListActivity.this, partnerList, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
          {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
              {
                Intent intent = new Intent();
                intent.setClass(MyPartnerListActivity.this, CommonSingle.class);
                // The row position is shifted by one for the list's header row: row 1 maps to
                // partnerList index 0.
                intent.putExtra("uId", partnerList.get(postion - 1).getU_id());

                intentTo(intent);

              }
          });

        urlKey = "http://api.partners.example/api/partner_new/getMyPartners";
        // Cached data appears at once; the network result for page 1 then replaces it, because
        // setData clears the list on page 1.
        getDataFormCache();

        getMyPartners();
      }

    private boolean getDataFormCache()
      {
        // 先去取一遍缓存数据
        String key =
                urlKey + SharedPreferenesManager.getCurrentLogin().getU_id() + type + currentPage;

        String jsonCache = mCache.getAsString(FLFile.changeUrlToName(key));

        // A missing or empty cache entry leaves the list untouched and returns false.
        if (StringUtil.isEmpty(jsonCache) == false)
          {
            List<PartnerModel> tmpList = gson.fromJson(jsonCache, collectionType);
            setData(tmpList);

            return true;
          }

        return false;
      }

    // 获取已邀请我当伙伴或我邀请别人当伙伴
    private void getMyPartners()
      {
        RequestParams params = BaseRequestParams.getRequestParams();
        params.put("uId", SharedPreferenesManager.getCurrentLogin().getU_id());
        // The page is captured so a failure rolls back only if currentPage hasn't moved since:
        // load-more to 3 that fails while still on 3 returns to 2, while a refresh to 1 in the
        // meantime is left alone.
        final int requestPage = currentPage;
        params.put("page", String.valueOf(currentPage));
        params.put("perPage", String.valueOf(PAGESIZE));
        params.put("type", type);

        HttpCacheUtil.getDatafromUrl(urlKey, params, new FirstCacheHandler()
          {
            @Override
            public void onStart()
              {
                super.onStart();
                // 网络
                if (IsNetAvailable() == false)
                  {
                    ToastUtils.show(MyPartnerListActivity.this,
                            getString(R.string.msg_network_invaliable));
                  }

              }

            public void onSuccess(int httpCode, Header[] headers, JSONObject response)
              {
                try
                  {
                    int code = response.getInt("code");
                    // Code 0 means success; any other code for a later page undoes the page
                    // increment.
                    if (code == 0)
                      {
                        List<PartnerModel> datas = new ArrayList<PartnerModel>();
                        JSONObject mObject = response.getJSONObject("data");
                        JSONArray array = mObject.getJSONArray("partnerlist");

                        List<PartnerModel> tempList =
                                gson.fromJson(array.toString(), collectionType);

                        // The empty image is attached only after a successful response, so it
                        // doesn't show while the first load is pending.
                        listView.setEmptyView(empty_view);

                        setData(tempList);

                      }
                    else if (requestPage > 1 && currentPage == requestPage)
                      {
                        currentPage--;
                      }
                  }
                catch (JSONException e)
                  {
                    e.printStackTrace();
                  }
                finally
                  {
                    // The spinners stop in finally so they also stop when the JSON is malformed.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                  }
              }

            public void onFailure(int status, org.apache.http.Header[] headers,
                    Throwable throwable, org.json.JSONObject errorResponse)
              {
                super.onFailure(status, headers, throwable, errorResponse);
                ToastUtils.show(MyPartnerListActivity.this, throwable.getMessage());
                // Same rollback rule as a non-zero code: only later pages, and only while
                // currentPage is still the requested one.
                if (requestPage > 1 && currentPage == requestPage)
                  {
                    currentPage--;
                  }
                listView.stopRefresh();
                listView.stopLoadMore();
              };
          });
      }

    private void setData(List<PartnerModel> tempList)
      {
        // list大于限定大小选择显示加载更多，否则不显示
        if (currentPage == 1)
          {
            // Page 1 replaces the list and later pages append; a page of 20 turns load-more on,
            // while a page of 7 turns it off.
            partnerList.clear();
            partnerList.addAll(tempList);
          }
        else
          {
            partnerList.addAll(tempList);
          }

        if (tempList.size() < PAGESIZE)
          {
            listView.setPullLoadEnable(false);
          }
        else
          {
            listView.setPullLoadEnable(true);
          }

        adapter.notifyDataSetChanged();

      }

    /**
     * Holds the one alternative type offered in the popup, as a "type" and "value" pair.
     */
    List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
    PopupWindow popupWindow;
    TextView tv_item_1;

    public void showPopUp(View v, List<Map<String, String>> items)
      {
        // Builds a new popup only when none is showing, so a second tap on the title while it is
        // open does nothing.
        if (popupWindow == null || !popupWindow.isShowing())
          {

            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_white, 0);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);

            bg_mask.setVisibility(View.VISIBLE);

            tv_item_1 = (TextView) contentView.findViewById(R.id.tv_item_1);

            tv_item_1.setText(items.get(0).get("value"));

            tv_item_1.setClickable(true);
            tv_item_1.setOnClickListener(this);

            popupWindow =
                    new PopupWindow(contentView, ConvertUtil.dip2px(this, 125),
                            ConvertUtil.dip2px(this, 50));

            // The popup neither takes focus nor reacts to outside touches; tapping bg_mask, made
            // visible just above, is what closes it.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);

            BitmapDrawable bg = new BitmapDrawable();
            popupWindow.setBackgroundDrawable(bg);

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The popup is shifted 20dp left and 20dp down from the title, converted to pixels
            // with dip2px.
            popupWindow.showAsDropDown(v, -ConvertUtil.dip2px(this, 20),
                    ConvertUtil.dip2px(this, 20));

          }
      }

    private void closePopupWindow()
      {
        // Requires a popup to exist; this is reached only from bg_mask, which is visible only
        // after showPopUp, or from the popup's own item.
        popupWindow.dismiss();
        bg_mask.setVisibility(View.GONE);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_white, 0);
      }

    @Override
    public void onClick(View v)
      {
        super.onClick(v);

        switch (v.getId())
          {
            case R.id.title:
              {
                maps.clear();
                // Exactly one option is added, the type not currently shown: type "2" offers "3"
                // and type "3" offers "2".
                if ("2".equals(type))
                  {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "3");
                    map.put("value", getString(R.string.partner_type_3));
                    maps.add(map);
                  }
                if ("3".equals(type))
                  {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "2");
                    map.put("value", getString(R.string.partner_type_2));
                    maps.add(map);
                  }

                showPopUp(v, maps);
              }
              break;
            case R.id.bg_mask:
              {
                closePopupWindow();
              }
              break;

            case R.id.tv_item_1:
              {
                type = maps.get(0).get("type");
                // The page resets to 1 so that setData clears the old type's rows instead of
                // appending to them.
                currentPage = 1;

                title.setText(maps.get(0).get("value"));
                getMyPartners();
                closePopupWindow();
              }
              break;

          }

      }

    @Override
    protected void onResume()
      {
        super.onResume();
      }

    @Override
    public void onRefresh()
      {
        // Page 1 makes setData replace the whole list.
        currentPage = 1;
        getMyPartners();
      }

    @Override
    public void onLoadMore()
      {
        // The page is incremented before the request; a failed request rolls it back.
        currentPage++;
        getMyPartners();
      }
  }

/*
 * Shows a web page in a WebView and links it to the native title bar. onCreate picks a layout by
 * device model, then takes the start URL from the intent or from saved state. It loads that URL
 * with the encoded login access id added as a query parameter when an id exists. After every page
 * load the client calls page JavaScript functions, which can call back through the share,
 * showShared, showOrderNum, showTitle, phone and login interfaces; each callback posts its view
 * work to the main handler. The right header button either opens the order page or asks the page
 * to share, and a login request sets needReload so onResume reloads the current URL.
 */
package com.ixvavo.ui.travel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.yj.main.BaseActivity;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.UMshareWXUtils;
import com.yj.util.UnitCaseChangeUtil;

import java.lang.ref.WeakReference;

public class TravelGoodsActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {
    WebView travel_goods_wv;
    FrameLayout travel_title_framelayout;
    TextView travel_btn_next;
    TextView travel_title;
    TextView travel_btn_pre;
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back, carrying needReload and
     * url across activity recreation.
     */
    final static String NEED_RELOAD_KEY = "need_reload_key";
    final static String URL_KEY = "url_key";
    /**
     * Set once the page asks for login; onResume then reloads url a single time and clears it.
     */
    boolean needReload = false;
    String model = "";
    /**
     * -1000 means "unset" for these fields. beginY holds the touch-down Y until the first move
     * uses it up. scroll holds the last sampled WebView scroll offset while MoveHandler polls.
     */
    float beginY = -1000;
    float endY = -1000;
    int scroll = -1000;
    /**
     * Message codes for MoveHandler: CHECK_SCROLL polls the scroll offset, RE_SHOW makes the
     * header visible again.
     */
    public final static int CHECK_SCROLL = 10000;
    public final static int RE_SHOW = 10001;
    /**
     * Static, and replaced by each onCreate; it holds the activity only through a WeakReference.
     */
    public static MoveHandler moveHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        model = Build.MODEL;
        // One device model gets its own layout. The same model test later hides the header while
        // sharing.
        if(StringUtil.isNotEmpty(model) && model.equals("MI 4C")){
            setContentView(R.layout.travel_goods_m4);
        }else{
            setContentView(R.layout.travel_goods);
        }
        // Created before any touch or JavaScript callback can post messages to it.
        moveHandler = new MoveHandler(this);
        findViews();
        // A fresh start reads url from the intent. After recreation the saved url is used, and
        // this can be a later page, because onPageStarted keeps url current.
        if (savedInstanceState == null) {
            getIntentData();
        }else{
            needReload = savedInstanceState.getBoolean(NEED_RELOAD_KEY);
            url = savedInstanceState.getString(URL_KEY);
        }
        initViews();
        // The id is encoded before it is appended. Example: url "x?a=1" with encoded id E loads
        // "x?a=1&u_access_id=E"; a url without "?" gets "?u_access_id=E" instead. A url that
        // already contains "&u_access_id=", or an empty id, loads url unchanged.
        String u_accId = SharedPreferenesManager.getCurrentLogin().getU_access_id();
        u_accId = HttpCacheUtil.encode(u_accId);
        if(!StringUtil.isEmpty(u_accId)){
            if(url.contains("&u_access_id=")){
                travel_goods_wv.loadUrl(url);
            }else{
                if(url.contains("?")){
                    travel_goods_wv.loadUrl(url + "&u_access_id=" + u_accId);
                }else{
                    travel_goods_wv.loadUrl(url + "?u_access_id=" + u_accId);
                }
            }
        }else{
            travel_goods_wv.loadUrl(url);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the header again, since the share callback may have hidden it.
        travel_title_framelayout.setVisibility(View.VISIBLE);
     
        String u_accId = SharedPreferenesManager.getCurrentLogin().getU_access_id();
        u_accId = HttpCacheUtil.encode(u_accId);
        // Reloads only when the login callback asked for it. The id is appended only when url has
        // no u_access_id parameter yet and its host matches the start URL's host. needReload is
        // cleared so that later resumes do not reload again.
        if(StringUtil.isNotEmpty(url) && needReload){
            if(!StringUtil.isEmpty(u_accId) && !url.contains("&u_access_id=")
                    && !url.contains("?u_access_id=") && isStartHost(url)){
                if(url.contains("?")){
                    travel_goods_wv.loadUrl(url + "&u_access_id=" + u_accId);
                }else{
                    travel_goods_wv.loadUrl(url + "?u_access_id=" + u_accId);
                }
            }else{
                travel_goods_wv.loadUrl(url);
            }
            needReload = false;
        }
    }
    
    /**
     * 获取传递的值
     */
    private void getIntentData() {
        url = getIntent().getStringExtra("url");
    }

    /**
     * Compares the host of the intent's original url with the host of pageUrl, ignoring case.
     * Returns false when there was no start url or it has no host; hosts that differ only in
     * letter case match.
     */
    private boolean isStartHost(String pageUrl) {
        String startUrl = getIntent().getStringExtra("url");
        if (startUrl == null) {
            return false;
        }
        String host = Uri.parse(startUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }
    /**
     * Current page address: set from the intent or saved state, then overwritten by onPageStarted
     * on each navigation.
     */
    String url;

    private void initViews() {
        initHeadView();
        initWebView();
    }
    /**
     * JavaScript interface methods run on a WebView background thread, so each one posts its view
     * changes through this handler.
     */
    static Handler handler = new Handler();

    class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("shouldOverrideUrlLoading", "shouldOverrideUrlLoading");
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the page being loaded so reloads and saved state use it. It also hides the
            // right button until the new page asks for it again.
            TravelGoodsActivity.this.url = url;
            Log.i("onPageStarted", "hideMyShared");
            hideMyShared();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each javascript: URL runs a page function, and those functions can call back through
            // the interfaces registered in initWebView to set the share button, order count and
            // title for the page just loaded.
            travel_goods_wv.loadUrl("javascript:tryShared()");
            travel_goods_wv.loadUrl("javascript:tryShowNumOrder()");
            travel_goods_wv.loadUrl("javascript:getTitle()");
            Log.i("onPageFinished", "loadUrl");
        }
        
    }
    /**
     * Clearing the text matters: onClick treats an empty button text as "share" mode.
     */
    private void showMyShared() {
        travel_btn_next.setText("");
        travel_btn_next.setBackground(null);
        Drawable d = getResources().getDrawable(R.drawable.guider_selector_share);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());// 设置边界
        travel_btn_next.setCompoundDrawables(null, null, d, null);
        travel_btn_next.setVisibility(View.VISIBLE);
    }
    /**
     * Non-empty text switches onClick to opening the order page; the badge is a 30dp square sized
     * through dip2px.
     */
    private void showOrderNum(int num) {
        travel_btn_next.setCompoundDrawables(null, null, null, null);
        travel_btn_next.setText(num + "");
        travel_btn_next.setGravity(Gravity.CENTER);
        travel_btn_next.setBackground(getResources().getDrawable(
                R.drawable.partner_main_body_laidian));
        travel_btn_next.setWidth(UnitCaseChangeUtil.dip2px(this, 30.0F));
        travel_btn_next.setHeight(UnitCaseChangeUtil.dip2px(this, 30.0F));
        travel_btn_next.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the header layout.
     */
    private void hideMyShared() {
        travel_btn_next.setVisibility(View.INVISIBLE);
    }
    class MyWebChromeClient extends WebChromeClient{

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
        
    }
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
      
        travel_goods_wv.setWebViewClient(new MyWebViewClient());
        travel_goods_wv.setWebChromeClient(new MyWebChromeClient());
      
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        
        WebSettings webSettings = travel_goods_wv.getSettings();
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setLoadWithOverviewMode(true);
        // Appends a marker to the default user agent that loaded pages can inspect.
        String userAgent = webSettings.getUserAgentString();
        userAgent += "//travelapp";
        webSettings.setUserAgentString(userAgent);
        //定义Java对象在JavaScript中的映射名
        travel_goods_wv.addJavascriptInterface(new Object() {
            //定义接口方法
            @JavascriptInterface
            public void toShared(final String shareTitle,final String wxShareContent,
                    final String wxContentUrl, final String imgUrl) {
                // Page script calls share.toShared with a title, content, link and image; the
                // values are captured as finals for the posted runnable.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        PartnerMainBody.waitShared = false;
                        // On the special device model the header is hidden during sharing, and
                        // RE_SHOW makes it visible again after 1000 ms.
                        if(StringUtil.isNotEmpty(model) && model.equals("MI 4C")){
                            travel_title_framelayout.setVisibility(View.GONE);
                            moveHandler.sendEmptyMessageDelayed(RE_SHOW, 1000);
                        }
                        UMshareWXUtils.share(TravelGoodsActivity.this,
                                shareTitle, wxShareContent, wxContentUrl,
                                imgUrl,-1);
                    }
                });
            }
        }, "share");
        
        travel_goods_wv.addJavascriptInterface(new Object() {
            //定义接口方法
            @JavascriptInterface
            public void toShow() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("toShow", "toShow");
                        showMyShared();
                    }
                });
            }
        }, "showShared");
        
        travel_goods_wv.addJavascriptInterface(new Object() {
            //定义接口方法
            @JavascriptInterface
            public void toShowNumOrder(final int num) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("toShowNumOrder", "toShowNumOrder");
                        // Runs on the main thread because showOrderNum resizes and restyles a
                        // view.
                        showOrderNum(num);
                    }
                });
           
            }
        }, "showOrderNum");
        
        travel_goods_wv.addJavascriptInterface(new Object() {
            //定义接口方法
            @JavascriptInterface
            public void toShowTitle(final String titleTv) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("toShowTitle", "toShowTitle");
                        travel_title.setText(titleTv);
                    }
                });
           
            }
        }, "showTitle");
        
        travel_goods_wv.addJavascriptInterface(new Object() {
            //定义接口方法
            @JavascriptInterface
            public void toCallPhone(final String num) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("toCallPhone", "toCallPhone");
                        // callPhone uses ACTION_DIAL, which opens the dialer with the number
                        // filled in rather than placing the call.
                        callPhone(num);
                    }
                });
           
            }
        }, "phone");
        
        travel_goods_wv.addJavascriptInterface(new Object() {
            //定义接口方法
            @JavascriptInterface
            public void toLogin() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("toLogin", "toLogin");
                        PraiseAndCommonUtil.toLogin(TravelGoodsActivity.this);
                        // Set after the login screen starts, so the next onResume reloads url with
                        // the new access id.
                        needReload = true;
                    }
                });
           
            }
        }, "login");

    }

    private void initHeadView() {
        Log.i("initHeadView","initHeadView");
        // Only the header buttons are wired here; the WebView setup follows in initWebView.
        travel_btn_next.setOnClickListener(this);
        travel_btn_pre.setClickable(true);
        travel_btn_pre.setVisibility(View.VISIBLE);
        travel_btn_pre.setOnClickListener(this);

    }

    private void findViews() {
        travel_goods_wv = (WebView) findViewById(R.id.travel_goods_wv);
        travel_btn_next = (TextView) findViewById(R.id.travel_btn_next);
        travel_title = (TextView) findViewById(R.id.travel_title);
        travel_btn_pre = (TextView) findViewById(R.id.travel_btn_pre);
        travel_title_framelayout = (FrameLayout) findViewById(R.id.travel_title_framelayout);

    }

    @Override
    public void onClick(View v) {
        // travel_btn_next has two modes, chosen by its text. Non-empty text, set by showOrderNum,
        // loads the order page with the encoded access id. Empty text, set by showMyShared, runs
        // the page's shared() function, which can call back through share.toShared.
        switch (v.getId()) {
        case R.id.travel_btn_pre:
            toMain();
            break;
        case R.id.travel_btn_next:
            Log.i("travel_btn_next","travel_btn_next");
            String substring = travel_btn_next.getText().toString();
            if(StringUtil.isNotEmpty(substring)){
                    String url = "https://wap.travelapp.example/wap/travel_bargain/my_travel_order?u_access_id="
                            + HttpCacheUtil.encode(SharedPreferenesManager.getCurrentLogin().getU_access_id());
                    travel_goods_wv.loadUrl(url);
            }else{
                toShared();
            }
            
            break;
        }
    }

    /**
     * Brings an existing MainActivity to the front instead of stacking a new one, passing "to" as
     * 0.
     */
    public void toMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);

        intent.putExtra("to", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        closeTo(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current page and any pending reload so onCreate can restore them instead of
        // rereading the intent.
        super.onSaveInstanceState(outState);
        outState.putBoolean(NEED_RELOAD_KEY, needReload);
        outState.putString(URL_KEY, url);
    }
    private void toShared() {
        travel_goods_wv.loadUrl("javascript:shared()");
    }
    
    
    private void callPhone(String num) {
        //用intent启动拨打电话
        Uri uri = Uri.parse("tel:" + num);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }
    
    /**
     * Back steps through WebView history while there is any; otherwise the base activity handles
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean onKeyDown = false;
        // 是否触发按键为back键
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (travel_goods_wv.canGoBack())) {
            if ((travel_goods_wv.canGoBack())) {
                // 当页面存在历史记录时，则退到上一个页面
                travel_goods_wv.goBack();
            } else {
                toMain();
            }
            onKeyDown = true;
        } else {
            // 页面无历史记录，则正常作为返回键处理
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }
    
    /**
     * Makes the header transparent on the first move after a touch-down and starts scroll polling
     * on release. Returns false so the WebView still gets every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            beginY = event.getY();
            break;

        case MotionEvent.ACTION_MOVE:
            if(beginY != -1000){
                travel_title_framelayout.setBackground(new ColorDrawable(getResources().getColor(
                        R.color.transparent)));
                beginY = -1000;
            }
            break;
        case MotionEvent.ACTION_UP:
            moveHandler.sendEmptyMessage(CHECK_SCROLL);
            break;
        }
        return false;
    }
    
    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; each
     * case checks for null before use.
     */
    static class MoveHandler extends Handler{
        
        WeakReference<TravelGoodsActivity> tgar;
        public MoveHandler(TravelGoodsActivity tga) {
            tgar = new WeakReference<TravelGoodsActivity>(tga);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Samples getScrollY every 10 ms until two samples agree, then restores the header
            // colour and resets scroll to -1000. Example: samples 0, 120, 180, 180 give three
            // re-posts, and the colour returns on the fourth message.
            case CHECK_SCROLL:
                if(tgar.get() != null){
                    if(tgar.get().scroll == -1000){
                        tgar.get().scroll = tgar.get().travel_goods_wv.getScrollY();
                        sendEmptyMessageDelayed(CHECK_SCROLL,10);
                    }else{
                        if(tgar.get().scroll != tgar.get().travel_goods_wv.getScrollY()){
                            tgar.get().scroll = tgar.get().travel_goods_wv.getScrollY();
                            sendEmptyMessageDelayed(CHECK_SCROLL,10);
                        }else{
                            tgar.get().travel_title_framelayout.setBackground(new ColorDrawable(tgar.get().getResources().getColor(
                                    R.color.common_header)));

                            tgar.get().scroll = -1000;
                        }
                    }
                }
                break;
            case RE_SHOW:
                if(tgar.get() != null){
                    tgar.get().travel_title_framelayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        }

    }

}

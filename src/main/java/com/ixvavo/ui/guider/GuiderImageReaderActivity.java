/*
 * Shows a swipeable full-screen reader over a list of photos passed in the launching intent, in
 * one of two modes chosen by the "from" extra: guide photos (CommentPhotoModel) or feed photos
 * (TravelPhotoModel). onCreate reads the extras into the matching list and a starting index, fills
 * the like and comment counters for that page, and prepares two popups. Once doInViewComplete
 * fires, it builds one sized image URL per photo for the ImageReader. The reader then reports page
 * changes, loading, failure and an empty list back through the listener callbacks. currierPage is
 * the state every action shares: like, comment, save, delete and report all act on the photo at
 * that index, and onPageChange keeps it current.
 */
package com.ixvavo.ui.guider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.CommentPhotoModel;
import com.ixvavo.model.TravelPhotoModel;
import com.ixvavo.ui.common.ReportActivity;
import com.ixvavo.ui.common.interfaces.impl.factory.CommonCommentFactory;
import com.ixvavo.ui.guider.interfaces.LoadComplete;
import com.yj.common.BaseRequestParams;
import com.yj.common.QiniuUtil;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.AsyncImageLoaderHandler;
import com.yj.util.HttpCacheUtil;
import com.yj.util.NetworkUtils;
import com.yj.util.PraiseAndCommonUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.util.WindowUtil;
import com.yj.widget.ImageReader;
import com.yj.widget.interfaces.OnPageChangeLister;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every branch tests fromGuider, and only the list that matches the mode (images or photoList) is
 * ever filled, so code that touches the other list would hit null.
 */
@SuppressLint("InflateParams")
public class GuiderImageReaderActivity extends BaseActivity implements
        OnClickListener, OnPageChangeLister, LoadComplete {
    /**
     * Values of showPop: NO_POP when no popup is open, POP1 for the action sheet and POP2 for the
     * delete confirmation.
     */
    private static final int NO_POP = 0;
    private static final int POP1 = 1;
    private static final int POP2 = 2;

    private RelativeLayout guider_image_reader_root;
    private ImageReader guider_image_reader_body_vg;

    LinearLayout guider_image_reader_like_ll;
    ImageView guider_image_reader_like_iv;
    TextView guider_image_reader_like_tv;
    LinearLayout guider_image_reader_comment_ll;
    TextView guider_image_reader_comment_tv;

    private LayoutInflater inflater;
    private PopupWindow pop1, pop2;

    private ArrayList<CommentPhotoModel> images;
    /**
     * index is the start page handed to the ImageReader; currierPage starts equal to it and then
     * follows onPageChange. If currentId matches no photo, both stay 0 and the title is left
     * unset.
     */
    private int index;
    private int currierPage = 0;

    private ArrayList<TravelPhotoModel> photoList;

    /**
     * True only when the "from" extra equals 1. It selects the guide-photo list, the URL patterns
     * and the request keys in every method.
     */
    boolean fromGuider;

    private int activityWidth;
    /**
     * Blocks btn_next from opening the action sheet again while any popup is showing. The dismiss
     * listeners put it back to 0.
     */
    private int showPop;

    /**
     * An overlay shown while a popup is up; the dismiss listeners hide it again.
     */
    private FrameLayout guider_image_reader_barrier;

    /**
     * Set when the uId extra equals the logged-in user's id. It decides whether the second item in
     * the action sheet deletes or reports.
     */
    boolean self;
    String uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: findViews must run first because getIntentData writes the page title,
        // and initViews reads currierPage and the list that getIntentData fills. initData builds
        // pop1, which reads self, so it has to run after getIntentData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guider_image_reader);
        inflater = LayoutInflater.from(this);
        findViews();
        getIntentData();
        initViews();
        initData();
    }

    /**
     * Image loading starts only here. With no network it just shows a toast and the reader stays
     * empty; otherwise it shows the progress popup, which toComplete later dismisses.
     */
    @Override
    public void doInViewComplete() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, "网络不可用");
        } else {
            showPrograssBarPop(guider_image_reader_root);
            initViewGroup();
        }
    }

    private void initData() {
        activityWidth = WindowUtil.getPhoneWidth(this);
        initPop1();
        initPop2();
    }

    private void getIntentData() {
        Bundle b = getIntent().getExtras();

        // The source code is also handed to CommonCommentFactory through a static setter, so it
        // applies beyond this screen.
        int from = b.getInt("from");
        CommonCommentFactory.setFrom(from);
        if (from == 1) {
            fromGuider = true;
        }

        if (fromGuider) {
            images = (ArrayList<CommentPhotoModel>) b
                    .getSerializable("images");
            String currentId = b.getString("currentId");
            // Finds the page whose id equals currentId and shows a 1-based "n/size" title. For
            // example, a match at i = 2 in a list of 5 gives "3/5".
            for (int i = 0; i < images.size(); i++) {
                if (currentId.equals(images.get(i).getGup_id())) {
                    index = i;
                    currierPage = index;
                    title.setText(new StringBuilder(String.valueOf(i + 1))
                            .append("/").append(images.size()).toString());
                    break;
                }
            }
            // uId is compared by calling equals on it, so the launching intent is expected to
            // always supply it.
            uId = b.getString("uId");
            if (uId.equals(SharedPreferenesManager.getCurrentLogin().getU_id())) {
                self = true;
            }
        } else {
            photoList = (ArrayList<TravelPhotoModel>) b
                    .getSerializable("images");

            String currentId = b.getString("currentId");

            for (int i = 0; i < photoList.size(); i++) {
                if (currentId.equals(photoList.get(i).getF_id())) {
                    index = i;
                    currierPage = index;
                    title.setText(new StringBuilder(String.valueOf(i + 1))
                            .append("/").append(photoList.size()).toString());
                    break;
                }
            }
            uId = b.getString("uId");
            if (uId.equals(SharedPreferenesManager.getCurrentLogin().getU_id())) {
                self = true;
            }
        }
    }

    /**
     * Builds the delete confirmation popup. Its two buttons are routed to onClick, and its dismiss
     * listener always hides the barrier and resets showPop.
     */
    private void initPop2() {
        View popView = inflater.inflate(R.layout.guider_image_reader_pop2,
                guider_image_reader_root, false);
        TextView guider_image_reader_true = (TextView) popView
                .findViewById(R.id.guider_image_reader_true);
        TextView guider_image_reader_false = (TextView) popView
                .findViewById(R.id.guider_image_reader_false);
        guider_image_reader_true.setOnClickListener(this);
        guider_image_reader_false.setOnClickListener(this);
        // Full width, with height set by its content.
        pop2 = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop2.setFocusable(true);
        pop2.setOutsideTouchable(true);
        // The background drawable is a colour with value 0, which is fully transparent. Together
        // with focusable and outside-touchable, it lets a touch outside the popup close it.
        ColorDrawable cd = new ColorDrawable(0x0000000);
        pop2.setBackgroundDrawable(cd);
        pop2.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                guider_image_reader_barrier.setVisibility(View.GONE);
                showPop = 0;
            }
        });
    }

    /**
     * Builds the action sheet with save, delete-or-report and cancel items, all routed to onClick.
     */
    private void initPop1() {
        View popView = inflater.inflate(R.layout.guider_image_reader_pop1,
                guider_image_reader_root, false);
        TextView guider_image_reader_pop_save = (TextView) popView
                .findViewById(R.id.guider_image_reader_pop_save);
        TextView guider_image_reader_pop_delete = (TextView) popView
                .findViewById(R.id.guider_image_reader_pop_delete);
        // For someone else's photos the delete item is relabelled. onClick then treats the same
        // view id as a report action.
        if (!self){
        	guider_image_reader_pop_delete.setText("举报");
        }
        TextView guider_image_reader_pop_cancel = (TextView) popView
                .findViewById(R.id.guider_image_reader_pop_cancel);
        guider_image_reader_pop_save.setOnClickListener(this);
        guider_image_reader_pop_delete.setOnClickListener(this);
        guider_image_reader_pop_cancel.setOnClickListener(this);
        pop1 = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop1.setFocusable(true);
        pop1.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x0000000);
        pop1.setBackgroundDrawable(cd);
        pop1.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // keep the barrier when the confirm popup replaces this one
                if (showPop != POP2) {
                    guider_image_reader_barrier.setVisibility(View.GONE);
                    showPop = 0;
                }
            }
        });
    }

    /**
     * Wires the title-bar buttons and the like and comment rows, then fills the counters for the
     * starting page.
     */
    private void initViews() {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size first.
        Drawable d = getResources().getDrawable(R.drawable.more);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        btn_next.setCompoundDrawables(null, null, d, null);
        btn_pre.setOnClickListener(this);

        btn_next.setOnClickListener(this);
        guider_image_reader_like_ll.setOnClickListener(this);
        guider_image_reader_comment_ll.setOnClickListener(this);
        // The like icon is enabled while the photo is not yet praised: is_praised "1" disables it,
        // and any other value enables it. In guide mode a null value enables it; in feed mode
        // StringUtil.isEmpty covers that case.
        if (fromGuider) {
            guider_image_reader_comment_tv.setText(images.get(currierPage)
                    .getComment_count());
            guider_image_reader_like_tv.setText(images.get(currierPage)
                    .getPraise_count());
            if (images.get(currierPage).getIs_praised() == null) {
                guider_image_reader_like_iv.setEnabled(true);
            } else {
                boolean is_praised = images.get(currierPage).getIs_praised()
                        .equals("1") ? true : false;
                guider_image_reader_like_iv.setEnabled(is_praised ? false : true);
            }
        } else {
            guider_image_reader_comment_tv.setText(photoList.get(currierPage)
                    .getComment_count());
            guider_image_reader_like_tv.setText(photoList.get(currierPage)
                    .getPraises_count());
            boolean is_praised = StringUtil.isEmpty(photoList
                    .get(currierPage).getIs_praised()) ? false : photoList
                    .get(currierPage).getIs_praised().equals("1") ? true
                    : false;
            guider_image_reader_like_iv.setEnabled(is_praised ? false : true);
        }
    }

    private void findViews() {
        findCommonView();
        guider_image_reader_barrier = (FrameLayout) findViewById(R.id.guider_image_reader_barrier);
        guider_image_reader_root = (RelativeLayout) findViewById(R.id.guider_image_reader_root);
        guider_image_reader_body_vg = (ImageReader) findViewById(R.id.guider_image_reader_body_vg);
        guider_image_reader_like_ll = (LinearLayout) findViewById(R.id.guider_image_reader_like_ll);
        guider_image_reader_like_iv = (ImageView) findViewById(R.id.guider_image_reader_like_iv);
        guider_image_reader_like_tv = (TextView) findViewById(R.id.guider_image_reader_like_tv);
        guider_image_reader_comment_ll = (LinearLayout) findViewById(R.id.guider_image_reader_comment_ll);
        guider_image_reader_comment_tv = (TextView) findViewById(R.id.guider_image_reader_comment_tv);
    }

    /**
     * Builds one URL per photo, in list order, so URL i always belongs to model i and page numbers
     * match list indexes.
     */
    @SuppressLint("DefaultLocale")
    private void initViewGroup() {
        guider_image_reader_body_vg.setmCache(mCache);
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (fromGuider) {
            for (int i = 0; i < images.size(); i++) {
                String url = "";
                // With no stored path ending in _qn, the fallback view URL is formatted from the
                // path and the screen width. For example, path a.jpg and width 1080 end in
                // /a.jpg/1080. Locale.US keeps the %d digits ASCII.
                if (StringUtil.isEmpty(images.get(i).getGu_photo_path_qn())) {
                    url = "http://api.travelapp.example/image/view/guide_photos/%s/%d";
                    url = String.format(Locale.US, url, images.get(i).getGu_photo_path(),
                            activityWidth);
                } else {
                    url = QiniuUtil.getImageUrl(
                            images.get(i).getGu_photo_path_qn(), activityWidth);
                }
                imageUrls.add(url);
            }
        } else {
            for (int i = 0; i < photoList.size(); i++) {
                String url = "";
                if (StringUtil.isEmpty(photoList.get(i).getF_image_path_qn())) {
                    url = "http://api.travelapp.example/image/view/feed_image/%s/%d";
                    url = String.format(Locale.US, url, photoList.get(i).getF_image_path(),
                            activityWidth);
                } else {
                    url = QiniuUtil.getImageUrl(
                            photoList.get(i).getF_image_path_qn(), activityWidth);
                }
                imageUrls.add(url);
            }
        }
        // Sets the URLs, the start page and both listeners on the reader, so that it can scroll to
        // index and report back through onPageChange and the LoadComplete callbacks.
        guider_image_reader_body_vg.setImageUrls(imageUrls);
        guider_image_reader_body_vg.setNeedScrollIndex(index);
        guider_image_reader_body_vg.setPageChangeLister(this);
        guider_image_reader_body_vg.setLoadComplete(this);
    }

    /**
     * Handles the title-bar buttons, the like and comment rows, and the items of both popups.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                finish();
                break;
            case R.id.btn_next:
                // Opens the action sheet only when no popup is showing. It is anchored to the root
                // view, centred at the bottom, 20 pixels up from the edge.
                if (showPop == NO_POP) {
                    showPop = POP1;
                    guider_image_reader_barrier.setVisibility(View.VISIBLE);
                    pop1.showAtLocation(guider_image_reader_root,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
                }
                break;
            // Both branches build the request with the logged-in user's id and the current photo's
            // id. The key is "gupId" for guide photos and "fId" for feed photos.
            case R.id.guider_image_reader_like_ll:
                if (fromGuider) {
                    String gupId = images.get(currierPage).getGup_id();
                    RequestParams rp = BaseRequestParams.getRequestParams();
                    rp.put("uId", SharedPreferenesManager.getCurrentLogin()
                            .getU_id());
                    rp.put("gupId", gupId);
                    if (!PraiseAndCommonUtil.isRegister()) {
                        PraiseAndCommonUtil.toLogin(this);
                    } else {
                        // The icon's enabled state is flipped before PraiseAndCommonUtil.praise is
                        // called. praise receives the icon, the current model and the count view.
                        guider_image_reader_like_iv.setEnabled(!guider_image_reader_like_iv.isEnabled());
                        PraiseAndCommonUtil.praise(
                                this,
                                guider_image_reader_like_iv,
                                rp,
                                images.get(currierPage),
                                guider_image_reader_like_tv);
                    }
                } else {
                    String fId = photoList.get(currierPage).getF_id();
                    RequestParams rp = BaseRequestParams.getRequestParams();
                    rp.put("uId", SharedPreferenesManager.getCurrentLogin()
                            .getU_id());
                    rp.put("fId", fId);
                    if (!PraiseAndCommonUtil.isRegister()) {
                        PraiseAndCommonUtil.toLogin(this);
                    } else {
                    	guider_image_reader_like_iv.setEnabled(!guider_image_reader_like_iv.isEnabled());
                        PraiseAndCommonUtil.praise(this,
                                guider_image_reader_like_iv, rp,
                                photoList.get(currierPage),
                                guider_image_reader_like_tv);
                    }
                }
                break;
            // Opens commenting for the current photo, using type 1 for guide photos and 2 for feed
            // photos.
            case R.id.guider_image_reader_comment_ll:
                if (fromGuider) {
                    PraiseAndCommonUtil.common(this,
                            images.get(currierPage).getGup_id(),
                            1);
                } else {
                    PraiseAndCommonUtil.common(this,
                            photoList.get(currierPage).getF_id(),
                            2);
                }
                break;
            // Closes the action sheet and then starts the download of the current photo.
            case R.id.guider_image_reader_pop_save:
                pop1.dismiss();
                savePhoto();
                break;
            case R.id.guider_image_reader_pop_delete:
                pop1.dismiss();
                // For another user's photo, an unregistered viewer is sent to log in. A registered
                // one opens ReportActivity with tId "1" and the photo owner's id as tuId.
                if (!self){
                	if (!PraiseAndCommonUtil.isRegister()) {
                		PraiseAndCommonUtil.toLogin(this);
                	}else{
	                	Intent intent = new Intent(this, ReportActivity.class);
	                    intent.putExtra("tId", "1");
	                    intent.putExtra("tuId", uId);
	                    intentTo(intent);
                	}
                }else{
                	// For the viewer's own photo, the centred confirmation popup opens, and a tap
                	// on its confirm button calls removePhoto.
                	showPop = POP2;
                    pop2.showAtLocation(guider_image_reader_root, Gravity.CENTER,
                            0, 0);
                }
                break;
            case R.id.guider_image_reader_pop_cancel:
                pop1.dismiss();
                break;
            case R.id.guider_image_reader_true:
                pop2.dismiss();
                removePhoto();
                break;
            case R.id.guider_image_reader_false:
                pop2.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the photo at currierPage on the server. Local state changes only when the reply's
     * code is 0 and the screen is not destroyed (onDestroy drops the lists); other codes and JSON
     * errors change nothing.
     */
    private void removePhoto() {
        if (fromGuider) {
            String url = "http://api.travelapp.example/api/guide_photo/removePhoto20";
            RequestParams rp = BaseRequestParams.getRequestParams();
            rp.put("gupId", images.get(currierPage).getGup_id());
            HttpCacheUtil.getDatafromUrl(url, rp, new FirstCacheHandler() {
                @Override
                public void onSuccess(int arg0, Header[] headers, JSONObject arg1) {
                    try {
                        int code = arg1.getInt("code");
                        if (code == 0 && images != null) {
                            images.remove(currierPage);
                            guider_image_reader_body_vg.removePhoto(currierPage);
                            // Only guide-photo deletions set RESULT_OK, returning the launching
                            // intent to the caller. The feed branch below sets no result.
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable,
                            errorResponse);
                }
            });
        } else {
            // This local uId is the photo's own owner id, not the uId extra; it is sent along with
            // the feed id.
            String uId = photoList.get(currierPage).getU_id();
            String url = "http://api.travelapp.example/api/feed/deletefeed";
            RequestParams rp = BaseRequestParams.getRequestParams();
            rp.put("fId", photoList.get(currierPage).getF_id());
            rp.put("uId", uId);
            HttpCacheUtil.getDatafromUrl(url, rp, new FirstCacheHandler() {
                @Override
                public void onSuccess(int arg0, Header[] headers, JSONObject arg1) {
                    try {
                        int code = arg1.getInt("code");
                        if (code == 0 && photoList != null) {
                            photoList.remove(currierPage);
                            guider_image_reader_body_vg.removePhoto(currierPage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Downloads the current photo at full size. The URL has no width, unlike the sized URLs in
     * initViewGroup.
     */
    @SuppressLint("HandlerLeak")
    private void savePhoto() {
        String url = "";
        if (fromGuider) {
            if (StringUtil
                    .isEmpty(images.get(currierPage).getGu_photo_path_qn())) {
                // Only %s is formatted here, so the default locale is used without any digit
                // concerns.
                url = "http://api.travelapp.example/image/view/guide_photos/%s";
                url = String.format(url, images.get(currierPage)
                        .getGu_photo_path());
            } else {
                url = QiniuUtil.getImageUrl(images.get(currierPage)
                        .getGu_photo_path_qn());
            }
        } else {
            if (StringUtil
                    .isEmpty(photoList.get(currierPage).getF_image_path_qn())) {
                url = "http://api.travelapp.example/image/view/feed_image/%s";
                url = String.format(url, photoList.get(currierPage)
                        .getF_image_path());
            } else {
                url = QiniuUtil
                        .getImageUrl(photoList.get(currierPage).getF_image_path_qn());
            }
        }
        // Each save replaces the static handler. The handler holds the activity only weakly, so it
        // does not keep a finished screen in memory.
        downHandler = new DownHandler(this);
        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
        // Width -1 is passed for the download; results arrive as messages on downHandler.
        new AsyncImageLoaderHandler().asyncLoadImage(url, -1, downHandler);
    }

    /**
     * Called by the ImageReader with a 0-based page. Moving currierPage here is what makes like,
     * comment, save and delete act on the visible photo.
     */
    @Override
    public void onPageChange(int page) {
        currierPage = page;
        if (fromGuider) {
            title.setText(new StringBuilder(String.valueOf(page + 1)).append("/")
                    .append(images.size()).toString());
            CommentPhotoModel p = images.get(page);
            // "1".equals keeps a null praise flag from throwing and treats it as not praised, so
            // the icon stays enabled.
            guider_image_reader_like_iv.setEnabled("1".equals(p.getIs_praised()) ? false : true);
            guider_image_reader_like_tv.setText(p.getPraise_count());
            guider_image_reader_comment_tv.setText(p.getComment_count());
        } else {
            title.setText(new StringBuilder(String.valueOf(page + 1)).append("/")
                    .append(photoList.size()).toString());
            TravelPhotoModel p = photoList.get(page);
            guider_image_reader_like_iv.setEnabled("1".equals(p.getIs_praised()) ? false : true);
            guider_image_reader_like_tv.setText(p.getPraises_count());
            guider_image_reader_comment_tv.setText(p.getComment_count());
        }
    }

    /**
     * Called from the reader once loading is done; it removes the progress barrier shown by
     * doInViewComplete or isLoading.
     */
    @Override
    public void toComplete() {
        disMissPrograssBarBarrier();
    }
    /**
     * Turns download results into toasts. Message code 20001 and message code 20004 each show a
     * long toast, and other codes are ignored.
     */
    static class DownHandler extends Handler {
        WeakReference<GuiderImageReaderActivity> giraR;
        public DownHandler(GuiderImageReaderActivity gira) {
        	giraR = new WeakReference<GuiderImageReaderActivity>(gira);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuiderImageReaderActivity gira = giraR.get();
            // Once the activity has been collected, the weak reference is null and the message is
            // dropped without any UI work.
            if (gira != null){
	            switch (msg.what) {
	                case 20001:
	                    Toast.makeText(gira, "下载因网络原因失败", Toast.LENGTH_LONG)
	                            .show();
	                    break;
	                case 20004:
	                    Toast.makeText(gira, "下载完成", Toast.LENGTH_LONG).show();
	                    break;
	                default:
	                    break;
	            }
            }
        }
    }

    /**
     * Static, so it outlives any one instance. It is reassigned by savePhoto and otherwise stays
     * null.
     */
    static DownHandler downHandler;

    /**
     * The reader signals a page still loading, and the same progress popup is shown again.
     */
    @Override
    public void isLoading() {
        showPrograssBarPop(guider_image_reader_root);
    }

    /**
     * The reader reports no photos, for example after the last one is deleted, and the screen
     * closes.
     */
    @Override
    public void noPhotos() {
        finish();
    }

    /**
     * A single page failed to load; a toast is shown and the reader stays open.
     */
    @Override
    public void toDefeat() {
        ToastUtils.show(this, "当前页面图片加载失败");
    }

    @Override
    protected void onDestroy() {
    	Log.i("gc","imageReader");
        super.onDestroy();
        // The lists are cleared and set to null, so server replies that arrive late fail the null
        // checks in removePhoto and change nothing.
        if (photoList != null){
            photoList.clear();
            photoList = null;
        }
        if (images != null){
            images.clear();
            images = null;
        }
    }
}

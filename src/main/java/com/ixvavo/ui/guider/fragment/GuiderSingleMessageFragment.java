/*
 * Renders a guide's comments into a vertical LinearLayout and loads round avatar images only for
 * rows near the visible part of the scrolled page. Rows from topIndex up to bottomIndex count as
 * loaded, and rows that drift out get the default avatar back. refersh rebuilds every row and
 * posts a per-row check that seeds both indices. checkVisibility(y), fed the scroll position,
 * moves the indices as the page scrolls. Row positions are offset by the body layout's top, and
 * the window is widened by a quarter of the screen height on each side. addComment posts a new
 * comment, adds the returned model to the shared set and calls refersh again.
 */
package com.ixvavo.ui.guider.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.model.CommentModel;
import com.ixvavo.ui.common.interfaces.EditTextDo;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.guider.adapter.GuiderSingleMessageAdapter;
import com.yj.common.BaseRequestParams;
import com.yj.handler.FirstCacheHandler;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.StringUtil;
import com.yj.util.WindowUtil;

import java.lang.reflect.Type;
import java.util.TreeSet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GuiderSingleMessageFragment extends Fragment {
    public static final String COMMONSET_SIGN = "commonSet";
    View v;
    /**
     * LinearLayout<br>
     * 用于持有评论的容器
     */
    LinearLayout commentsViews;
    /**
     * GuiderSingleMessageAdapter<br>
     * 通过传入的commentSet构造的Adapter,用于展示评论列表
     */
    GuiderSingleMessageAdapter adapter;

    View footView;


    /**
     * Bounds of the rows whose avatars are loaded. refersh sets both to -1, and addComment sets
     * them to 0.
     */
    int topIndex = 0,
            bottomIndex = 0;

    /**
     * Scroll position from the previous check, compared with the new one to tell scrolling down
     * from scrolling up.
     */
    private int lastScrollY = 0;

    /**
     * -1 means not measured yet. defaultLong is the extra margin added above and below the window,
     * a quarter of the screen height.
     */
    private int ActivityHeight = -1;
    private int defaultLong = -1;
    private Drawable defaultDraw;
    /**
     * 评论的集合，用于构造Adapter, 提供评论数据的来源,
     */
    TreeSet<CommentModel> commentSet;
    /**
     * TextView 加载HTML 的工具
     */
    Html.ImageGetter mImageGetter;
    /**
     * 用于评论的输入编辑框
     */
    EditTextDo e;
    /**
     * Sent as "gid" when posting a comment.
     */
    String gup_id;
    /**
     * Receives message 7 once the last posted row check of a refersh has run.
     */
    Handler handler;

    public GuiderSingleMessageFragment() {
    }

    /**
     * 在此初始化 Adapter, Adapter 将评论集合转化为视图, 放在容器 {@code commentsViews} 中
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commentsViews = (LinearLayout) inflater.inflate(R.layout.guider_sinlge_message_list,
                container, false);

        // After recreation the constructor arguments are gone, so the comment set, the image
        // getter, the editor, the handler and the body layout are taken from the activity. gup_id
        // is not recovered: the activity sends comments through a fragment of its own.
        if (savedInstanceState != null && commentSet == null && getActivity() != null) {
            GuiderSingleActivity gsa = (GuiderSingleActivity) getActivity();
            commentSet = gsa.getCommentSet();
            mImageGetter = gsa.getImageGetter();
            e = gsa;
            handler = gsa.getHandler();
            fl = (FrameLayout) gsa.findViewById(R.id.guider_single_body);
        }

        // The adapter is rebuilt from commentSet on each view creation, and refersh reads its
        // count and views.
        adapter = new GuiderSingleMessageAdapter((BaseActivity) getActivity(), commentSet,
                mImageGetter,
                e);
        refersh();

        return commentsViews;
    }

    public GuiderSingleMessageFragment(TreeSet<CommentModel> commentSet, Html.ImageGetter mImageGetter, EditTextDo e,
                                       String gup_id, Handler handler, FrameLayout fl) {
        this.commentSet = commentSet;
        this.mImageGetter = mImageGetter;
        this.e = e;
        this.gup_id = gup_id;
        this.handler = handler;
        this.fl = fl;
    }

    /**
     * Lets a caller switch the scroll checks off or on. While stopCheck is true, checkbounds
     * returns true and checkVisibility leaves the avatars alone.
     */
    public void setStopCheck(boolean stop) {
        stopCheck = stop;
    }

    /**
     * Rebuilds every row from the adapter and works out afresh which avatars to load, with scroll
     * checks paused until the last row has been checked.
     */
    public void refersh() {
        Log.i("refersh", "bottom -1");
        // Lazy sizing, for example a 1600 px screen gives a 400 px margin.
        if (ActivityHeight == -1 || defaultLong == -1) {
            ActivityHeight = WindowUtil.getPhoneHeight(this.getActivity());
            defaultLong = ActivityHeight / 4;
        }
        commentsViews.removeAllViews();
        // Pauses checkVisibility while the rows are still unmeasured. The indices are set to -1 so
        // the posted checks can seed them.
        stopCheck = true;
        bottomIndex = -1;
        topIndex = -1;
        // Read once here and shared by every posted check.
        final int baseHeight = fl.getTop();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, commentsViews);
            // The check runs later, after the loop has added the view. The MyRunnable subclass
            // carries the row's index and view into it.
            view.post(new MyRunnable(i, baseHeight, view) {
                public void run() {
                    Log.i(index + "    footBelowWindowHead:"
                                    + footBelowWindowHead(lastScrollY,
                                    baseHeight, (LinearLayout) view),
                            "headUpWindowFoot:"
                                    + headUpWindowFoot(lastScrollY, baseHeight,
                                    (LinearLayout) view));
                    if (footBelowWindowHead(lastScrollY, baseHeight,
                            (LinearLayout) view)
                            && headUpWindowFoot(lastScrollY, baseHeight,
                            (LinearLayout) view)) {
                        // Widens the loaded range to include this row: bottomIndex keeps the
                        // largest index seen, and topIndex keeps the smallest.
                        if (bottomIndex == -1)
                            bottomIndex = index;
                        else if (index > bottomIndex)
                            bottomIndex = index;
                        if (topIndex == -1)
                            topIndex = index;
                        else if (index < topIndex)
                            topIndex = index;

                        GuiderSingleMessageAdapter.ViewHolder h = (GuiderSingleMessageAdapter.ViewHolder) view.getTag();
                        String url = h.url;
                        ImageView iv = h.guider_single_message_item_cir_iv;
                        ImageLoadUtil.loadCirImage(url, iv, R.drawable.head_default, 0);

                    }
                    // The last row's check clears stopCheck, so scroll checks start again once
                    // every row has been tested.
                    if (index + 1 == adapter.getCount()) {
                        handler.sendEmptyMessage(7);
                        stopCheck = false;
                    }
                }
            });
            commentsViews.addView(view);
        }

    }

    /**
     * Appends a blank full-width view of the given height. It is not a LinearLayout, so loadBottom
     * stops there, and the next refersh removes it.
     */
    public void AddView(int Height) {
        View view = new View(getActivity());
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Height);
        view.setLayoutParams(p);
        commentsViews.addView(view);
    }

    /**
     * 发送添加评论的请求,成功后将返回的评论添加到评论集合中并刷新列表
     *
     * @param message
     * @param replyuid
     */
    public void addComment(String message, String replyuid) {
        RequestParams rp = BaseRequestParams.getRequestParams();
        rp.put("uid", SharedPreferenesManager.getCurrentLogin().getU_id());
        rp.put("gc_message", message);
        rp.put("gid", gup_id);
        // replyuid is sent only when it is not empty.
        if (StringUtil.isNotEmpty(replyuid)) {
            rp.put("replyuid", replyuid);
        }
        HttpCacheUtil.getDatafromUrl("http://api.guide-app.example/api/guide_comment/addcomment", rp,
                new FirstCacheHandler() {
                    @Override
                    public void onSuccess(int arg0,
                                          Header[] headers,
                                          JSONObject arg1) {
                        try {
                            // getActivity is null when the fragment is detached. The scroll reset
                            // is then skipped, but the comment is still added.
                            if (getActivity() != null) {
                                GuiderSingleActivity gsa = (GuiderSingleActivity) getActivity();
                                bottomIndex = 0;
                                topIndex = 0;
                                gsa.scrollBase();
                            }
                            // A response without a "data" object throws JSONException, which is
                            // only printed, so no comment is added and no refresh runs.
                            JSONObject comment = arg1.getJSONObject("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<CommentModel>() {
                            }.getType();
                            CommentModel cm = gson.fromJson(comment.toString(), type);
                            // A TreeSet holds no element that compares equal to one already in it,
                            // so such a comment adds no row.
                            commentSet.add(cm);
                            refersh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Updates the avatars for scroll position y, given in the same coordinates as row position
     * plus the body top. Scrolling down drops avatars from rows that have passed above the widened
     * window and loads avatars for rows coming in below. Scrolling up does the reverse.
     */
    public synchronized void checkVisibility(int y) {
        // The sizes and the default avatar are loaded on first use, since the fragment may not be
        // attached earlier.
        if (ActivityHeight == -1 || defaultLong == -1 || defaultDraw == null) {
            ActivityHeight = WindowUtil.getPhoneHeight(this.getActivity());
            defaultLong = ActivityHeight / 4;
            defaultDraw = getResources().getDrawable(R.drawable.head_default);
        }
        int baseHeight = fl.getTop();
        // 向下滑动：回收移出上方的头像，加载进入下方的头像
        if (y > lastScrollY) {
            // When bottomIndex is 0, as after addComment, no range is known, so the dropping step
            // is skipped.
            if (bottomIndex != 0 && bottomIndex <= commentsViews.getChildCount()) {
                if (checkbounds()) {
                    lastScrollY = y;
                    return;
                }
                Log.i("commentset:" + commentSet.size(), "commentViews:" + commentsViews.getChildCount());
                Log.i(topIndex + "", bottomIndex + "");
                // Walks down from topIndex and resets rows wholly above the widened window, moving
                // topIndex past them. It stops at the first row still inside.
                for (int i = topIndex; i < bottomIndex; i++) {
                    LinearLayout ll = (LinearLayout) commentsViews.getChildAt(i);
                    Log.i("child", i + "");
                    if (footUpWindowHead(y, baseHeight, ll)) {
                        GuiderSingleMessageAdapter.ViewHolder h = (GuiderSingleMessageAdapter.ViewHolder) ll.getTag();
                        h.guider_single_message_item_cir_iv.setImageDrawable(defaultDraw);
                        topIndex++;
                    } else
                        break;
                }
            }

            if (bottomIndex <= commentsViews.getChildCount()) {
                if (checkbounds()) {
                    lastScrollY = y;
                    return;
                }
                // loadBottom starts at bottomIndex and loads avatars for rows that now reach into
                // the window.
                loadBottom(y, baseHeight);
            }
        }
        if (y < lastScrollY) {
            if (checkbounds()) {
                lastScrollY = y;
            } else if ((y < lastScrollY) && (bottomIndex <= commentsViews.getChildCount())) {
                // Walks up from the bottom of the range and resets rows whose top is below the
                // widened window, moving bottomIndex up. It stops at the first row still inside.
                for (int i = bottomIndex - 1; i >= topIndex; i--) {
                    LinearLayout ll = (LinearLayout) commentsViews.getChildAt(i);
                    if (!headBelowWinodwFoot(y, baseHeight, ll))
                        break;
                    GuiderSingleMessageAdapter.ViewHolder h = (GuiderSingleMessageAdapter.ViewHolder) ll.getTag();
                    h.guider_single_message_item_cir_iv.setImageDrawable(defaultDraw);
                    bottomIndex--;
                }
            }
            if (checkbounds()) {
                lastScrollY = y;
            } else if (y < lastScrollY) {
                // Called for its clamping only: topIndex is kept at 0 or more, and bottomIndex at
                // most the comment count.
                checkbounds();
                // Walks up from topIndex. It moves past rows still below the window, loads avatars
                // for rows that reach into it, and stops at the first row wholly above it.
                // topIndex can end at -1, and the next checkbounds clamps it.
                for (int i = topIndex; i >= 0; i--) {
                    LinearLayout ll = (LinearLayout) commentsViews.getChildAt(i);
                    if (headBelowWinodwFoot(y, baseHeight, ll)) {
                        topIndex--;
                    } else if (footBelowWindowHead(y, baseHeight, ll)) {
                        GuiderSingleMessageAdapter.ViewHolder h = (GuiderSingleMessageAdapter.ViewHolder) ll.getTag();
                        String url = h.url;
                        ImageLoadUtil.loadCirImage(url, h.guider_single_message_item_cir_iv
                                , R.drawable.head_default, 0);
                        topIndex--;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans forward from bottomIndex. Rows already above the window are skipped, and rows whose
     * top is above the window foot get their avatar loaded. The scan stops at the first row below
     * the window or at the first child that is not a LinearLayout.
     */
    private void loadBottom(int y, int baseHeight) {
        for (int i = bottomIndex; i < commentsViews.getChildCount()
                && commentsViews.getChildAt(i) instanceof LinearLayout; i++) {
            LinearLayout ll = (LinearLayout) commentsViews.getChildAt(i);
            if (footUpWindowHead(y, baseHeight, ll))
                bottomIndex++;
            else if (headUpWindowFoot(y, baseHeight, ll)) {
                GuiderSingleMessageAdapter.ViewHolder h = (GuiderSingleMessageAdapter.ViewHolder) ll.getTag();
                String url = h.url;
                ImageLoadUtil.loadCirImage(url, h.guider_single_message_item_cir_iv,
                        R.drawable.head_default, 0);
                bottomIndex++;
            } else
                break;
        }
    }


    /**
     * True when the row ends above the widened window. For example, with y 2000, margin 400 and
     * body top 200, a row bottom of 1300 gives 1500 < 1600.
     */
    private boolean footUpWindowHead(int y, int baseHeight, LinearLayout ll) {
        return ll.getBottom() + baseHeight < y - defaultLong;
    }

    /**
     * True when the row starts above the window foot plus margin. With a 1600 screen, y 2000 and
     * margin 400, the limit is 4000.
     */
    private boolean headUpWindowFoot(int y, int baseHeight, LinearLayout ll) {
        return ll.getTop() + baseHeight < ActivityHeight + y + defaultLong;
    }

    private boolean headBelowWinodwFoot(int y, int baseHeight, LinearLayout ll) {
        return ll.getTop() + baseHeight > ActivityHeight + y + defaultLong;
    }

    private boolean footBelowWindowHead(int y, int baseHeight, LinearLayout ll) {
        return ll.getBottom() + baseHeight > y - defaultLong;
    }


    /**
     * Set by refersh and cleared when its last row check runs.
     */
    boolean stopCheck = false;

    /*stopCheck 时返回 true；否则把 topIndex、bottomIndex 限制在评论集合的范围内*/
    private boolean checkbounds() {
        boolean z = false;
        if (this.stopCheck) {
            z = true;
        } else {
            if (this.topIndex < 0) {
                this.topIndex = 0;
            }
            if (this.bottomIndex > this.commentSet.size()) {
                this.bottomIndex = this.commentSet.size();
            }
        }
        return z;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("singMessage", "destory");
    }

    /**
     * Carries a row's index, the body top and the row view into the anonymous check in refersh,
     * which overrides the empty run.
     */
    class MyRunnable implements Runnable {
        public MyRunnable(int i, int baseHeight, View view) {
            index = i;
            this.baseHeight = baseHeight;
            this.view = view;
        }

        public void run() {
        }

        int index;
        int baseHeight;
        View view;
    }

    /**
     * The body layout. Its top is added to each row's position so rows share the coordinates of
     * the scroll value y.
     */
    public FrameLayout fl;
}

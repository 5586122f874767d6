/*
 * Base activity that every screen extends for shared helpers. onCreate builds a per-activity data
 * cache, an image fetcher over the shared image cache, the expression resource manager and an
 * emoji image getter for HTML text. Subclasses can use these once super.onCreate returns.
 * Subclasses set their own layout and then call findCommonView to bind the title bar. The class
 * tracks whether it is in front, calls doInViewComplete on the first window focus, and owns a
 * lazily made progress popup that is dismissed in onDestroy.
 */
package com.yj.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavo.R;
import com.yj.chat.ResourceManager;
import com.yj.common.AppSingleton;
import com.yj.common.CommonAndroid;
import com.yj.image.browse.util.ImageFetcher;
import com.yj.image.browse.util.Utils;

import org.afinal.simplecache.ACache;

/**
 * 所有界面的基类：公共标题栏、进度弹窗、跳转、缓存、图片加载、表情解析。
 * 不设置布局（子类在 super.onCreate 之后还会 requestWindowFeature）。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 公共标题栏（common_head），由 findCommonView 绑定 */
	protected TextView title, btn_pre, btn_next;
	/**
	 * Bound by findCommonView together with the title bar views.
	 */
	protected View title_framelayout;

	/** 数据缓存 */
	protected ACache mCache;
	/** 网络图片加载 */
	protected ImageFetcher mImageFetcher;
	/** 表情图片解析（Html.fromHtml 中的 img 标签） */
	protected Html.ImageGetter mImageGetter;
	protected ResourceManager mResManager;
	/** 界面是否在前台（onResume 与 onPause 之间） */
	protected boolean onTop = false;

	/** 进度弹窗 */
	private PopupWindow progressPop;
	/**
	 * Makes sure doInViewComplete fires once per instance.
	 */
	private boolean viewCompleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(this);
		// Each activity gets its own fetcher, but every fetcher shares the one image cache.
		mImageFetcher = Utils.getImageFetcher(this);
		mResManager = ResourceManager.getInstance(getResources());
		mImageGetter = new EmojiImageGetter(getResources());
	}

	@Override
	protected void onResume() {
		super.onResume();
		onTop = true;
		// Marks the app as in the foreground in the shared AppSingleton flag.
		AppSingleton.isForeceground = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so code that runs during the pause already sees the screen
		// as not in front.
		onTop = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the popup before the window is torn down, so it is not left attached to a
		// dying window.
		disMissPrograssBarBarrier();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first gain of focus counts. Later focus changes do nothing.
		if (hasFocus && !viewCompleted) {
			viewCompleted = true;
			doInViewComplete();
		}
	}

	/**
	 * 界面第一次显示完成（窗口第一次获得焦点）时调用，子类在此做首次加载
	 */
	public void doInViewComplete() {
	}

	@Override
	public void onClick(View v) {
	}

	/** support-v4 r7 creates a layout's &lt;fragment&gt; only through the three-argument onCreateView. */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Other tags keep the default four-argument path.
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * 绑定公共标题栏
	 */
	protected void findCommonView() {
		title_framelayout = findViewById(R.id.title_framelayout);
		title = (TextView) findViewById(R.id.title);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
	}

	public void intentTo(Intent intent) {
		// Goes through startActivity, so subclass overrides of it also apply to intentTo.
		startActivity(intent);
	}

	protected void intentToResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 跳转后关闭当前界面
	 */
	protected void closeTo(Intent intent) {
		startActivity(intent);
		// finish runs after the start, so the new screen is already launched when this one closes.
		finish();
	}

	public void closeActivity() {
		finish();
	}

	/**
	 * 在 root 上显示加载中弹窗
	 */
	public void showPrograssBarPop(final View root) {
		// Does nothing without a root view or while finishing.
		if (root == null || isFinishing()) {
			return;
		}
		// The popup is made once and reused. It is created non-focusable.
		if (progressPop == null) {
			View content = LayoutInflater.from(this).inflate(
					R.layout.common_prograssbar, null);
			progressPop = new PopupWindow(content, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			progressPop.setOutsideTouchable(false);
		}
		// A popup already on screen is not shown a second time.
		if (progressPop.isShowing()) {
			return;
		}
		// Showing needs the root's window token, so without one the show is deferred by posting.
		if (root.getWindowToken() != null) {
			progressPop.showAtLocation(root, Gravity.CENTER, 0, 0);
		} else {
			// 窗口尚未附着，等附着后再显示
			root.post(new Runnable() {
				@Override
				public void run() {
					// Rechecked because the popup, the activity or the window may change before
					// the posted task runs.
					if (progressPop != null && !progressPop.isShowing()
							&& !isFinishing() && root.getWindowToken() != null) {
						progressPop.showAtLocation(root, Gravity.CENTER, 0, 0);
					}
				}
			});
		}
	}

	/**
	 * 关闭加载中弹窗（未显示时无操作）
	 */
	public void disMissPrograssBarBarrier() {
		// Does nothing unless the popup is showing, and errors thrown by dismiss are only logged.
		if (progressPop != null && progressPop.isShowing()) {
			try {
				progressPop.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 网络是否可用
	 */
	protected Boolean IsNetAvailable() {
		return CommonAndroid.isNetworkAvailable(this);
	}

	/**
	 * 表情解析：img 的 src 为表情名或标签，由 ResourceManager 取图；不认识的给一个透明占位图
	 */
	private static class EmojiImageGetter implements Html.ImageGetter {
		private final Resources res;

		EmojiImageGetter(Resources res) {
			this.res = res;
		}

		@Override
		public Drawable getDrawable(String source) {
			// Twenty dp in pixels. Example: density 3 gives 60 px.
			int size = (int) (20 * res.getDisplayMetrics().density);
			Drawable d = null;
			// An empty or null source is never looked up.
			if (source != null && source.length() > 0) {
				d = ResourceManager.getInstance(res).getExpressionDrawable(source, size);
			}
			if (d == null) {
				// The transparent fallback gets explicit bounds, so the text still reserves an
				// emoji-sized space.
				d = new ColorDrawable(Color.TRANSPARENT);
				d.setBounds(0, 0, size, size);
			}
			return d;
		}
	}
}

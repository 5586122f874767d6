/*
 * Hosts five tab screens inside one window. setupTabs builds a launch intent and a bottom-bar
 * indicator for each tab. showTab starts that tab's activity under its tag and moves the
 * activity's decor view into the content frame. selectTab picks the tab from the incoming intent.
 * Other code posts new-message and new-notice events from any thread through the static mhandler;
 * MainHandler runs them on the main looper and redraws the message badge from newImCount plus
 * AppSingleton.unreadNoticeCount. A guide-search push arriving through onNewIntent destroys and
 * relaunches the guide tab so it reads the push's extras.
 */
package com.yj.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.guider.GuiderMainActivity;
import com.ixvavo.ui.mine.MineMainActivity;
import com.ixvavo.ui.msg.MsgMainActivity;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.ixvavo.ui.travel.TravelEntryActivity;
import com.yj.chat.GlobalData;
import com.yj.common.AppSingleton;

/**
 * 主界面：导游、旅行、约伴、消息、我的 五个 tab（每个 tab 是一个 Activity，由 LocalActivityManager 启动，
 * 其窗口放进内容区）。
 * extra "to"（int）选 tab；消息 tab 上显示新消息/新通知的角标。
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup implements View.OnClickListener {
	public static final int TAB_GUIDE = 0;
	public static final int TAB_TRAVEL = 1;
	public static final int TAB_PARTNER = 2;
	public static final int TAB_MSG = 3;
	public static final int TAB_MINE = 4;

	/**
	 * Indexed by the TAB_ constants; each tag also names that tab's activity inside the
	 * LocalActivityManager.
	 */
	private static final String[] TAB_TAGS = { "guide", "travel", "partner", "msg", "mine" };
	private static final String[] TAB_LABELS = { "导游", "旅行", "约伴", "消息", "我的" };

	private static final int WHAT_NEW_IM = 1;
	private static final int WHAT_NEW_JPUSH = 2;

	/** 运行中的主界面的 handler；没有主界面时为 null */
	public static Handler mhandler;
	/** 上次进入消息 tab 之后收到的新私信条数 */
	private static int newImCount = 0;

	private FrameLayout tabContent;
	private LinearLayout tabBar;
	private Intent[] contents;
	/**
	 * -1 means no tab has been shown yet, which also keeps the first showTab call from returning
	 * early.
	 */
	private int currentTab = -1;
	private TextView[] tabLabels = new TextView[TAB_TAGS.length];
	private TextView msgBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		GlobalData.SCREEN_WIDTH = dm.widthPixels;
		GlobalData.SCREEN_HEIGHT = dm.heightPixels;

		// Each new instance replaces the static handler, so events go to the most recently created
		// main screen.
		mhandler = new MainHandler(this);
		tabContent = (FrameLayout) findViewById(R.id.main_tab_content);
		tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
		setupTabs(getIntent());
		selectTab(getIntent());
		refreshMsgBadge();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one the activity
		// was created with.
		setIntent(intent);
		if (isGuideSearchPush(intent)) {
			// 导游搜索推送：重建 tab，让导游页带着新的搜索条件重新打开
			tabBar.removeAllViews();
			// 已有的导游页销毁后重建，才能读到新的 extra
			getLocalActivityManager().destroyActivity(TAB_TAGS[TAB_GUIDE], true);
			setupTabs(intent);
			// Resetting currentTab defeats showTab's same-tab early return, so the rebuilt guide
			// activity is attached in place of the destroyed one.
			if (currentTab == TAB_GUIDE) {
				currentTab = -1;
				showTab(TAB_GUIDE);
			}
		}
		selectTab(intent);
		refreshMsgBadge();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMsgBadge();
	}

	@Override
	protected void onDestroy() {
		// The static handler is cleared only if it still belongs to this instance, because a newer
		// MainActivity may already have installed its own.
		if (mhandler instanceof MainHandler
				&& ((MainHandler) mhandler).owner == this) {
			mhandler = null;
		}
		super.onDestroy();
	}

	private void setupTabs(Intent source) {
		Intent guide = new Intent(this, GuiderMainActivity.class);
		if (isGuideSearchPush(source)) {
			guide.putExtra("is_jpush", "true");
			guide.putExtra(GuiderMainActivity.EXTRA_LOCAL,
					source.getIntExtra(GuiderMainActivity.EXTRA_LOCAL, -256));
			guide.putExtra(GuiderMainActivity.EXTRA_SERVERTYPE,
					source.getIntExtra(GuiderMainActivity.EXTRA_SERVERTYPE, -256));
			guide.putExtra(GuiderMainActivity.EXTRA_ORDER,
					source.getIntExtra(GuiderMainActivity.EXTRA_ORDER, 1));
		}
		contents = new Intent[] { guide,
				new Intent(this, TravelEntryActivity.class),
				new Intent(this, PartnerMainBody.class),
				new Intent(this, MsgMainActivity.class),
				new Intent(this, MineMainActivity.class) };
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_TAGS.length; i++) {
			View indicator = inflater.inflate(R.layout.tab_indicator, tabBar, false);
			tabLabels[i] = (TextView) indicator.findViewById(R.id.main_tab_label);
			tabLabels[i].setText(TAB_LABELS[i]);
			if (i == TAB_MSG) {
				msgBadge = (TextView) indicator.findViewById(R.id.main_tab_badge);
			}
			// The tag holds the tab index that onClick passes to showTab.
			indicator.setTag(i);
			indicator.setOnClickListener(this);
			tabBar.addView(indicator);
		}
		// Recolors the fresh labels. Before any tab is shown, currentTab is -1, so every label
		// starts in the unselected color.
		updateTabLabels(currentTab);
	}

	@Override
	public void onClick(View v) {
		showTab((Integer) v.getTag());
	}

	/** 显示第 index 个 tab 的 Activity（第一次显示时创建） */
	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		Window w = getLocalActivityManager().startActivity(TAB_TAGS[index], contents[index]);
		View v = w.getDecorView();
		// The decor view may still sit in a parent from an earlier attach, and adding a view that
		// already has a parent throws.
		if (v.getParent() != null) {
			((android.view.ViewGroup) v.getParent()).removeView(v);
		}
		tabContent.removeAllViews();
		tabContent.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		currentTab = index;
		updateTabLabels(index);
		// Opening the message tab counts as reading the new private messages, so their count
		// resets; the notice count is left to AppSingleton.
		if (index == TAB_MSG) {
			newImCount = 0;
			refreshMsgBadge();
		}
	}

	/** 当前 tab 的序号 */
	public int getCurrentTab() {
		return currentTab;
	}

	private static boolean isGuideSearchPush(Intent intent) {
		return intent != null && "true".equals(intent.getStringExtra("is_jpush"));
	}

	/**
	 * "to"（int）指定 tab；约伴登记完成后回来时带 "from"="1"，进约伴 tab
	 */
	private void selectTab(Intent intent) {
		int to = -1;
		if (intent != null) {
			to = intent.getIntExtra("to", -1);
			// Precedence is an explicit "to", then from="1" for the partner tab, then a guide
			// push. Anything else, including an out-of-range value such as to=7, keeps the current
			// tab, or the guide tab on first show.
			if (to < 0 && "1".equals(intent.getStringExtra("from"))) {
				to = TAB_PARTNER;
			}
			if (to < 0 && isGuideSearchPush(intent)) {
				to = TAB_GUIDE;
			}
		}
		if (to < 0 || to >= TAB_TAGS.length) {
			to = currentTab < 0 ? TAB_GUIDE : currentTab;
		}
		showTab(to);
	}

	private void updateTabLabels(int current) {
		for (int i = 0; i < tabLabels.length; i++) {
			if (tabLabels[i] != null) {
				tabLabels[i].setTextColor(i == current ? getResources().getColor(
						R.color.tab_select_color) : getResources().getColor(
						R.color.common_555555));
			}
		}
	}

	/** 消息 tab 的角标：新私信数 + 未读通知数 */
	private void refreshMsgBadge() {
		if (msgBadge == null) {
			return;
		}
		// A negative notice count is treated as zero. For example, 95 new messages plus 7 notices
		// give 102, shown as "99+"; a total of 0 hides the badge.
		int count = newImCount + Math.max(AppSingleton.unreadNoticeCount, 0);
		if (count > 0) {
			msgBadge.setText(count > 99 ? "99+" : String.valueOf(count));
			msgBadge.setVisibility(View.VISIBLE);
		} else {
			msgBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * 收到新私信（任意线程）；没有主界面时什么也不做
	 */
	public static void notifyNewIm() {
		// Reading the static field once means an onDestroy that nulls it in between cannot cause a
		// null dereference between the check and the send.
		Handler h = mhandler;
		if (h != null) {
			h.sendEmptyMessage(WHAT_NEW_IM);
		}
	}

	/**
	 * 收到新的推送通知（任意线程）；没有主界面时什么也不做
	 */
	public static void notifyNewJpush() {
		Handler h = mhandler;
		if (h != null) {
			h.sendEmptyMessage(WHAT_NEW_JPUSH);
		}
	}

	private static class MainHandler extends Handler {
		final MainActivity owner;

		MainHandler(MainActivity owner) {
			// Binding to the main looper makes handleMessage touch views on the UI thread,
			// whatever thread sent the message.
			super(Looper.getMainLooper());
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_NEW_IM:
				// While another tab is shown, a new message only raises the badge count. While the
				// message tab is shown and in front, its list is refreshed instead and the count
				// stays as it is.
				if (owner.currentTab != TAB_MSG) {
					newImCount++;
				} else if (MsgMainActivity.mIsFront) {
					// 正在看消息 tab：直接刷新会话列表
					MsgMainActivity.refreshNotices();
				}
				owner.refreshMsgBadge();
				break;
			case WHAT_NEW_JPUSH:
				owner.refreshMsgBadge();
				break;
			default:
				break;
			}
		}
	}
}

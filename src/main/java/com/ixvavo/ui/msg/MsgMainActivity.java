/*
 * Runs the messages tab: an unread badge over the partner and comment notice entries, and a list
 * of private conversations read from the local threads database. refresh redraws the badge and
 * reloads the conversations; it runs on every resume and, through refreshNotices, when something
 * new arrives. A background AsyncTask loads the conversations and each peer's avatar key. The
 * results replace threads and avatars together on the main thread, where the adapter and openChat
 * read them. A loading flag and a pending flag collapse overlapping reload requests into one
 * follow-up load.
 */
package com.ixvavo.ui.msg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.mine.SettingMyContactsActivity;
import com.yj.chat.AsyncTaskUtils;
import com.yj.chat.Conversation;
import com.yj.chat.JIDUtils;
import com.yj.chat.UtilFuncs;
import com.yj.chat.Utils;
import com.yj.chat.db.AvatarDbAdapter;
import com.yj.chat.db.ThreadsDbAdapter;
import com.yj.chat.ui.ChatActivity;
import com.yj.common.AppSingleton;
import com.yj.common.QiniuUtil;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.ImageLoadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息 tab：约伴通知、评论通知两个入口（显示未读通知数），下面是私信会话列表
 */
public class MsgMainActivity extends BaseActivity {
	/** 本界面是否在前台（推送到达时据此直接刷新） */
	public static boolean mIsFront = false;

	/**
	 * Weak so the static field does not keep a destroyed activity alive; set in onCreate, so it
	 * tracks the most recently created instance.
	 */
	private static WeakReference<MsgMainActivity> sCurrent;
	/**
	 * Bound to the main looper so posted refreshes run on the UI thread whichever thread calls
	 * refreshNotices.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private TextView msg_notice_count;
	private ListView threads_lv;
	private TextView msg_empty;
	private ThreadsAdapter mAdapter;
	private final List<Conversation> threads = new ArrayList<Conversation>();
	/** 对方 uid -> 头像 key（随会话一起在后台读出） */
	private final Map<String, String> avatars = new HashMap<String, String>();
	/**
	 * Both are used only on the main thread: loading marks a running task, and reloadPending
	 * records that another refresh arrived meanwhile.
	 */
	private boolean loading = false;
	private boolean reloadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_main);
		sCurrent = new WeakReference<MsgMainActivity>(this);
		findViews();
	}

	private void findViews() {
		findCommonView();
		title.setText("消息");
		btn_pre.setVisibility(View.GONE);
		btn_next.setText("联系人");
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setOnClickListener(this);

		msg_notice_count = (TextView) findViewById(R.id.msg_notice_count);
		findViewById(R.id.msg_partner_notice).setOnClickListener(this);
		findViewById(R.id.msg_comment_notice).setOnClickListener(this);

		threads_lv = (ListView) findViewById(R.id.threads_lv);
		msg_empty = (TextView) findViewById(R.id.msg_empty);
		threads_lv.setEmptyView(msg_empty);
		mAdapter = new ThreadsAdapter();
		threads_lv.setAdapter(mAdapter);
		threads_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index threads directly, which holds because threads changes only on
				// the main thread, followed by notifyDataSetChanged.
				openChat(threads.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsFront = true;
		refresh();
	}

	@Override
	protected void onPause() {
		mIsFront = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still refers to this instance, so a newer instance created before
		// this one is destroyed stays reachable.
		if (sCurrent != null && sCurrent.get() == this) {
			sCurrent = null;
		}
		super.onDestroy();
	}

	/**
	 * 有新通知（或新私信）时刷新界面；可在任意线程调用，界面不存在时什么也不做
	 */
	public static void refreshNotices() {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				MsgMainActivity a = sCurrent == null ? null : sCurrent.get();
				// Does nothing if no instance exists, the reference was collected, or the activity
				// is finishing.
				if (a != null && !a.isFinishing()) {
					a.refresh();
				}
			}
		});
	}

	private void refresh() {
		showNoticeCount();
		loadThreads();
	}

	private void showNoticeCount() {
		// Counts above 99 show "99+", e.g. 150 shows 99+; zero or less hides the badge.
		int count = AppSingleton.unreadNoticeCount;
		if (count > 0) {
			msg_notice_count.setText(count > 99 ? "99+" : String.valueOf(count));
			msg_notice_count.setVisibility(View.VISIBLE);
		} else {
			msg_notice_count.setVisibility(View.GONE);
		}
	}

	/**
	 * 从会话表读出当前用户的会话（后台线程）
	 */
	private void loadThreads() {
		final String myUid = SharedPreferenesManager.getCurrentLogin().getU_id();
		// With no logged-in user the list is emptied at once and no task starts.
		if (TextUtils.isEmpty(myUid)) {
			threads.clear();
			mAdapter.notifyDataSetChanged();
			return;
		}
		// A request while a load runs is not started in parallel; the flag makes exactly one more
		// load run after the current one, however many requests arrived.
		if (loading) {
			reloadPending = true;
			return;
		}
		loading = true;
		AsyncTask<Void, Void, List<Conversation>> task = new AsyncTask<Void, Void, List<Conversation>>() {
			// Filled on the background thread and copied into avatars only in onPostExecute, so
			// the adapter never reads a half-built map.
			private final Map<String, String> loadedAvatars = new HashMap<String, String>();

			@Override
			protected List<Conversation> doInBackground(Void... params) {
				List<Conversation> list = ThreadsDbAdapter.getInstance()
						.getAllThreads(JIDUtils.formatUid(myUid));
				for (Conversation c : list) {
					String uid = JIDUtils.getUid(c.getChatToAccount());
					// One lookup per conversation; repeated peers just overwrite the same key.
					loadedAvatars.put(uid, AvatarDbAdapter.getInstance().getAvatar(uid));
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Conversation> result) {
				// Cleared first so the pending reload below can start a new task.
				loading = false;
				threads.clear();
				avatars.clear();
				// A null result leaves both collections empty, so the empty view appears.
				if (result != null) {
					threads.addAll(result);
					avatars.putAll(loadedAvatars);
				}
				mAdapter.notifyDataSetChanged();
				if (reloadPending) {
					reloadPending = false;
					loadThreads();
				}
			}
		};
		AsyncTaskUtils.exe(task, new Void[0]);
	}

	private void openChat(Conversation c) {
		String uid = JIDUtils.getUid(c.getChatToAccount());
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra(ChatActivity.EXTRA_KEY_UID, uid);
		intent.putExtra(ChatActivity.EXTRA_KEY_UNAME, c.getChatToUserName());
		// The avatar extra is sent only when a key was found for this peer.
		String avatar = avatars.get(uid);
		if (!TextUtils.isEmpty(avatar)) {
			intent.putExtra(ChatActivity.EXTRA_KEY_AVATAR, avatar);
		}
		intentTo(intent);
	}

	private void openNotices(String type) {
		Intent intent = new Intent(this, MsgNoticeListActivity.class);
		intent.putExtra(MsgNoticeListActivity.EXTRA_KEY_TYPE, type);
		intentTo(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_partner_notice:
			openNotices(MsgNoticeListActivity.EXTRA_VALUE_PARTNER);
			break;
		case R.id.msg_comment_notice:
			openNotices(MsgNoticeListActivity.EXTRA_VALUE_COMMENT);
			break;
		case R.id.btn_next:
			Intent contacts = new Intent(this, SettingMyContactsActivity.class);
			contacts.putExtra(SettingMyContactsActivity.EXTRA_KEY_TYPE,
					SettingMyContactsActivity.EXTRA_VALUE_TYPE_MSG);
			intentTo(contacts);
			break;
		default:
			break;
		}
	}

	private class ThreadsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return threads.size();
		}

		@Override
		public Object getItem(int position) {
			return threads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			if (convertView == null) {
				convertView = LayoutInflater.from(MsgMainActivity.this).inflate(
						R.layout.msg_conversation_item, parent, false);
				h = new Holder();
				h.avatar = (ImageView) convertView.findViewById(R.id.conversation_avatar);
				h.badge = (TextView) convertView.findViewById(R.id.conversation_badge);
				h.name = (TextView) convertView.findViewById(R.id.conversation_chat_to_name);
				h.text = (TextView) convertView.findViewById(R.id.conversation_text);
				h.time = (TextView) convertView.findViewById(R.id.conversation_time);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			Conversation c = threads.get(position);
			String uid = JIDUtils.getUid(c.getChatToAccount());
			h.name.setText(c.getChatToUserName());
			h.text.setText(Html.fromHtml(UtilFuncs.convertToHtml(c.getLastMsgText()),
					mImageGetter, null));
			// A time of zero or less shows blank instead of a relative time.
			h.time.setText(c.getLastMsgTime() > 0 ? Utils.computeFromNowStr(c
					.getLastMsgTime()) : "");
			int unread = c.getUnreadCount();
			if (unread > 0) {
				h.badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
				h.badge.setVisibility(View.VISIBLE);
			} else {
				h.badge.setVisibility(View.GONE);
			}
			int wh = getResources().getDimensionPixelSize(R.dimen.msg_chat_avatar);
			String qn = avatars.get(uid);
			String url;
			// Without a stored key the URL is built from the peer uid and pixel size; with one,
			// QiniuUtil.getImageUrl builds a square URL of that size.
			if (TextUtils.isEmpty(qn)) {
				url = "http://api.tripnotes.example/user/avatar/" + uid + "/" + wh;
			} else {
				url = QiniuUtil.getImageUrl(qn, wh, wh);
			}
			ImageLoadUtil.loadImage(url, h.avatar, R.drawable.avatar_default);
			return convertView;
		}

		class Holder {
			ImageView avatar;
			TextView badge;
			TextView name;
			TextView text;
			TextView time;
		}
	}
}

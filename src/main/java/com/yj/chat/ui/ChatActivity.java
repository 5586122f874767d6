/*
 * Runs a one-to-one chat screen for the peer whose uid arrives in the launching intent. Stored
 * messages are loaded from the message database into a MsgCacheManager list, which ChatAdapter
 * renders. A registered IChatMessageListener hands new messages and delivery receipts to a
 * main-thread Handler. Text goes straight to CoreServiceManager, while voice, image and file
 * messages are saved as attachments, shown at once through that same listener, uploaded on a
 * background executor, and then sent with the returned key. Setup order matters: initData creates
 * the cache, adapter and workers, initClickListener must precede initView, and the static
 * CHAT_TO_ACCOUNT and ChatToUid publish which conversation is open and focused.
 */
package com.yj.chat.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ixvavo.R;
import com.ixvavo.service.CoreServiceManager;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.travel.TravelGoodsActivity;
import com.ixvavo.ui.travel.TravelShowActivity;
import com.yj.chat.AsyncTaskUtils;
import com.yj.chat.Attachment;
import com.yj.chat.CLog;
import com.yj.chat.ChatApplication;
import com.yj.chat.ChatMessage;
import com.yj.chat.ChatMessageBuilder;
import com.yj.chat.ChatMessageProcessor;
import com.yj.chat.CwChatWorker;
import com.yj.chat.GlobalData;
import com.yj.chat.HttpConstants;
import com.yj.chat.ICallBack;
import com.yj.chat.IChatMessageListener;
import com.yj.chat.JIDUtils;
import com.yj.chat.MsgCacheManager;
import com.yj.chat.NotificationUtils;
import com.yj.chat.PostRequest;
import com.yj.chat.ResourceManager;
import com.yj.chat.TVMClient;
import com.yj.chat.UploadResponse;
import com.yj.chat.UploadResponseHanlder;
import com.yj.chat.UtilFuncs;
import com.yj.chat.Utils;
import com.yj.chat.VoicePlayCallBack;
import com.yj.chat.db.AttachmentDbAdapter;
import com.yj.chat.db.AvatarDbAdapter;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.common.AppSingleton;
import com.yj.common.ExpressionUtil;
import com.yj.common.FLFile;
import com.yj.handler.FirstCacheHandler;
import com.yj.listener.CameraClickListener;
import com.yj.main.BaseActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.util.DateTimeUtil;
import com.yj.util.ExifUtil;
import com.yj.util.FileLog;
import com.yj.util.FileModifiedTimeComparator;
import com.yj.util.HttpCacheUtil;
import com.yj.util.ImageUtil;
import com.yj.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener of its XListView (onRefresh loads more stored messages) and
 * as the callback of the expression fragment (onExpressClick edits the input box).
 */
public class ChatActivity extends BaseActivity implements XListView.IXListViewListener,ExpressCallBack {

	/**
	 * Keys of the launching intent's extras. Only the uid is required: without it initData calls
	 * finish() and onCreate skips all view and listener setup.
	 */
	public static final String EXTRA_KEY_UID = "chat_to_user_id";
	public static final String EXTRA_KEY_UNAME = "chat_to_user_name";
	public static final String EXTRA_KEY_AVATAR = "chat_to_user_avatar";
	public static final String EXTRA_KEY_MSG = "chat_to_user_msg";

	/**
	 * Holds the formatted account of this conversation between onStart/onResume and onPause, and
	 * is empty otherwise. It is static, so with two chat screens the one that resumed last wins.
	 */
	public static String CHAT_TO_ACCOUNT = "";

	private static final String TAG = ChatActivity.class.getName();
	private EditText mInputEt;
	private Button mSendBtn;
	private Button mSelectSmileBtn;
	private XListView mListView;
	private Button mVoiceBtn;
	private ViewGroup mExpressionPanel;
	private View mVoicePanelArea;
	private ImageView mVoiceAmpPb;
	private TextView mVoiceHint;

	private MsgCacheManager mMsgCache;
	private Handler mHandler;
	private IChatMessageListener mChatMsgListener;
	private CwChatWorker mRecorderAndMsgWorker;
	private CwChatWorker mAudioPlayer;
	private Map<String, VoicePlayCallBack> mPlayingAudioMap;
	private ChatAdapter mChatAdapter;

	/**
	 * Ceiling for the polled recording amplitude; in updateAmp the clamp only affects the logged
	 * value, not the chosen image.
	 */
	private static final int MAX_AMP = 32768;
	private ScreenBroadcastReceiver mScreenBroadcastReceiver;
	/**
	 * Follows window focus and is also cleared when the screen turns off; read through
	 * isInFront().
	 */
	private boolean mIsFront = false;
	private View.OnClickListener mClickListener;
	private static final int VIEWPAGECOUNT = 5;

	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;
	private Button mPhotoAddBtn;
	private Button zhenxinhua;
	private RelativeLayout chatBg;
	private FrameLayout expContainer;

	private PopupWindow popup;
	public static final int BG_TYPE_ASSETS = 100;
	public static final int BG_TYPE_LOCAL_PICS = 200;
	public static final String KEY_BG_TYPE = "chat_bg_type";
	public static final String KEY_BG_PATH = "chat_bg_path";

	public static final int PHOTORESOULT = 1103;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private ImageButton chatting_mode_btn;

	private LinearLayout.LayoutParams lParams_minput;

	/**
	 * What-codes handled by mHandler. Only RECEIVE_MSG carries a payload, a ChatMessage in
	 * msg.obj.
	 */
	private static final int RECEIVE_MSG = 100;

	private static final int HANDLE_SHOW_RECORD_POPWINDOW = 102;
	private static final int HANDLE_DISMISS_RECORD_POPWINDOW = 103;

	private Boolean wIsLarger = false;
	/**
	 * Uid of the conversation whose window currently has focus, or "" when none; static, so shared
	 * by every instance.
	 */
	public static String ChatToUid = "";

	/**
	 * Re-posted by updateAmp every 100 ms, so amplitude polling runs until
	 * HANDLE_DISMISS_RECORD_POPWINDOW removes the pending message.
	 */
	private static final int UPDATE_AMP = 101;

	private String mChatToAccount;
	private String mChatToUID;
	private String mChatToUName;
	private String mChatToAvatar;
	private String mChatToMsg;
	/**
	 * State of the last attached image, written only by updateAttachedImage(String, int);
	 * imagePath is also the fallback used when the camera returns no data.
	 */
	private boolean hasImageFile;
	private int rotateDegrees;
	private String imagePath;
	private Bitmap thumbnail;

	private String mCapturedImagePath = "";
	private static final int REQUEST_CODE_TAKE_IMAGE = 1101;
	private static final int REQUEST_CODE_PICK_IMAGE = 1102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLog.e("chatActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_chat);
		initData();
		// initData has already called finish() when the uid is empty; skipping setup here keeps
		// views and the message listener from being wired to an empty conversation.
		// initClickListener must run before initView because initView hands mClickListener to the
		// buttons.
		if (!StringUtil.isEmpty(mChatToUID)) {
			initClickListener();
			initView();
			initHandler();
			registerMsgListener();
			loadMsg(false);
		}
		// A message passed in EXTRA_KEY_MSG is sent as soon as the screen is created, and not again
		// when the screen is rebuilt.
		if (savedInstanceState == null && !StringUtil.isEmpty(mChatToMsg)) {
			sendTextMsg(mChatToMsg);
		}
	}

	public String getChatToUID() {
		return mChatToUID;
	}

	public boolean isInFront() {
		return mIsFront;
	}

	/**
	 * 注册消息通知监听器
	 */
	private void registerMsgListener() {
		// Registers at most one listener per instance, passed to the processor together with
		// mChatToUID so messages for this peer reach it.
		if (mChatMsgListener == null) {
			// 有新消息需要更新ui，通过handler发到主线程更新ui
			// 接收到新消息
			mChatMsgListener = new IChatMessageListener() {
				// Callers may be on any thread; sendSoundMsg, sendBmpMsg and sendFileMsg call it
				// from the background executor. The message is therefore handed to mHandler, and
				// null messages are dropped before that.
				private void processOnNewMessage(ChatMessage chatMsg) {
					if (chatMsg != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = RECEIVE_MSG;
						msg.obj = chatMsg;
						msg.sendToTarget();
					}
				}

				@Override
				public void onReceiveNewMessage(ChatMessage chatMsg) {
					processOnNewMessage(chatMsg);
				}
			};
			ChatMessageProcessor.getInstance().registerMessageListener(
					mChatToUID, mChatMsgListener);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases what initData and registerMsgListener acquired. The null checks matter when the
		// uid was missing, because then initData returned before creating the workers and the
		// receiver.
		super.onDestroy();
		unRegisterMsgListener();
		if (mRecorderAndMsgWorker != null) {
			mRecorderAndMsgWorker.quit();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.quit();
		}
		if (mScreenBroadcastReceiver != null) {
			unregisterReceiver(mScreenBroadcastReceiver);
		}
	}

	/**
	 * 注销消息通知监听器
	 */
	private void unRegisterMsgListener() {
		// Removal is by uid only, so the processor drops whatever listener it holds under this
		// peer's uid.
		if (mChatMsgListener != null)
			ChatMessageProcessor.getInstance().unRegisterMessageListener(
					mChatToUID);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText(mChatToUName);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(mClickListener);
		btn_next.setVisibility(View.GONE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(mClickListener);
		zhenxinhua = (Button) findViewById(R.id.zhenxinhua);
		zhenxinhua.setClickable(true);
		zhenxinhua.setOnClickListener(mClickListener);
		// The zhenxinhua button is hidden when the uid taken from mChatToAccount is exactly "3".
		if ("3".equals(JIDUtils.getUid(mChatToAccount))) {
			zhenxinhua.setVisibility(View.GONE);
		}
		chatBg = (RelativeLayout) findViewById(R.id.chatBg);

		chatting_mode_btn = (ImageButton) this
				.findViewById(R.id.chatting_mode_btn);
		chatting_mode_btn.setClickable(true);
		// Toggles between the text box and the hold-to-talk button, swapping the icon each time;
		// the expression panel is closed in both directions.
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input's visibility serves as the current mode. The keyboard is hidden before
				// the box goes GONE because hideKeywordMethod needs the focused view's window
				// token.
				if (mInputEt.isShown()) {
					hideKeywordMethod();
					chatting_mode_btn
							.setImageResource(R.drawable.msg_btn_keyboard);
					mInputEt.setVisibility(View.GONE);
					mVoiceBtn.setVisibility(View.VISIBLE);
					hideExpressPanel();
				} else {
					chatting_mode_btn
							.setImageResource(R.drawable.msg_btn_voice);
					// Focus is cleared and then requested on the now visible box, so showSoftInput
					// targets the EditText.
					clearCurrentFocus();
					mInputEt.setVisibility(View.VISIBLE);
					mVoiceBtn.setVisibility(View.GONE);
					mInputEt.requestFocus();
					showKeywordMethod(mInputEt);
					hideExpressPanel();
				}

			}
		});
		mInputEt = (EditText) this.findViewById(R.id.chat_input_et);
		mInputEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down, shows the keyboard, closes the expressions and jumps to the last
				// message; with 12 messages that is setSelection(11). The size check skips an
				// empty list. Returning false lets the EditText handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showKeywordMethod(v);// 显示输入法
					hideExpressPanel();
					if (mMsgCache.getMsgList() != null
							&& mMsgCache.getMsgList().size() - 1 >= 0)
						mListView.setSelection(mMsgCache.getMsgList().size() - 1);
				}
				return false;
			}
		});

		mInputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send and photo buttons share one slot, so whitespace-only text such as "   "
				// counts as empty and shows the photo button. Both buttons are looked up below,
				// but this watcher only fires on later edits.
				if (s.toString().trim().length() == 0) {
					mPhotoAddBtn.setVisibility(View.VISIBLE);
					mSendBtn.setVisibility(View.GONE);
				} else {
					mSendBtn.setVisibility(View.VISIBLE);
					mPhotoAddBtn.setVisibility(View.GONE);
				}
			}
		});

		mSendBtn = (Button) this.findViewById(R.id.chat_send_btn);
		mSendBtn.setEnabled(true);
		mSendBtn.setOnClickListener(mClickListener);

		mPhotoAddBtn = (Button) this.findViewById(R.id.photo_add_btn);
		mPhotoAddBtn.setEnabled(true);
		mPhotoAddBtn.setOnClickListener(mClickListener);

		mSelectSmileBtn = (Button) this.findViewById(R.id.chat_smile_btn);
		mSelectSmileBtn.setEnabled(true);
		mSelectSmileBtn.setOnClickListener(mClickListener);

		mListView = (XListView) this.findViewById(R.id.chat_lv);
		mListView.setXListViewListener(this);
		// Only pull-down refresh is used, to load more stored messages; loading at the bottom
		// stays off.
		mListView.setPullLoadEnable(false);
		mListView.hideFooterLine();
		mListView.mActivity = this;
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setAdapter(mChatAdapter);

		mVoiceBtn = (Button) this.findViewById(R.id.chat_voice_btn);
		// y keeps the touch-down position, so the gesture is measured from where the press began.
		// Returning true from onTouch keeps MOVE and UP events coming to this listener.
		mVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			float y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecording();
					mVoiceBtn.setText("松开结束");
					mVoiceHint.setText("向上滑动取消");
					y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					mVoiceBtn.setText("按住说话");
					// Vertical travel beyond 10% of the screen height cancels, in either
					// direction, because of Math.abs. Example: with SCREEN_HEIGHT 1920 the limit
					// is 192; down at y=300 and up at y=80 gives 220 > 192, so the recording is
					// discarded.
					if (Math.abs(event.getY() - y) > GlobalData.SCREEN_HEIGHT * 0.1) {
						cancelRecord();
					} else {
						stopRecordOnActionUp();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (Math.abs(event.getY() - y) > GlobalData.SCREEN_HEIGHT * 0.1) {
						mVoiceHint.setText("手指松开取消");
					} else {
						mVoiceHint.setText("向上滑动取消");
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		mVoicePanelArea = findViewById(R.id.chat_talk_voice_panel);
		mVoiceAmpPb = (ImageView) mVoicePanelArea
				.findViewById(R.id.chat_talk_panel_am_pb);
		mVoiceHint = (TextView) mVoicePanelArea
				.findViewById(R.id.chat_talk_panel_hint);
		mResManager = ResourceManager.getInstance(getResources());
		setExpFragment();
		expContainer = (FrameLayout) findViewById(R.id.exp_container);
	}

	/**
	 * Adds a new ExpressFragment into exp_container with this activity as its callback, so taps on
	 * expressions arrive in onExpressClick.
	 */
	private void setExpFragment() {
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.exp_container,
						ExpressFragment
								.getInstance((ExpressCallBack) ChatActivity.this))
				.commit();
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {
		// Presses while already recording are ignored, and any voice playback is stopped first.
		// The callback receives a Boolean; only on true are the panel and the amplitude loop
		// scheduled, both after 200 ms.
		if (!mRecorderAndMsgWorker.isRecording()) {
			stopPlayAudioOnRecord();
			ICallBack startCallBack = new ICallBack() {
				@Override
				public boolean onPostExecute(Object obj) {
					boolean result = (Boolean) obj;
					if (result) {
						mHandler.sendEmptyMessageDelayed(
								HANDLE_SHOW_RECORD_POPWINDOW, 200);
						mHandler.sendEmptyMessageDelayed(UPDATE_AMP, 200);
					}
					return result;
				}
			};
			mRecorderAndMsgWorker.startRecord(startCallBack);
		}
	}

	/**
	 * 录完音时
	 */
	private void stopRecordOnActionUp() {
		// The stop callback receives the recorded file path, with "" meaning nothing was recorded.
		// Only recordings longer than 1000 (milliseconds, as sendSoundMsg's conversion treats the
		// value) are sent; shorter ones get a toast instead.
		try {
			ICallBack stopCallBack = new ICallBack() {
				@Override
				public boolean onPostExecute(Object obj) {
					mHandler.sendEmptyMessage(HANDLE_DISMISS_RECORD_POPWINDOW);
					String recordedFilePath = (String) obj;
					if (!"".equals(recordedFilePath)) {
						// 录音时长
						long voiceTime = mRecorderAndMsgWorker.getRecordTime();
						if (voiceTime > 1000) {
							sendSoundMsg(recordedFilePath, voiceTime);
						} else {
							Toast.makeText(ChatActivity.this,
									getString(R.string.chat_record_too_short),
									Toast.LENGTH_SHORT).show();
						}
					}
					return true;
				}
			};
			mRecorderAndMsgWorker.stopRecord(stopCallBack);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * 取消录音，删除录音文件
	 */
	private void cancelRecord() {
		// Stops the recorder the same way as a normal release but deletes the resulting file
		// instead of sending it. The delete result is only logged.
		try {
			ICallBack stopCallBack = new ICallBack() {
				@Override
				public boolean onPostExecute(Object obj) {
					mHandler.sendEmptyMessage(HANDLE_DISMISS_RECORD_POPWINDOW);
					String recordedFilePath = (String) obj;
					if (!"".equals(recordedFilePath)) {
						File recordFile = new File(recordedFilePath);
						if (recordFile.exists()) {
							Log.d("delete", "" + recordFile.delete());
						}
					}
					return true;
				}
			};
			mRecorderAndMsgWorker.stopRecord(stopCallBack);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * 播放消息音频
	 * 
	 * @param msg
	 * @param callBack
	 */
	public void playAudio(ChatMessage msg, VoicePlayCallBack callBack) {
		// Keeps a single voice message playing: every tracked playback is stopped and the map
		// cleared before the new callback is stored under the message key that stopAudio looks up.
		// The map is null only if initData returned early.
		if (mPlayingAudioMap != null) {
			// 停止正在播放的语音
			stopPlayAudioOnRecord();
			// 将新的播放加入列表
			mPlayingAudioMap.put(msg.getMsgKey(), callBack);
			mAudioPlayer.playAudio(callBack);
		}
	}

	/**
	 * 停止播放语音消息
	 * 
	 * @param msg
	 */
	public void stopAudio(ChatMessage msg) {
		// Does nothing when the message is not tracked as playing; otherwise stops it and forgets
		// its callback.
		if (mPlayingAudioMap != null
				&& mPlayingAudioMap.containsKey(msg.getMsgKey())) {
			VoicePlayCallBack callBack = mPlayingAudioMap.get(msg.getMsgKey());
			mAudioPlayer.stopAudio(callBack);
			mPlayingAudioMap.remove(msg.getMsgKey());
		}
	}

	/**
	 * 停止播放语音消息
	 */
	private void stopPlayAudioOnRecord() {
		// Stops and forgets every tracked playback. It runs before recording starts and before a
		// new playback.
		if (mPlayingAudioMap != null && mPlayingAudioMap.size() > 0) {
			for (VoicePlayCallBack callBack : mPlayingAudioMap.values()) {
				mAudioPlayer.stopAudio(callBack);
			}
			// 清空播放list
			mPlayingAudioMap.clear();
		}
	}

	/**
	 * Reads the conversation from the intent extras and caches the peer's avatar when both uid and
	 * avatar are present. An empty uid finishes the activity and leaves every member created below
	 * null, which is why onCreate and onDestroy check for that.
	 */
	private void initData() {
		mChatToUID = getIntent().getStringExtra(EXTRA_KEY_UID);
		mChatToAccount = JIDUtils.formatUid(mChatToUID);
		mChatToUName = getIntent().getStringExtra(EXTRA_KEY_UNAME);
		mChatToAvatar = getIntent().getStringExtra(EXTRA_KEY_AVATAR);
		mChatToMsg = getIntent().getStringExtra(EXTRA_KEY_MSG);

		if (!TextUtils.isEmpty(mChatToUID) && !TextUtils.isEmpty(mChatToAvatar)) {
			AvatarDbAdapter.getInstance().insertOrUpdateThread(mChatToUID,
					mChatToAvatar);
		}
		if (StringUtil.isEmpty(mChatToUID)) {
			finish();
			return;
		} else {
			mMsgCache = new MsgCacheManager();
			// The adapter is built over mMsgCache.getMsgList(); later code changes the cache and
			// then calls notifyDataSetChanged.
			mChatAdapter = new ChatAdapter(this, mMsgCache.getMsgList(),
					mImageGetter, SharedPreferenesManager.getCurrentLogin()
							.getU_avatar_path_qn(), mChatToAvatar);
			mRecorderAndMsgWorker = new CwChatWorker();
			mAudioPlayer = new CwChatWorker();
			mPlayingAudioMap = new HashMap<String, VoicePlayCallBack>();
			mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// Registered here and unregistered in onDestroy, only when this branch ran.
			registerReceiver(mScreenBroadcastReceiver, filter);
		}
	}

	/**
	 * Queries the database in the background. If the peer has more than 5 unread messages for the
	 * current user, all unread ones are loaded. Otherwise the page query is offset by the current
	 * cache size, for example 20 cached gives an offset of 20. On the main thread, results are
	 * merged and sorted, then the list is positioned.
	 */
	private void loadMsg(final Boolean isRefresh) {
		AsyncTask<Void, Void, List<ChatMessage>> task = new AsyncTask<Void, Void, List<ChatMessage>>() {
			@Override
			protected List<ChatMessage> doInBackground(Void... params) {
				List<ChatMessage> msgList;
				// 取未读消息
				if (ChatMessageDbAdapter.getInstance()
						.getUnreadChatMsgCount(mChatToAccount,
								SharedPreferenesManager.getCurrentLogin()
										.getU_id()) > 5) {
					msgList = ChatMessageDbAdapter.getInstance()
							.getAllUnReadChatMsgsOfAccount(
									mChatToAccount,
									SharedPreferenesManager
											.getCurrentLogin().getU_id());
				} else {
					msgList = ChatMessageDbAdapter.getInstance()
						.getChatMsgsOfAccountOrderByTime(mChatToAccount,
							mMsgCache.getMsgList().size(),
							SharedPreferenesManager.getCurrentLogin()
									.getU_id());
				}
				return msgList;
			}

			@Override
			protected void onPostExecute(List<ChatMessage> msgList) {
				if (msgList != null) {
					final int oldSize = mMsgCache.getMsgList().size();
					mMsgCache.addMsgList(msgList);
					mMsgCache.sortMsgList();
					mChatAdapter.notifyDataSetChanged();
					if (isRefresh) {
						mListView.setSelection(0);
					} else if (oldSize > 0) {
						mListView.post(new Runnable() {
							public void run() {
								mListView.setSelection(mMsgCache.getMsgList().size()
										- oldSize + 1);
							}
						});
					} else {
						moveToLast();
					}
				}
				// Runs even on a null result, so the pull-to-refresh header always resets.
				mListView.stopRefresh();
			}
		};
		AsyncTaskUtils.exe(task);
	}

	private void initHandler() {
		// Created without a Looper during onCreate, so it runs on the main thread; worker code
		// routes UI changes through it.
		mHandler = new Handler() {
			// Maps the amplitude to seven images: below 800, 800–1999, 2000–3999, 4000–6999,
			// 7000–9999, 10000–14999, and 15000 or more. For example, 5000 picks amp4. It then
			// schedules itself again 100 ms later.
			private void updateAmp() {
				int amp = mRecorderAndMsgWorker.getAmp();
				if (amp < 800) {
					amp = 0;
					mVoiceAmpPb.setImageResource(R.drawable.amp1);
				} else if (amp >= 800 && amp < 2000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp2);
				} else if (amp >= 2000 && amp < 4000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp3);
				} else if (amp >= 4000 && amp < 7000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp4);
				} else if (amp >= 7000 && amp < 10000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp5);
				} else if (amp >= 10000 && amp < 15000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp6);
				} else {
					mVoiceAmpPb.setImageResource(R.drawable.amp7);
				}
				if (amp > MAX_AMP) {
					amp = MAX_AMP;
				}
				CLog.d(true, TAG, "amp=" + amp);
				ChatActivity.this.mVoiceAmpPb.postInvalidate();
				ChatActivity.this.mHandler.sendEmptyMessageDelayed(UPDATE_AMP,
						100);
			}

			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case UPDATE_AMP:
						updateAmp();
						break;
					case RECEIVE_MSG:
						ChatMessage chatMsg = (ChatMessage) msg.obj;
						handleReceiveMsg(chatMsg);
						break;
					case HANDLE_SHOW_RECORD_POPWINDOW:
						// Arrives 200 ms after recording started, so the panel is shown only if
						// the recording is still running.
						if (mRecorderAndMsgWorker.isRecording()) {
							mVoicePanelArea.setVisibility(View.VISIBLE);
						}
						break;
					case HANDLE_DISMISS_RECORD_POPWINDOW:
						mVoicePanelArea.setVisibility(View.GONE);
						// Removing pending UPDATE_AMP messages ends updateAmp's self-rescheduling
						// loop.
						mHandler.removeMessages(UPDATE_AMP);
						break;
					default:
						break;
					}
				}
			}

		};

	}

	/**
	 * 处理从服务端发来的数据
	 * 
	 * @param chatMsg
	 */
	private void handleReceiveMsg(ChatMessage chatMsg) {
		// Messages of type received are delivery receipts. The sent message is found by msgId +
		// "_" + toUid (id "abc" to uid "42" gives "abc_42"), marked with status 100 and saved in
		// the background; unknown ids are ignored. Every other message, including local outgoing
		// attachments, is added, re-sorted and scrolled into view.
		if (chatMsg != null) {
			CLog.d(true, TAG, "处理一条消息：" + chatMsg.toString());
			if (chatMsg.getMessageType() == ChatMessage.MESSAGE_TYPE.received) {
				// 收到回执，更新消息状态
				ChatMessage msg = (ChatMessage) mMsgCache.getMsgMap().get(
						chatMsg.getMsgId() + "_" + chatMsg.getToUid());
				if (msg != null) {
					msg.setMsgStatus(100);
					updateMsgToDbAsync(msg);
					mChatAdapter.notifyDataSetChanged();
				}
			} else if (!isBlacklist(chatMsg.getFromUid())) {
				mMsgCache.addMsg(chatMsg);
				mMsgCache.sortMsgList();
				mChatAdapter.notifyDataSetChanged();
				moveToLast();
			}
		}
	}

	/**
	 * The database update runs on ChatApplication's executor, so the main thread does not wait on
	 * the write.
	 */
	private void updateMsgToDbAsync(ChatMessage msg) {
		final ChatMessage fMsg = msg;
		Runnable r = new Runnable() {
			public void run() {
				ChatMessageDbAdapter.getInstance().updateChatMessage(fMsg);
			}
		};
		ChatApplication.execute(r);
	}

	private void moveToLast() {
		// Posted so the selection applies after the list has processed the preceding
		// notifyDataSetChanged.
		mListView.post(new Runnable() {
			public void run() {
				mListView.setSelection(mChatAdapter.getCount());
			}
		});
	}

	/** 初始化各种按钮的监听 **/
	private void initClickListener() {
		// One listener shared by all buttons, dispatching on view id. After a send,
		// AppSingleton.isClearCache is set to false.
		mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_pre:
					closeActivity();
					break;
				case R.id.zhenxinhua:
					sendZhenxinhua();
					break;
				case R.id.chat_smile_btn:
					if (expContainer.isShown()) {
						// 隐藏表情
						hideExpressPanel();
					} else {
						// 显示表情
						showExpressPanel();
					}
					break;
				case R.id.photo_add_btn: {
					takePicture();
				}
					break;
				case R.id.chat_send_btn:
					onClickSend();
					AppSingleton.isClearCache = false;
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Item 0 opens the camera through CameraClickListener. Item 1 asks for any image with request
	 * code 1010, whose result is handled in onActivityResult.
	 */
	private void takePicture() {
		new AlertDialog.Builder(this).setItems(
				new String[] { "拍照", "从手机相册选择" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							new CameraClickListener(ChatActivity.this,false)
							.jumpToTakePicture(ChatActivity.this);
						} else if (item == 1) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							intentToResult(intent, 1010);
						} else {
							dialog.dismiss();
						}
					}
				}).create().show();
	}
	

	/**
	 * Shows a bottom popup with the same album and camera choices. The popup is kept in a field so
	 * updateAttachedImage and onBackPressed can dismiss it. The transparent background together
	 * with setOutsideTouchable lets a tap outside close it.
	 */
	private void photoSourceSelect(View v) {
		View bottom_pop_up_photoView = LayoutInflater.from(this).inflate(
				R.layout.chat_bottom_pop_up_photo, null);
		clearCurrentFocus();
		popup = new PopupWindow(bottom_pop_up_photoView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popup.showAtLocation(v, Gravity.BOTTOM, 0,
				0);
		Button btn_album = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album);
		Button btn_photograph = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_photograph);
		Button btn_cancel = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_cancel);
		btn_album.requestFocus();
		btn_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intentToResult(intent, 1010);
			}
		});
		btn_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CameraClickListener(ChatActivity.this,false)
						.jumpToTakePicture(ChatActivity.this);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}
			}
		});
	}

	/**
	 * Hands the message to CoreServiceManager. Unlike the attachment senders, it does not pass the
	 * message to mChatMsgListener itself.
	 */
	private void sendTextMsg(String text) {
		// 发送消息
		ChatMessage msg = ChatMessageBuilder.buildSendTextMsg(text,
				mChatToAccount, mChatToUName);
		CoreServiceManager.getInstance().sendMessage(msg);
	
	}

	/**
	 * Without network only a toast appears and the input is kept. convertExpressionToLabel turns
	 * the box content, expression images included, into text; an empty result sends nothing, and
	 * the box is cleared only after a send.
	 */
	private void onClickSend() {
		// 如果网络不可用
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			// 编辑框中的内容
			String text = UtilFuncs.convertExpressionToLabel(mInputEt);
			// 消息为空，不可发送
			if (!TextUtils.isEmpty(text)) {
				sendTextMsg(text);
				mInputEt.setText("");
			}
		}
	}
	
	/**
	 * The button is disabled during the request and enabled again once the response is handled,
	 * whether or not code is 0. Options with empty text are skipped. Example: content "X" with options A
	 * and B gives "Q:X\nA a\nB b\n我先回答".
	 */
	private void sendZhenxinhua(){
		RequestParams p = new RequestParams();
		p.put("uId", SharedPreferenesManager.getCurrentLogin()
				.getU_id());
		// The server receives the current user's id and the peer uid taken from mChatToAccount.
		p.put("targetUid", JIDUtils.getUid(mChatToAccount));
		HttpCacheUtil.getDatafromUrl(
				"http://api.chatapp.example/api/partner_new/randQuestion", p,
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
						zhenxinhua.setClickable(false);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject json_data = jsonObject
										.getJSONObject("data");
								String question = "Q:" + json_data.getString("pq_content");
								// optString gives "" when an option key is absent, so that
								// option is skipped.
								if(!TextUtils.isEmpty(json_data.optString("pq_optionA"))){
									question += "\nA " + json_data.optString("pq_optionA");
								}if(!TextUtils.isEmpty(json_data.optString("pq_optionB"))){
									question += "\nB " + json_data.optString("pq_optionB");
								}if(!TextUtils.isEmpty(json_data.optString("pq_optionC"))){
									question += "\nC " + json_data.optString("pq_optionC");
								}if(!TextUtils.isEmpty(json_data.optString("pq_optionD"))){
									question += "\nD " + json_data.optString("pq_optionD");
								}if(!TextUtils.isEmpty(json_data.optString("pq_optionE"))){
									question += "\nE " + json_data.optString("pq_optionE");
								}if(!TextUtils.isEmpty(json_data.optString("pq_optionF"))){
									question += "\nF " + json_data.optString("pq_optionF");
								}
								question+="\n我先回答";
								sendTextMsg(question);
							}
							zhenxinhua.setClickable(true);
						} catch (JSONException e) {
							e.printStackTrace();
							zhenxinhua.setClickable(true);
						}
					}
				});
	}

	private void showKeywordMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks the keyboard to appear for view v.
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	private void clearCurrentFocus() {
		// Does nothing when no view has focus.
		View focusView = getCurrentFocus();
		if (null != focusView) {
			focusView.clearFocus();
		}
	}

	private void hideKeywordMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard can only be hidden through the focused view's window token, so with no
		// focused view nothing happens.
		View focusView = getCurrentFocus();
		if (null != focusView) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Public entry point that closes the bottom expression panel; onActivityResult uses it after a
	 * file send.
	 */
	public void hideChatBottomPanel() {
		hideExpressPanel();
	}

	/**
	 * Closes the keyboard so the panel and keyboard never show together. hideExpressPanel does not
	 * bring the keyboard back.
	 */
	private void showExpressPanel() {
		mSelectSmileBtn.setBackgroundResource(R.drawable.message_smile_hover);
		expContainer.setVisibility(View.VISIBLE);
		hideKeywordMethod();
	}

	private void hideExpressPanel() {
		mSelectSmileBtn.setBackgroundResource(R.drawable.message_smile);
		expContainer.setVisibility(View.GONE);
	}

	/**
	 * 拍照
	 */
	public void takeCameraPhoto() {
		// 判断sd卡是否可用
		if (Utils.isSDCardUnavailable() || Utils.isSDCardBusy()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_when_send_photo),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (Utils.isSDCardFull()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_is_full_when_take_photo),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 取image的路径
		Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mCapturedImagePath = Utils.getUniqueFileName(Utils.getImageRoot(),
				UUID.randomUUID().toString() + ".jpg");
		takeImage.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCapturedImagePath)));
		if (!Utils.isIntentAvailable(this, takeImage)) {
			Toast.makeText(this, R.string.unsupported_intent,
					Toast.LENGTH_SHORT).show();
			return;
		}
		intentToResult(takeImage, REQUEST_CODE_TAKE_IMAGE);

	}

	/**
	 * 选择本地相册图片
	 */
	public void pickLocalPhoto() {
		// 判断sd卡是否可用
		if (Utils.isSDCardUnavailable() || Utils.isSDCardBusy()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_when_send_photo),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (Utils.isSDCardFull()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_is_full_when_take_photo),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Intent pickImage = new Intent(Intent.ACTION_PICK);
		pickImage.setType("image/*");
		if (!Utils.isIntentAvailable(ChatActivity.this, pickImage)) {
			Toast.makeText(ChatActivity.this, R.string.unsupported_intent,
					Toast.LENGTH_SHORT).show();
			return;
		}
		ChatActivity.this.intentToResult(
				Intent.createChooser(pickImage,
						ChatActivity.this.getString(R.string.choose_one)),
				REQUEST_CODE_PICK_IMAGE);

	}

	/**
	 * 销毁bitmap
	 * 
	 * @param bitmap
	 */
	private void destoryBimap(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Runs on ChatApplication's executor. The attachment is stored and the message, with an empty
	 * body and isUpload false, is shown through the listener. The file is then uploaded
	 * synchronously. Only a successful response with a non-empty key marks the message uploaded,
	 * puts the key in its body and sends it; otherwise it stays shown unsent.
	 */
	private void sendSoundMsg(final String filePath, final long time) {
		Runnable r = new Runnable() {
			public void run() {
				Attachment att = new Attachment();
				att.setLocalFilePath(filePath);
				att.setAttType(ChatMessage.MESSAGE_TYPE.sound);
				ChatMessage msg = ChatMessageBuilder.buildSendSoundMsg(
						mChatToAccount, "", mChatToUName);
				msg.setIsUpload(false);
				att.setMsgId(msg.getMsgId());
				// Keeps one decimal by truncation: a time of 2345 becomes 23, then 2.3.
				long time0 = time / 100;
				float duration = time0 * 1.f / 10;
				att.setDuration(duration);
				msg.setDuration(duration);
				msg.setAttachment(att);
				AttachmentDbAdapter.getInstance().insertAttachment(att);
				// 有新消息需要更新ui，通过handler发到主线程更新ui
				mChatMsgListener.onReceiveNewMessage(msg);

				// 上传语音
				Map<String, String> map = new HashMap<String, String>();
				// The upload form carries the stored API token and the current user id next to the
				// file part named "sound".
				map.put("_token",
						SharedPreferenesManager.getVlaueByKey("u_api_token"));
				map.put("_uId", SharedPreferenesManager.getCurrentLogin()
						.getU_id());
				PostRequest request = new PostRequest(map,
						"https://api.chatapp.example/api/message_sound/upload", filePath,
						HttpConstants.AUDIO_FILE_TYPE, "sound");
				UploadResponse res = (UploadResponse) TVMClient.getInstance().processRequest(
						request, new UploadResponseHanlder());
				if (res != null && res.requestWasSuccessful()
						&& !TextUtils.isEmpty(res.getKey())) {
					msg.setIsUpload(true);
					notifyListView();
					att.setAttKey(res.getKey());
					msg.setBody(res.getKey());
					CoreServiceManager.getInstance().sendMessage(msg);
				}
			}
		};
		ChatApplication.execute(r);
	}

	/**
	 * Safe to call from worker threads because the refresh is posted to mHandler.
	 */
	public void notifyListView() {
		mHandler.post(new Runnable() {
			public void run() {
				mChatAdapter.notifyDataSetChanged();
			}
		});
	}

	private void sendBmpMsg(final String filePath, final boolean isTuya,
			final Bitmap photo) {
		// A doodle first sends a separate text message, before the image runs on the executor with
		// a 100 ms delay.
		if (isTuya) {
			sendTextMsg("涂鸦:");
		}
		Runnable r = new Runnable() {
			public void run() {
				// 向服务器上传图片
				Attachment att = new Attachment();
				att.setLocalFilePath(filePath);
				att.setAttType(ChatMessage.MESSAGE_TYPE.image);
				// The file is compressed before the upload reads it. The width and height stored
				// on the message come from photo, not from the file, so photo must not be null.
				UtilFuncs.compression(new File(filePath), 1);
				ChatMessage msg = ChatMessageBuilder.buildSendImgMsg(
						mChatToAccount, "", mChatToUName);
				att.setMsgId(msg.getMsgId());
				msg.setIsUpload(false);
				msg.setWidth(photo.getWidth());
				msg.setHeight(photo.getHeight());
				att.setWidth(photo.getWidth());
				att.setHeight(photo.getHeight());
				msg.setAttachment(att);
				// Both the message and its attachment carry the doodle flag, 1 for a doodle and 0
				// for a photo.
				int draw = isTuya ? 1 : 0;
				msg.setDraw(draw);
				att.setDraw(draw);
				AttachmentDbAdapter.getInstance().insertAttachment(att);
				// 有新消息需要更新ui，通过handler发到主线程更新ui
				mChatMsgListener.onReceiveNewMessage(msg);

				// 上传图片
				Map<String, String> map = new HashMap<String, String>();
				map.put("_token",
						SharedPreferenesManager.getVlaueByKey("u_api_token"));
				map.put("_uId", SharedPreferenesManager.getCurrentLogin()
						.getU_id());
				PostRequest request = new PostRequest(map,
						"https://api.chatapp.example/api/message_image/upload", filePath,
						HttpConstants.IMG_FILE_TYPE, "image[]");
				UploadResponse res = (UploadResponse) TVMClient.getInstance().processRequest(
						request, new UploadResponseHanlder());
				if (res != null && res.requestWasSuccessful()
						&& !TextUtils.isEmpty(res.getKey())) {
					msg.setIsUpload(true);
					notifyListView();
					att.setAttKey(res.getKey());
					msg.setBody(res.getKey());
					CoreServiceManager.getInstance().sendMessage(msg);
					// The bitmap is recycled only after a successful upload, because until then it
					// is not needed again here.
					if (photo != null)
						photo.recycle();
				}
			}
		};
		ChatApplication.executeDelayed(r, 100);
	}

	private void sendFileMsg(final String filePath) {
		// The name is the text after the last '/', and the size is File.length() as a string. The
		// MIME type comes from the extension: .doc or .docx gives application/msword, .pdf gives
		// application/pdf, anything else "". Example: "/x/report.pdf" gives "report.pdf" and
		// application/pdf. This upload sends no token or user id.
		final File fileSend = new File(filePath);
		Runnable r = new Runnable() {
			public void run() {
				Attachment att = new Attachment();
				att.setLocalFilePath(filePath);
				att.setAttType(ChatMessage.MESSAGE_TYPE.file);
				ChatMessage msg = ChatMessageBuilder.buildSendFileMsg(
						mChatToAccount, "", mChatToUName);
				msg.setIsUpload(false);
				att.setMsgId(msg.getMsgId());
				att.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
				att.setFileSize(String.valueOf(fileSend.length()));
				msg.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
				msg.setFileSize(String.valueOf(fileSend.length()));
				msg.setAttachment(att);
				AttachmentDbAdapter.getInstance().insertAttachment(att);
				// 有新消息需要更新ui，通过handler发到主线程更新ui
				mChatMsgListener.onReceiveNewMessage(msg);

				// 上传文件
				String fileType = "";
				if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
					fileType = "application/msword";
				}
				if (filePath.endsWith(".pdf")) {
					fileType = "application/pdf";
				}
				PostRequest request = new PostRequest(
						new HashMap<String, String>(),
						"https://api.chatapp.example/api/message_file/upload", filePath,
						fileType, "Filedata");
				UploadResponse res = (UploadResponse) TVMClient.getInstance().processRequest(
						request, new UploadResponseHanlder());
				if (res != null && res.requestWasSuccessful()
						&& !TextUtils.isEmpty(res.getKey())) {
					msg.setIsUpload(true);
					notifyListView();
					att.setAttKey(res.getKey());
					msg.setBody(res.getKey());
					CoreServiceManager.getInstance().sendMessage(msg);
				}
			}
		};
		ChatApplication.execute(r);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1010 is the gallery result from takePicture or photoSourceSelect, and its data URI is
		// resolved to a path.
		case 1010:
			if (resultCode == RESULT_OK) {
				updateAttachedImage(data.getData());
			}
			break;
		case 1011:
			if (resultCode == RESULT_OK) {
				// The camera result carries a thumbnail in the "data" extra; the photo itself is the
				// newest file the camera left in DCIM. The thumbnail is saved to MediaStore only when
				// the DCIM lookup finds no file. With no data at all, the stored imagePath field is
				// used instead.
				if (data != null) {
					Bundle extras = data.getExtras();
					Bitmap b = extras != null ? (Bitmap) extras.get("data") : null;
					String cameraPath = getImageFilePath_CameraBug();
					if (cameraPath.equals("")) {
						updateAttachedImage(b != null ? saveCameraImage(b) : null);
					} else {
						updateAttachedImage(cameraPath);
					}
				} else
					updateAttachedImage(imagePath);
			}
			break;
		// 10000 returns a fileName that is resolved inside the download cache folder under
		// FLFile.getSDPath(), then sent as a file message.
		case 10000:
			// 文件
			if (resultCode == RESULT_OK) {
				// 发送一条消息
				if (data.hasExtra("fileName")) {
					String dir = FLFile.getSDPath()
							+ "/wqtx/cache/downFile/"
							+ data.getStringExtra("fileName");
					sendFileMsg(dir);
				}
				hideChatBottomPanel();
			}
			break;
		default:
			break;
		}
	}

	private void updateAttachedImage(Uri uri) {
		// A null URI clears the attachment state. Otherwise the content resolver supplies the file
		// path and the stored orientation. With no cursor, the URI path is used and the rotation
		// comes from EXIF through the String overload.
		if (uri == null) {
			updateAttachedImage(null, 0);
		} else {
			String path = null;
			int rotate = 0;
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA);
				int rotateIndex = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
				if (cursor.moveToFirst()) {
					if (columnIndex >= 0) {
						path = cursor.getString(columnIndex);
					}
					if (rotateIndex > 0) {
						rotate = cursor.getInt(rotateIndex);
					}
				}
				// The cursor is closed before the image is processed and sent.
				cursor.deactivate();
				cursor.close();
				updateAttachedImage(path, rotate);
			} else {
				path = getFilePath(uri);
				updateAttachedImage(path);
			}
		}
	}

	private void updateAttachedImage(String imagePath) {
		// Rotation is read from the file's EXIF data only when SDK_INT is above 4, otherwise 0 is
		// used.
		if (StringUtil.isEmpty(imagePath)) {
			updateAttachedImage(null, 0);
		} else {
			int rotation = 0;
			if (Build.VERSION.SDK_INT > 4) {
				rotation = ExifUtil.getExifRotation(imagePath);
			}
			updateAttachedImage(imagePath, rotation);
		}
	}

	/**
	 * An empty path resets the state and recycles the thumbnail. Otherwise a scaled bitmap (bound
	 * 200) is rotated, the file itself is rewritten with the same rotation, and both go to
	 * sendBmpMsg. The unrotated bitmap is recycled only when rotate returned a new object, since
	 * the same object is the one being sent.
	 */
	private void updateAttachedImage(String path, int rotation) {
		if (StringUtil.isEmpty(path)) {
			this.hasImageFile = false;
			this.imagePath = null;
			this.rotateDegrees = 0;
			if (thumbnail != null) {
				thumbnail.recycle();
				thumbnail = null;
			}
		} else {
			File imageFile = new File(path);
			this.imagePath = path;
			this.rotateDegrees = rotation;
			this.hasImageFile = imageFile.exists();

			Bitmap bitmap = ImageUtil.scaleImageFile(imageFile, 200);
			Bitmap rotated = ImageUtil.rotate(bitmap, rotateDegrees);
			ImageUtil.rotateImageFile(imageFile, imageFile, rotateDegrees);
			Bitmap bitMapTosend = rotated;
			if (!TextUtils.isEmpty(path)) {
				sendBmpMsg(path, false, bitMapTosend);
			}
			if (popup != null) {
				popup.dismiss();
			}
			if (bitmap != null && bitmap != rotated) {
				bitmap.recycle();
			}
		}
	}

	private String getFilePath(Uri uri) {
		// Falls back to the raw path part of the URI; a null URI gives null.
		return (uri == null) ? null : uri.getPath();
	}

	/**
	 * Sorts DCIM's entries with FileModifiedTimeComparator and takes the first. If that is a
	 * folder, its files are sorted the same way and the first is returned. Returns "" when DCIM is
	 * missing or empty, the first entry is not a folder, or the folder is empty; callers test for
	 * "".
	 */
	private String getImageFilePath_CameraBug() {
		String imgPath = "";
		File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (dcimFolder.exists()) {
			File[] cameraFolders = dcimFolder.listFiles();
			if (cameraFolders != null && cameraFolders.length >= 1) {
				FileModifiedTimeComparator comparator = new FileModifiedTimeComparator();
				Arrays.sort(cameraFolders, comparator);

				File cameraFolder = cameraFolders[0];
				if (cameraFolder.isDirectory()) {
					File[] imgFiles = cameraFolder.listFiles();
					if (imgFiles != null && imgFiles.length >= 1) {
						Arrays.sort(imgFiles, comparator);
						File imgFile = imgFiles[0];
						imgPath = imgFile.getAbsolutePath();
					}
				}
			}
		}
		return imgPath;
	}

	/**
	 * Inserts the bitmap into the MediaStore image collection under a name built from the short
	 * date format, and returns the URI string it gives back, parsed.
	 */
	private Uri saveCameraImage(Bitmap bitmap) {
		String name = "wqtx_" + DateTimeUtil.getShortFormat(new Date())
				+ ".jpg";
		String uriStr = MediaStore.Images.Media.insertImage(
				getContentResolver(), bitmap, name, null);
		return Uri.parse(uriStr);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FileLog.e("chatActivity onResume");
		// Set in both onStart and onResume and cleared in onPause, so it names this account only
		// while the activity is resumed.
		CHAT_TO_ACCOUNT = mChatToAccount;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CHAT_TO_ACCOUNT = "";
	}

	@Override
	protected void onStart() {
		super.onStart();
		CHAT_TO_ACCOUNT = mChatToAccount;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus refreshes the list, clears notification 101 and publishes this uid; losing
		// focus clears both front flags.
		if (hasFocus) {
			mIsFront = true;
			mChatAdapter.notifyDataSetChanged();
			NotificationUtils.clearNotify(this, 101);
			ChatToUid = mChatToUID;
		} else {
			mIsFront = false;
			ChatToUid = "";
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent. initData is not run again, so the screen keeps its
		// current conversation.
		setIntent(intent);
	}

	/**
	 * Screen-off clears both front flags, so a conversation behind a dark screen is not treated as
	 * in front. Screen-on does nothing; the flags return only with the next focus gain.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mIsFront = false;
				ChatToUid = "";
			}
		}
	}

	/**
	 * 是否属于黑名单
	 * 
	 * @return
	 */
	private Boolean isBlacklist(String uID) {
		Boolean isBlack = false;
		return isBlack;
	}

	@Override
	public void onBackPressed() {
		// A first Back only closes an open popup. Otherwise the back button's click handler runs
		// before the default back handling.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		} else {
			btn_pre.performClick();
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Pull-down reloads with isRefresh true, so the list jumps to the top after merging.
	 */
	@Override
	public void onRefresh() {
		loadMsg(true);
	}

	@Override
	public void onLoadMore() {
		// Resets the footer at once, since loading at the bottom is disabled in initView.
		mListView.stopLoadMore();
	}

	/**
	 * Each of the four jumpTo methods opens its screen with SINGLE_TOP and REORDER_TO_FRONT. An
	 * existing instance in the task is brought forward instead of stacking a new one, and the id
	 * or url travels in an extra.
	 */
	public void jumpToItinerary(String url) {
		Intent intent = new Intent();
		intent.setClass(this, TravelGoodsActivity.class);
		intent.putExtra("url", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	}

	public void jumpToMyPage(String toUid) {
		Intent intentm = new Intent();
		intentm.setClass(this, CommonSingle.class);
		intentm.putExtra("uId", toUid);
		intentm.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intentm);
	}

	public void jumpToGuideComm(String uid) {
		Intent intent = new Intent();
		intent.setClass(this, GuiderSingleActivity.class);
		intent.putExtra("uId", uid);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	}

	public void jumpToTravel(String mtId) {
		Intent intent = new Intent();
		intent.setClass(this, TravelShowActivity.class);
		intent.putExtra("mt_id", mtId);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	}

	@Override
	public void onExpressClick(boolean isDelete, String imageStr) {
		// Delete removes the content before the cursor from the input; otherwise the expression
		// string is inserted and drawn through mImageGetter.
		if (isDelete) {
			ExpressionUtil.deleteFromExpressionEt(mInputEt, mImageGetter);
		} else {
			ExpressionUtil.addToExpressionEt(mInputEt, mImageGetter, imageStr);
		}
	}
}

/*
 * Routes incoming chat messages through one background ThreadWorker. onNewMessage posts
 * NEW_MESSAGE. On the worker, the built-in listener stores the message, updates its conversation
 * and attachment, and for inbound messages schedules NOTIFY_NEW_MSG 500 ms later; the listener
 * registered for the message's thread is called after that. Each new inbound message replaces a
 * pending notify, so a burst ends in one notification, and none is shown when that thread is open
 * in ChatActivity.
 */
package com.yj.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.PowerManager;

import com.ixvavo.R;
import com.yj.chat.db.AttachmentDbAdapter;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.chat.db.ThreadsDbAdapter;
import com.yj.chat.ui.ChatActivity;
import com.yj.common.AppSingleton;
import com.yj.main.MainActivity;
import com.yj.sharedpreferences.NoticeSetSP;
import com.yj.sharedpreferences.SharedPreferenesManager;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class ChatMessageProcessor {
	private static ChatMessageProcessor mInstance;

	public final static int NEW_MESSAGE = 101;
	public final static int NOTIFY_NEW_MSG = 102;

	/**
	 * Created on the first AcquireWakeLock call and reused afterwards.
	 */
	private PowerManager.WakeLock m_wakeLockObj = null;
	private final Object LOCK = new Object();
	/**
	 * Prepared once in the constructor from a bundled asset; notifyInSound starts it.
	 */
	MediaPlayer notifyPlayer = new MediaPlayer();

	private final IChatMessageListener mMessageListener = new IChatMessageListener() {

		@Override
		public void onReceiveNewMessage(ChatMessage chatMsg) {
			// Null messages and messages of type received are dropped before storage.
			if (chatMsg == null || chatMsg.getMessageType() == ChatMessage.MESSAGE_TYPE.received)
				return;
			if (isBlacklist(chatMsg.getFromUid())) {
				return;
			}
			ChatMessageDbAdapter.getInstance().insertChatMessage(chatMsg);
			Conversation c = new Conversation();
			c.setChatToAccount(JIDUtils.formatUid(chatMsg.getThread()));
			c.setMyAccout(JIDUtils.formatUid(SharedPreferenesManager
					.getCurrentLogin().getU_id()));
			// An empty recipient name means the sender's name becomes the conversation's display
			// name.
			if ("".equals(chatMsg.getToUserName())) {
				c.setChatToUserName(chatMsg.getFromUserName());
			} else {
				c.setChatToUserName(chatMsg.getToUserName());
			}
			c.setLastMsgText(getTips(chatMsg));
			c.setLastMsgTime(chatMsg.getTime());
			// Unread count is 0 when the logged-in user sent it or it comes from the account open
			// in ChatActivity, and 1 otherwise; an incoming message while a different chat is open
			// counts 1.
			if (chatMsg.getFromUid().equals(
					SharedPreferenesManager.getCurrentLogin().getU_id())
					|| ChatActivity.CHAT_TO_ACCOUNT.equals(chatMsg.getFrom())) {
				c.setUnreadCount(0);
			} else {
				c.setUnreadCount(1);
			}
			// 消息类型是系统消息的不加入
			if (chatMsg.getMessageType() != ChatMessage.MESSAGE_TYPE.notice) {
				ThreadsDbAdapter.getInstance().insertOrUpdateThread(c);
			}
			// The attachment exists only after generateAttachment runs, so this must come before
			// getAttachment.
			chatMsg.generateAttachment();
			if (chatMsg.getAttachment() != null) {
				AttachmentDbAdapter.getInstance().insertAttachment(
						chatMsg.getAttachment());
			}
			if (chatMsg.isInBound()) {
				sendNotifyMsg(chatMsg);
			}
		}

	};

	private final ThreadWorker.HandlerMessageListener mHanlderListener = new ThreadWorker.HandlerMessageListener() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			switch (msg.what) {
			case NEW_MESSAGE:
				broadcastNewChatMsg((ChatMessage) msg.obj);
				break;
			case NOTIFY_NEW_MSG:
				ChatMessage chatMsg = (ChatMessage) msg.obj;
				if (chatMsg != null) {
					// No notification is shown when the message's thread equals the uid open in
					// ChatActivity.
					if (!chatMsg.getThread()
							.equals(ChatActivity.ChatToUid))
						doNotify(chatMsg);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Keyed by chat thread; register and unregister synchronize on LOCK, while broadcastNewChatMsg
	 * reads the concurrent map without it.
	 */
	private final ConcurrentHashMap<String/* chat_thread */, IChatMessageListener> mMessageListeners = new ConcurrentHashMap<String, IChatMessageListener>();
	private final ThreadWorker mWorker = new ThreadWorker("ChatMessageProcessor");

	private ChatMessageProcessor() {
		// The handler listener is attached before any message can reach the worker.
		mWorker.addMessageListener(mHanlderListener);
		initNotifyPlayer();
	}

	private void sendNotifyMsg(ChatMessage chatMsg) {
		Message msg = mWorker.obtainMessage();
		msg.what = NOTIFY_NEW_MSG;
		msg.obj = chatMsg;
		// Dropping a pending notify means only the latest inbound message within 500 ms triggers a
		// notification.
		mWorker.removeMessage(NOTIFY_NEW_MSG);
		mWorker.sendMessageDelayed(msg, 500);
	}

	private void notifyInSound(ChatMessage chatMsg) {
		notifyPlayer.start();
	}

	private void doNotify(ChatMessage chatMsg) {

		Intent notificationIntent = new Intent();
		
		notificationIntent.putExtra("chat_to_user_id", chatMsg.getFromUid());
		notificationIntent.putExtra("chat_to_user_name", chatMsg.getFromUserName());
		
		
		// isFromNotify becomes 2 for notices and 1 otherwise; MainActivity.notifyNewIm is called
		// only for 1 and only when MainActivity.mhandler is set.
		if (chatMsg.getMessageType() == ChatMessage.MESSAGE_TYPE.notice) {
			AppSingleton.isFromNotify = 2;
		} else {
			AppSingleton.isFromNotify = 1;
		}
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// NEW_TASK is needed because the intent is launched from the application context;
		// CLEAR_TOP brings an existing MainActivity forward instead of stacking another.
		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP|
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
		);
		notificationIntent.putExtra("to",3);
		notificationIntent.setClass(GlobalData.sContext, MainActivity.class);
		String tips = getTips(chatMsg);
		String tickerText =chatMsg.getFromUserName() + ":"	+ tips;
		String contentTitle = chatMsg.getFromUserName() + ":";
		String contentText = getTips(chatMsg);
		// Sound and vibration stay off unless enabled in the notice preferences.
		boolean isvoice=NoticeSetSP.getBoolean("isvoice", false);
		boolean isvibration=NoticeSetSP.getBoolean("isvibration", false);

		NotificationUtils.doNotify(notificationIntent, GlobalData.sContext,
				R.drawable.ic_launcher, tickerText, contentTitle, contentText,
				isvoice,isvibration,
				NEW_MESSAGE,0);
		
		// Keeps the screen on for 5 seconds after each notification.
		AcquireWakeLock(5000);
		if (MainActivity.mhandler != null) {
			if (AppSingleton.isFromNotify == 1) {
				MainActivity.notifyNewIm();
			}
		}

	}
    public 
    void AcquireWakeLock(long milltime) {  
        // Lazily builds a full wake lock that turns the screen on when acquired; acquiring with a
        // timeout releases it after milltime ms.
        if (null == m_wakeLockObj) {  
            PowerManager pm = (PowerManager) GlobalData.sContext.getSystemService(Context.POWER_SERVICE);  
            m_wakeLockObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,  
                    "SimpleTimer");  
        }  
        m_wakeLockObj.acquire(milltime);  
    }  
	
	
	/**
	 * Media and recommendation types map to fixed summary texts; text and any other type use the
	 * message body.
	 */
	private String getTips(ChatMessage msg) {
		String tips = null;
		switch (msg.getMessageType()) {
		case image:
			tips = "图片";
			break;
		case sound:
			tips = "语音";
			break;
		case guide:
			tips = "向您推荐了一个向导";
			break;
		case travel:
			tips = "向您推荐了一个旅行";
			break;
		case itinerary:
			tips = "向您推荐了一条特价旅行线路";
			break;
		default:
			tips = msg.getBody();

		}
		return tips;
	}

	/**
	 * Lazy singleton without locking; the first call must come after GlobalData.sContext is set,
	 * because the constructor reads assets through it.
	 */
	public static ChatMessageProcessor getInstance() {
		if (mInstance == null) {
			mInstance = new ChatMessageProcessor();
		}
		return mInstance;
	}

	
	private void initNotifyPlayer() {
		AssetFileDescriptor afd = null;
		try {
			afd=GlobalData.sContext.getAssets().openFd("ms_get.mp3");
			notifyPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			// An IOException leaves the player unprepared, and the descriptor is closed in finally
			// in both cases.
			notifyPlayer.prepare();;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void broadcastNewChatMsg(ChatMessage msg) {
		if (msg == null)
			return;

		// The built-in listener runs first, so the message is stored before the thread's own
		// listener sees it.
		mMessageListener.onReceiveNewMessage(msg);
		IChatMessageListener listener = mMessageListeners
				.get(msg.getThread());
		if (listener != null) {
			listener.onReceiveNewMessage(msg);
		}
	}

	// ************************* 接口 ***************************/

	public void onNewMessage(ChatMessage msg) {
		// May be called from any thread; the message is handled later on the worker.
		Message message = mWorker.obtainMessage();
		message.what = NEW_MESSAGE;
		message.obj = msg;
		message.sendToTarget();
	}

	public void registerMessageListener(String uuid, IChatMessageListener listener) {
		synchronized (LOCK) {
			CLog.d(true, ChatMessageProcessor.class.getName(),
					"registerMessageListener:" + uuid);
			mMessageListeners.put(uuid, listener);
		}
	}

	public void unRegisterMessageListener(String uuid) {
		synchronized (LOCK) {
			CLog.d(true, ChatMessageProcessor.class.getName(),
					"unRegisterMessageListener:" + uuid);

			mMessageListeners.remove(uuid);
		}
	}

	private Boolean isBlacklist(String uID) {

		return false;
	}
}

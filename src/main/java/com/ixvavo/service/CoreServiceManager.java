/*
 * Keeps one XMPP connection for chat and passes messages between it and ChatMessageProcessor.
 * Public calls only queue tasks on a single thread, so connect, disconnect and send run one at a
 * time in the order they were called. Incoming chat bodies and delivery receipts arrive on Smack's
 * listener callbacks and are turned into ChatMessage objects there. The connection and the uid it
 * logged in with are shared volatile state that connect sets and disconnect clears together.
 */
package com.ixvavo.service;

import android.text.TextUtils;
import android.util.Log;

import com.ixvavo.model.UserModel;
import com.yj.chat.ChatMessage;
import com.yj.chat.ChatMessageProcessor;
import com.yj.chat.Constants;
import com.yj.chat.JIDUtils;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.sharedpreferences.SharedPreferenesManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 聊天的 XMPP 连接（Smack）。
 * <p>
 * 登录：账号 JIDUtils.formatUid(u_id)，密码 u_password，资源 Constants.XMPP_RES，不加密；
 * 服务器地址取系统属性 xmpp.host / xmpp.port，没有时用 Constants.XMPP_SERVER / XMPP_PORT。
 * 连接、登录和发送都在一个后台线程上进行。
 * <p>
 * 消息格式：&lt;message type="chat" id="msgId"&gt;，body 为消息内容（语音/图片/文件为上传得到的 key），
 * 附带送达回执请求（XEP-0184）和 Jive 属性：msgType（ChatMessage.MESSAGE_TYPE 的名字）、fromName、
 * time（毫秒）、duration（秒）、width、height、draw、fileName、fileSize。
 * 收到的消息和回执转成 ChatMessage 交给 ChatMessageProcessor.onNewMessage；
 * 发出的消息也交给它（界面只从那里显示和保存消息）。
 */
public class CoreServiceManager {
	private static final String TAG = "CoreServiceManager";

	/**
	 * These are the Jive property keys: doSend writes them, and toChatMessage reads the same keys
	 * on the receiving side.
	 */
	static final String P_TYPE = "msgType";
	static final String P_FROM_NAME = "fromName";
	static final String P_TIME = "time";
	static final String P_DURATION = "duration";
	static final String P_WIDTH = "width";
	static final String P_HEIGHT = "height";
	static final String P_DRAW = "draw";
	static final String P_FILE_NAME = "fileName";
	static final String P_FILE_SIZE = "fileSize";

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static CoreServiceManager sInstance;

	/**
	 * A single thread keeps connection tasks in order. It is a daemon thread, so it alone does not
	 * keep the JVM from exiting.
	 */
	private final ExecutorService mExecutor = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "CoreService");
					t.setDaemon(true);
					return t;
				}
			});

	/** 只在 mExecutor 线程上改 */
	private volatile XMPPTCPConnection mConnection;
	/**
	 * This is the uid that mConnection was set up for, and it is empty when disconnected. connect
	 * and doSend compare it with the current login to decide whether to reconnect.
	 */
	private volatile String mLoginUid = "";

	private CoreServiceManager() {
	}

	/**
	 * The method is synchronized so that two first callers cannot create two instances.
	 */
	public static synchronized CoreServiceManager getInstance() {
		if (sInstance == null) {
			sInstance = new CoreServiceManager();
		}
		return sInstance;
	}

	/** 用保存的登录信息连接并登录；未登录时什么也不做 */
	public void startCoreService() {
		// The uid and password are read now on the calling thread, so a login change made before
		// the task runs does not alter this connect.
		final UserModel user = SharedPreferenesManager.getCurrentLogin();
		if (user == null || TextUtils.isEmpty(user.getU_id())) {
			return;
		}
		final String uid = user.getU_id();
		// A null password is sent as an empty string.
		final String password = user.getU_password() == null ? "" : user
				.getU_password();
		mExecutor.execute(new Runnable() {
			public void run() {
				connect(uid, password);
			}
		});
	}

	/** 断开连接 */
	public void stopXmpp() {
		// The task is queued behind any pending connect or send, so it runs after them.
		mExecutor.execute(new Runnable() {
			public void run() {
				disconnect();
			}
		});
	}

	/**
	 * 发送一条消息，并交给 ChatMessageProcessor（保存、更新会话、通知界面）。
	 * 发不出去时消息状态为 ChatMessage.STATUS_FAILED。
	 */
	public void sendMessage(final ChatMessage msg) {
		if (msg == null) {
			return;
		}
		// The processor sees the message before the send is attempted, so the message appears with
		// its current status even if sending later fails.
		ChatMessageProcessor.getInstance().onNewMessage(msg);
		mExecutor.execute(new Runnable() {
			public void run() {
				// On failure only the stored status is changed through ChatMessageDbAdapter, and
				// the processor is not called again.
				if (!doSend(msg)) {
					msg.setMsgStatus(ChatMessage.STATUS_FAILED);
					ChatMessageDbAdapter.getInstance().updateChatMessage(msg);
				}
			}
		});
	}

	// ************************* 连接 ***************************/

	private void connect(String uid, String password) {
		XMPPTCPConnection conn = mConnection;
		// When already logged in as the same uid, the existing connection is kept. A different uid
		// or a lost login drops the old connection first.
		if (conn != null && conn.isAuthenticated() && uid.equals(mLoginUid)) {
			return;
		}
		disconnect();
		// System properties override the built-in server. For example, xmpp.port=" 5223 " gives
		// 5223 after trim, while xmpp.port=abc is logged and the default port is kept.
		String host = System.getProperty("xmpp.host");
		if (TextUtils.isEmpty(host)) {
			host = Constants.XMPP_SERVER;
		}
		int port = Constants.XMPP_PORT;
		String portStr = System.getProperty("xmpp.port");
		if (!TextUtils.isEmpty(portStr)) {
			try {
				port = Integer.parseInt(portStr.trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "bad xmpp.port " + portStr);
			}
		}
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration
					.builder()
					.setXmppAddressAndPassword(JIDUtils.formatUid(uid), password)
					.setXmppDomain(Constants.XMPP_DOMAIN)
					.setResource(Constants.XMPP_RES)
					.setHostAddressByNameOrIp(host)
					.setPort(port)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
					.setSendPresence(true)
					.setConnectTimeout(15000)
					.build();
			conn = new XMPPTCPConnection(config);
			// Only normal, chat or headline messages that carry a body reach mMessageListener.
			conn.addSyncStanzaListener(mMessageListener, new AndFilter(
					MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE,
					MessageWithBodiesFilter.INSTANCE));
			DeliveryReceiptManager receipts = DeliveryReceiptManager
					.getInstanceFor(conn);
			// Every incoming message that asks for a delivery receipt is answered automatically.
			receipts.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
			receipts.addReceiptReceivedListener(mReceiptListener);
			ReconnectionManager.getInstanceFor(conn)
					.enableAutomaticReconnection();
			// Both fields are set before connect and login, so if either step throws, disconnect
			// in the catch block finds this connection and tears it down.
			mConnection = conn;
			mLoginUid = uid;
			conn.connect();
			conn.login();
			Log.i(TAG, "xmpp logged in as " + conn.getUser());
		} catch (Exception e) {
			Log.e(TAG, "xmpp connect/login failed: " + e);
			// This leaves mConnection null and mLoginUid empty, so the next connect or send starts
			// again from scratch.
			disconnect();
		}
	}

	private void disconnect() {
		// State is cleared before disconnecting, so it is reset even when disconnect throws.
		XMPPTCPConnection conn = mConnection;
		mConnection = null;
		mLoginUid = "";
		if (conn != null) {
			try {
				// Automatic reconnection is turned off first so the manager does not reopen the
				// connection being closed.
				ReconnectionManager.getInstanceFor(conn)
						.disableAutomaticReconnection();
				conn.disconnect();
			} catch (Exception e) {
				Log.w(TAG, "disconnect: " + e);
			}
		}
	}

	// ************************* 发送 ***************************/

	private boolean doSend(ChatMessage msg) {
		// Sending needs a logged-in user. Without one, false makes sendMessage mark the message as
		// failed.
		UserModel user = SharedPreferenesManager.getCurrentLogin();
		if (user == null || TextUtils.isEmpty(user.getU_id())) {
			return false;
		}
		XMPPTCPConnection conn = mConnection;
		// Reconnects when there is no authenticated connection or it belongs to another uid. If
		// there is still no authenticated connection afterwards, the send fails.
		if (conn == null || !conn.isAuthenticated()
				|| !user.getU_id().equals(mLoginUid)) {
			connect(user.getU_id(), user.getU_password() == null ? "" : user
					.getU_password());
			conn = mConnection;
			if (conn == null || !conn.isAuthenticated()) {
				return false;
			}
		}
		try {
			// The stanza id is the message's own msgId. The peer's receipt echoes this id back,
			// and mReceiptListener uses it.
			MessageBuilder mb = StanzaBuilder.buildMessage(msg.getMsgId())
					.to(JidCreate.entityBareFrom(JIDUtils.formatUid(msg
							.getToUid()))).ofType(Message.Type.chat)
					.setBody(msg.getBody());
			JivePropertiesManager.addProperty(mb, P_TYPE, msg.getMessageType()
					.name());
			JivePropertiesManager.addProperty(mb, P_FROM_NAME,
					msg.getFromUserName());
			JivePropertiesManager.addProperty(mb, P_TIME, msg.getTime());
			// Only the properties for this message type are added. Other types carry just the
			// type, sender name and time.
			switch (msg.getMessageType()) {
			case sound:
				JivePropertiesManager.addProperty(mb, P_DURATION,
						msg.getDuration());
				break;
			case image:
				JivePropertiesManager.addProperty(mb, P_WIDTH, msg.getWidth());
				JivePropertiesManager.addProperty(mb, P_HEIGHT, msg.getHeight());
				JivePropertiesManager.addProperty(mb, P_DRAW, msg.getDraw());
				break;
			case file:
				JivePropertiesManager.addProperty(mb, P_FILE_NAME,
						msg.getFileName());
				JivePropertiesManager.addProperty(mb, P_FILE_SIZE,
						msg.getFileSize());
				break;
			default:
				break;
			}
			// Asks the peer's client to answer with a receipt that carries this stanza id.
			DeliveryReceiptRequest.addTo(mb);
			// True only means the stanza was handed to the connection, not that it was delivered.
			conn.sendStanza(mb.build());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "send failed: " + e);
			return false;
		}
	}

	// ************************* 接收 ***************************/

	private final StanzaListener mMessageListener = new StanzaListener() {
		@Override
		public void processStanza(Stanza stanza) {
			if (!(stanza instanceof Message)) {
				return;
			}
			ChatMessage msg = toChatMessage((Message) stanza);
			if (msg != null) {
				ChatMessageProcessor.getInstance().onNewMessage(msg);
			}
		}
	};

	private final ReceiptReceivedListener mReceiptListener = new ReceiptReceivedListener() {
		@Override
		public void onReceiptReceived(Jid fromJid, Jid toJid, String receiptId,
				Stanza receipt) {
			// Receipts without a sender or an id are dropped.
			if (fromJid == null || TextUtils.isEmpty(receiptId)) {
				return;
			}
			// A receipt comes from the peer, so the peer's uid serves as fromUid and toUid and
			// names the thread.
			String peerUid = uidOf(fromJid);
			// The receipt is turned into a received-type message that carries the msgId doSend
			// used as the stanza id.
			ChatMessage msg = new ChatMessage();
			msg.setMessageType(ChatMessage.MESSAGE_TYPE.received);
			msg.setMsgId(receiptId);
			msg.setFrom(fromJid.asBareJid().toString());
			msg.setFromUid(peerUid);
			msg.setToUid(peerUid);
			msg.setThread(peerUid);
			msg.setTime(System.currentTimeMillis());
			msg.setInBound(true);
			// 聊天界面没开着时也把送达状态存下来
			msg.setMsgStatus(ChatMessage.STATUS_DELIVERED);
			ChatMessageDbAdapter.getInstance().updateChatMessage(msg);
			ChatMessageProcessor.getInstance().onNewMessage(msg);
		}
	};

	private ChatMessage toChatMessage(Message stanza) {
		Jid from = stanza.getFrom();
		if (from == null) {
			return null;
		}
		String fromUid = uidOf(from);
		// Incoming messages are addressed to the uid this connection logged in as.
		String myUid = mLoginUid;
		ChatMessage msg = new ChatMessage();
		String id = stanza.getStanzaId();
		// A stanza without an id gets a random 32-character hex id, which is a UUID with its
		// dashes removed.
		msg.setMsgId(TextUtils.isEmpty(id) ? java.util.UUID.randomUUID()
				.toString().replace("-", "") : id);
		// A sender without a local part, such as a bare server domain, defaults to notice, and
		// other senders default to text. A msgType property overrides this, and an unknown name
		// such as "foo" falls back to text.
		ChatMessage.MESSAGE_TYPE type = from.getLocalpartOrNull() == null ? ChatMessage.MESSAGE_TYPE.notice
				: ChatMessage.MESSAGE_TYPE.text;
		String typeName = str(stanza, P_TYPE, "");
		if (!TextUtils.isEmpty(typeName)) {
			try {
				type = ChatMessage.MESSAGE_TYPE.valueOf(typeName);
			} catch (IllegalArgumentException e) {
				type = ChatMessage.MESSAGE_TYPE.text;
			}
		}
		msg.setMessageType(type);
		msg.setBody(stanza.getBody());
		msg.setFrom(from.asBareJid().toString());
		msg.setFromUid(fromUid);
		// Falls back to the sender uid when no fromName property is present.
		msg.setFromUserName(str(stanza, P_FROM_NAME, fromUid));
		msg.setToUid(myUid);
		// 收到的消息不带接收者名字，会话以发送者命名（见 ChatMessageProcessor）
		msg.setToUserName("");
		msg.setThread(fromUid);
		// A missing time becomes the receive time. Numeric properties are narrowed here, so a
		// width sent as the string "640.0" parses to 640.0 and is stored as 640.
		msg.setTime(num(stanza, P_TIME, System.currentTimeMillis()).longValue());
		msg.setDuration(num(stanza, P_DURATION, 0).floatValue());
		msg.setWidth(num(stanza, P_WIDTH, 0).intValue());
		msg.setHeight(num(stanza, P_HEIGHT, 0).intValue());
		msg.setDraw(num(stanza, P_DRAW, 0).intValue());
		msg.setFileName(str(stanza, P_FILE_NAME, ""));
		msg.setFileSize(str(stanza, P_FILE_SIZE, ""));
		msg.setInBound(true);
		return msg;
	}

	/**
	 * Returns the JID's local part when present, so 123@host/res gives 123. Otherwise it returns
	 * the bare JID, such as host.
	 */
	private static String uidOf(Jid jid) {
		return jid.getLocalpartOrNull() != null ? jid.getLocalpartOrNull()
				.toString() : jid.asBareJid().toString();
	}

	/**
	 * Any non-null property becomes its String.valueOf form, and a missing one gives def.
	 */
	private static String str(Message m, String name, String def) {
		Object v = JivePropertiesManager.getProperty(m, name);
		return v == null ? def : String.valueOf(v);
	}

	/**
	 * A Number property is returned as it is. Any other value is parsed as a double, and a missing
	 * or unparsable value gives def.
	 */
	private static Number num(Message m, String name, Number def) {
		Object v = JivePropertiesManager.getProperty(m, name);
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v != null) {
			try {
				return Double.valueOf(String.valueOf(v));
			} catch (NumberFormatException ignored) {
			}
		}
		return def;
	}
}

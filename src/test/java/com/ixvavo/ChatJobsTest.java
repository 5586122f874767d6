package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.ixvavo.service.CoreServiceManager;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.msg.MsgMainActivity;
import com.ixvavo.ui.travel.TravelGoodsActivity;
import com.ixvavo.ui.travel.TravelShowActivity;
import com.yj.chat.ChatMessage;
import com.yj.chat.Constants;
import com.yj.chat.JIDUtils;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.chat.ui.ChatActivity;
import com.yj.main.MainActivity;

/**
 * Chat between two users through the chat server stand-in: the app's user on the real screens, the other user
 * as a plain Smack client speaking the app's wire format (CoreServiceManager: body plus Jive properties).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * twoUsers bumps this counter so the emails differ even when two calls fall in the same
	 * millisecond.
	 */
	private static int seq;
	/**
	 * twoUsers sets this field and the tests read it; closePeer disconnects it and clears it.
	 */
	static Peer peer;

	/** The other user: a Smack client that answers delivery receipts and keeps what it receives. */
	static class Peer {
		final UserModel user;
		final XMPPTCPConnection conn;
		/**
		 * Filled by the stanza listener as messages arrive and drained by receive or a direct
		 * poll; a LinkedBlockingQueue is thread-safe.
		 */
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

		Peer(UserModel user, String password) throws Exception {
			this.user = user;
			conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(Constants.XMPP_DOMAIN)
					.setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
					.setSecurityMode(SecurityMode.disabled).build());
			// Automatic receipts answer each receipt request the app sends with a message, which
			// is how the app learns a message was delivered.
			DeliveryReceiptManager.getInstanceFor(conn).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
			// Only chat-type messages with a body are queued, so receipts and other stanzas never
			// reach the inbox.
			conn.addSyncStanzaListener(s -> inbox.add((Message) s),
					new AndFilter(MessageTypeFilter.CHAT, MessageWithBodiesFilter.INSTANCE));
			// Logs in with the user id as the name, the same form the register flow gives the chat
			// account.
			conn.connect().login(user.getU_id(), password);
		}

		/** The next message to this user, running the app's main looper meanwhile. */
		Message receive() {
			// The wait's result is ignored; an inbox still empty after 15 s fails at the assertion
			// below.
			TestHost.idleUntil(() -> !inbox.isEmpty(), 15000);
			Message m = inbox.poll();
			assertNotNull("the peer got no message", m);
			return m;
		}

		/** Sends a chat message as the app does: the body and the properties msgType, fromName, time, ... */
		void send(String toUid, ChatMessage.MESSAGE_TYPE type, String body, Object... props) throws Exception {
			// Each message gets a fresh random stanza id and goes to the bare JID that JIDUtils
			// builds from the uid, typed chat.
			MessageBuilder mb = StanzaBuilder.buildMessage(java.util.UUID.randomUUID().toString()).to(JidCreate.entityBareFrom(JIDUtils.formatUid(toUid)))
					.ofType(Message.Type.chat).setBody(body);
			// The enum constant's name goes out as msgType, such as text or guide.
			JivePropertiesManager.addProperty(mb, "msgType", type.name());
			JivePropertiesManager.addProperty(mb, "fromName", user.getU_name());
			JivePropertiesManager.addProperty(mb, "time", System.currentTimeMillis());
			// Extra properties come as name and value pairs after the three defaults. With props
			// ("time", 5), one pair is added and the loop stops at i = 2. A trailing unpaired
			// element is skipped because i + 1 must stay below the length.
			for (int i = 0; i + 1 < props.length; i += 2) {
				JivePropertiesManager.addProperty(mb, (String) props[i], props[i + 1]);
			}
			// Asks the receiver for a delivery receipt.
			DeliveryReceiptRequest.addTo(mb);
			conn.sendStanza(mb.build());
		}
	}

	static Object prop(Message m, String name) {
		return JivePropertiesManager.getProperty(m, name);
	}

	/**
	 * Registers the other user (with their Smack client) and then the app's user, logged in with their chat
	 * service started as LoginActivity leaves it, on a device with storage and a media stack.
	 */
	static UserModel twoUsers() throws Exception {
		// The backend and mounted storage must be in place before any user is created.
		TestHost.backend();
		TestHost.mountStorage();
		// the device plays every sound, two seconds long
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The current time plus the counter makes both emails new on every call.
		String run = System.currentTimeMillis() + "-" + (++seq);
		// The peer registers and connects first. The app user logs in last, so it is the current
		// login when the core service starts.
		peer = new Peer(TestHost.loginAs("小红", "hong" + run + "@example.org", "pw123456"), "pw123456");
		UserModel me = TestHost.loginAs("小明", "ming" + run + "@example.org", "pw123456");
		CoreServiceManager.getInstance().startCoreService();
		return me;
	}

	@After
	public void closePeer() {
		// peer is null when a test never reached twoUsers; otherwise its connection is closed so
		// the next test connects afresh.
		if (peer != null) {
			peer.conn.disconnect();
			peer = null;
		}
	}

	/** ChatActivity as the user page (CommonSingle) opens it, in front. */
	static ActivityController<ChatActivity> openChat(String uid, String name) {
		// Carries the peer's uid and name and an empty avatar, the extras the chat screen reads.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_to_user_id", uid)
				.putExtra("chat_to_user_name", name).putExtra("chat_to_user_avatar", "");
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, i).setup();
		// Gives the screen window focus and runs the looper for 100 ms before the test uses it.
		c.windowFocusChanged(true);
		TestHost.idle(100);
		return c;
	}

	static ListAdapter chatAdapter(Activity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.chat_lv);
		// The chat list has header or footer views, so ListView wraps the chat adapter in a
		// HeaderViewListAdapter. Counts and positions here are of chat rows only.
		return ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static int rows(Activity chat) {
		return chatAdapter(chat).getCount();
	}

	/** The view of one row of the chat, as the list shows it. */
	static View row(Activity chat, int row) {
		// A null convertView makes the adapter build a new view on each call, not the one the list
		// shows.
		return chatAdapter(chat).getView(row, null, (ListView) chat.findViewById(R.id.chat_lv));
	}

	static CharSequence text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText();
	}

	static String rowText(Activity chat, int row) {
		return text(row(chat, row), R.id.talk_box_content).toString();
	}

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow lists every notification posted and not cancelled.
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void openAChatShowsItsHistoryAndOlderPagesOnPull() throws Exception {
		UserModel me = twoUsers();
		ActivityController<ChatActivity> first = openChat(peer.user.getU_id(), "小红");
		long t0 = System.currentTimeMillis();
		// Times t0 + 1 to t0 + 20 fix the order, and the open chat must show all 20 messages.
		for (int i = 1; i <= 20; i++) {
			peer.send(me.getU_id(), ChatMessage.MESSAGE_TYPE.text, "第" + i + "条", "time", t0 + i);
		}
		assertTrue(TestHost.idleUntil(() -> rows(first.get()) == 20, 15000));
		TestHost.idle(1000);
		assertTrue("no notification while the chat is open", notifications().isEmpty());
		// Closing this screen leaves the history in the database for a fresh screen to load.
		first.pause().stop().destroy();

		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		assertEquals("小红", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// Reopened, the chat loads a page of 15 from the newest, messages 6 to 20; the 5 older
		// ones wait for a pull.
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 15, 5000));
		assertEquals("第6条", rowText(chat, 0));
		assertEquals("第20条", rowText(chat, 14));

		pullDown((ListView) chat.findViewById(R.id.chat_lv));
		// The pull adds the 5 older messages, so message 1 is first and message 6 moves to
		// position 5.
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 20, 5000));
		assertEquals("第1条", rowText(chat, 0));
		assertEquals("第6条", rowText(chat, 5));
	}

	/** The user's pull-down gesture at the top of the list. */
	static void pullDown(ListView lv) {
		// Scrolls to the top and lets the list settle, so the drag starts at the first row.
		lv.setSelection(0);
		TestHost.idle(50);
		// Sends a DOWN at y 100, then twelve MOVEs from 150 to 700 in steps of 50, each at time t
		// + y, then an UP at 700 at t + 800. That is a 600-pixel downward drag.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int y = 150; y <= 700; y += 50) {
			lv.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 700, 0));
	}

	@Test
	public void sendTextWithAnEmoticonShowsOnBothSidesAndLastInTheList() throws Exception {
		UserModel me = twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		chat.findViewById(R.id.chat_smile_btn).performClick();
		GridView smileys = (GridView) chat.findViewById(R.id.chat_smiley_grid);
		// Grid item 0 goes into the input as its text code, which the body below shows before the
		// typed text.
		smileys.performItemClick(null, 0, 0);
		((TextView) chat.findViewById(R.id.chat_input_et)).append("你好");
		// With text in the input, the send button is visible.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_send_btn).getVisibility());
		chat.findViewById(R.id.chat_send_btn).performClick();

		Message m = peer.receive();
		// On the wire the smiley stays as its code, and the properties carry the type name and the
		// sender's name.
		assertEquals("[微笑]你好", m.getBody());
		assertEquals("text", prop(m, "msgType"));
		assertEquals("小明", prop(m, "fromName"));
		// Sending clears the input.
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.chat_input_et).toString());
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 1, 5000));
		CharSequence shown = text(row(chat, 0), R.id.talk_box_content);
		// On screen the code is drawn as exactly one ImageSpan, followed by the typed text.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		assertTrue(shown.toString().endsWith("你好"));
		// The database keeps the raw body with the code, as it was sent.
		assertEquals("[微笑]你好", ChatMessageDbAdapter.getInstance()
				.getChatMsgsOfAccountOrderByTime(JIDUtils.formatUid(peer.user.getU_id()), 0, me.getU_id()).get(0).getBody());

		// the messages tab lists the conversation with it last
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 3)).setup().get();
		// MainActivity was opened with the extra "to" = 3, and it hosts the messages list as its
		// current local activity.
		MsgMainActivity list = (MsgMainActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView threads = (ListView) list.findViewById(R.id.threads_lv);
		assertTrue(TestHost.idleUntil(() -> threads.getAdapter().getCount() > 0, 5000));
		// The first conversation row names the peer and ends with the last text sent.
		View first = threads.getAdapter().getView(0, null, threads);
		assertEquals("小红", text(first, R.id.conversation_chat_to_name).toString());
		assertTrue(text(first, R.id.conversation_text).toString().endsWith("你好"));

		// and the other user answers: it shows in the chat
		peer.send(me.getU_id(), ChatMessage.MESSAGE_TYPE.text, "[大笑]好呀");
		// The peer's reply arrives while the chat is open and becomes the second row.
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 2, 10000));
		assertTrue(rowText(chat, 1).endsWith("好呀"));
	}

	@Test
	public void messagesWhileElsewhereNotifyOnceAndCountUnreadUntilTheChatOpens() throws Exception {
		UserModel me = twoUsers();
		// Only the main screen is open, so incoming messages are not shown in a chat.
		ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainC.get();
		long t0 = System.currentTimeMillis();
		String[] burst = { "在吗", "明天去西湖", "好不好" };
		for (int i = 0; i < burst.length; i++) {
			peer.send(me.getU_id(), ChatMessage.MESSAGE_TYPE.text, burst[i], "time", t0 + i);
		}
		// Waits for the first notification, then runs a full 1.5 s more, because the condition is
		// never true. Any later post from the burst would show up in that time.
		assertTrue(TestHost.idleUntil(() -> !notifications().isEmpty(), 10000));
		TestHost.idleUntil(() -> false, 1500);
		Notification n = notifications().get(0);
		// The ticker is the sender's name, a colon, and the last message of the burst.
		assertEquals("小红:好不好", n.tickerText.toString());
		// The notification's pending intent opens MainActivity with the sender's uid as the chat
		// target.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(peer.user.getU_id(), open.getStringExtra("chat_to_user_id"));
		// This badge belongs to the fourth tab, at child index 3 of the tab bar.
		TextView tabBadge = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3)
				.findViewById(R.id.main_tab_badge);
		// one notification for the burst: the tab counts it once
		assertEquals(View.VISIBLE, tabBadge.getVisibility());
		assertEquals("1", tabBadge.getText().toString());

		// the notification opens the messages tab: the conversation with 3 unread
		mainC.newIntent(open);
		// Handing the notification's intent to the running MainActivity switches it to the
		// messages list and hides the tab badge.
		MsgMainActivity list = (MsgMainActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.GONE, tabBadge.getVisibility());
		ListView threads = (ListView) list.findViewById(R.id.threads_lv);
		assertTrue(TestHost.idleUntil(() -> threads.getAdapter().getCount() > 0, 5000));
		View first = threads.getAdapter().getView(0, null, threads);
		assertEquals("小红", text(first, R.id.conversation_chat_to_name).toString());
		assertEquals("好不好", text(first, R.id.conversation_text).toString());
		// The conversation row counts one unread message for each of the three messages sent.
		assertEquals("3", text(first, R.id.conversation_badge).toString());

		// Clicking the row starts ChatActivity for the peer, and that screen is then built from
		// the started intent.
		threads.performItemClick(first, 0, 0);
		Intent chatIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(peer.user.getU_id(), chatIntent.getStringExtra("chat_to_user_id"));
		ActivityController<ChatActivity> chatC = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
		chatC.windowFocusChanged(true);
		ChatActivity chat = chatC.get();
		assertEquals("小红", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 3, 5000));
		assertEquals("在吗", rowText(chat, 0));
		// Opening the conversation removes its notification.
		assertTrue(notifications().isEmpty());

		// After the chat closes and the main screen resumes, the row's unread badge is hidden.
		chatC.pause().stop().destroy();
		mainC.pause().resume();
		assertTrue(TestHost.idleUntil(() -> threads.getAdapter().getCount() > 0
				&& threads.getAdapter().getView(0, null, threads).findViewById(R.id.conversation_badge)
						.getVisibility() == View.GONE, 5000));
	}

	@Test
	public void theReceiptMarksTheSentMessageDelivered() throws Exception {
		UserModel me = twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		TestHost.type(chat, R.id.chat_input_et, "收到请回复");
		chat.findViewById(R.id.chat_send_btn).performClick();
		Message m = peer.receive();
		// The row's status area shows the delivered text once the peer's automatic receipt is
		// back.
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 1
				&& "已送达".equals(text(row(chat, 0), R.id.talk_box_item_status_area).toString()), 10000));
		// The stored message is marked STATUS_DELIVERED, and its id is the stanza id the peer
		// received, the id a receipt refers to.
		assertEquals(ChatMessage.STATUS_DELIVERED, ChatMessageDbAdapter.getInstance()
				.getChatMsgsOfAccountOrderByTime(JIDUtils.formatUid(peer.user.getU_id()), 0, me.getU_id()).get(0)
				.getMsgStatus());
		assertEquals(m.getStanzaId(), ChatMessageDbAdapter.getInstance()
				.getChatMsgsOfAccountOrderByTime(JIDUtils.formatUid(peer.user.getU_id()), 0, me.getU_id()).get(0)
				.getMsgId());
	}

	@Test
	public void theTruthQuestionIsSentAsTextExceptToTheSecretary() throws Exception {
		twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		// The question button is visible in a chat with an ordinary user.
		View ask = chat.findViewById(R.id.zhenxinhua);
		assertEquals(View.VISIBLE, ask.getVisibility());
		ask.performClick();
		String body = peer.receive().getBody();
		Map<String, Object> asked = null;
		// Finds the stored question whose content opens the body; if several match, the last one
		// wins.
		for (Map<String, Object> q : TestHost.backend().store.questions) {
			if (body.startsWith("Q:" + q.get("pq_content") + "\n")) {
				asked = q;
			}
		}
		assertNotNull(body, asked);
		StringBuilder expected = new StringBuilder("Q:" + asked.get("pq_content"));
		// Each option from A to F with non-empty text adds a line with its letter and text. A
		// question with only A and B filled gives the question line, the A line, the B line, and
		// then the closing line.
		for (String o : new String[] { "A", "B", "C", "D", "E", "F" }) {
			if (!"".equals(asked.get("pq_option" + o))) {
				expected.append("\n" + o + " " + asked.get("pq_option" + o));
			}
		}
		assertEquals(expected + "\n我先回答", body);
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 1 && rowText(chat, 0).equals(body), 5000));

		// an answer handed in by the question screen goes out once, not again when the screen is rebuilt
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_to_user_id", peer.user.getU_id())
				.putExtra("chat_to_user_name", "小红").putExtra("chat_to_user_msg", "我的回答：A");
		// Building the screen with the chat_to_user_msg extra sends that text once.
		ActivityController<ChatActivity> answered = Robolectric.buildActivity(ChatActivity.class, answer).setup();
		assertEquals("我的回答：A", peer.receive().getBody());
		// Recreating the screen reuses the same intent, and after 1 s the peer's inbox is still
		// empty, so the answer did not go out again.
		answered.recreate();
		TestHost.idle(1000);
		assertNull(peer.inbox.poll());

		// In the chat with uid "3", the question button is hidden.
		ChatActivity secretary = openChat("3", "无期小秘书").get();
		assertEquals(View.GONE, secretary.findViewById(R.id.zhenxinhua).getVisibility());
	}

	@Test
	public void cardsInAChatOpenTheirScreens() throws Exception {
		UserModel me = twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		long t0 = System.currentTimeMillis();
		// Each card's body is JSON that matches its msgType, and times t0 to t0 + 2 fix the row
		// order.
		peer.send(me.getU_id(), ChatMessage.MESSAGE_TYPE.guide,
				"{\"u_id\":\"g77\",\"u_name\":\"导游老王\",\"gu_location\":\"杭州\"}", "time", t0);
		peer.send(me.getU_id(), ChatMessage.MESSAGE_TYPE.travel, "{\"mt_id\":\"m88\",\"mt_title\":\"西湖三日\"}", "time",
				t0 + 1);
		peer.send(me.getU_id(), ChatMessage.MESSAGE_TYPE.itinerary,
				"{\"t_id\":\"t99\",\"t_title\":\"千岛湖特价\",\"url\":\"http://wap.travelapp.example/t99\"}", "time", t0 + 2);
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 3, 10000));

		// The guide card's row text starts with the guide's name, and tapping its bubble opens the
		// guide page with the u_id from the JSON.
		assertTrue(rowText(chat, 0).startsWith("导游老王"));
		row(chat, 0).findViewById(R.id.talk_box_bubble).performClick();
		Intent guide = shadowOf(chat).getNextStartedActivity();
		assertEquals(GuiderSingleActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("g77", guide.getStringExtra("uId"));

		// The travel card shows its title and opens the travel page with mt_id.
		assertEquals("西湖三日", rowText(chat, 1));
		row(chat, 1).findViewById(R.id.talk_box_bubble).performClick();
		Intent travel = shadowOf(chat).getNextStartedActivity();
		assertEquals(TravelShowActivity.class.getName(), travel.getComponent().getClassName());
		assertEquals("m88", travel.getStringExtra("mt_id"));

		// The itinerary card opens the goods page with the url from its JSON.
		row(chat, 2).findViewById(R.id.talk_box_bubble).performClick();
		Intent goods = shadowOf(chat).getNextStartedActivity();
		assertEquals(TravelGoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("http://wap.travelapp.example/t99", goods.getStringExtra("url"));

		// The avatar on a received row opens the sender's user page with the peer's uid, not any
		// id from the card.
		row(chat, 2).findViewById(R.id.talk_box_avatar_img).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(CommonSingle.class.getName(), page.getComponent().getClassName());
		assertEquals(peer.user.getU_id(), page.getStringExtra("uId"));
	}

	@Test
	public void offlineSendIsRefusedAndTheTextKept() throws Exception {
		twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device counts as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		TestHost.type(chat, R.id.chat_input_et, "在吗");
		chat.findViewById(R.id.chat_send_btn).performClick();
		// The refusal toast shows immediately, and the typed text stays in the input.
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals("在吗", text(chat.getWindow().getDecorView(), R.id.chat_input_et).toString());
		// After 1.5 s the peer has received nothing and the chat has no row, so nothing was sent
		// or stored.
		TestHost.idleUntil(() -> false, 1500);
		assertNull(peer.inbox.poll());
		assertEquals(0, rows(chat));
	}
}

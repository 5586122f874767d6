package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.jxmpp.jid.impl.JidCreate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixvavo.model.UserModel;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.login.LoginActivity;
import com.ixvavo.ui.mine.MineMainActivity;
import com.ixvavo.ui.msg.MsgMainActivity;
import com.yj.chat.Constants;
import com.yj.chat.GlobalData;
import com.yj.common.AppSingleton;
import com.yj.main.MainActivity;
import com.yj.main.SplashActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;

/**
 * The shell's jobs as a user runs them from the app's start, against the backend and chat server stand-ins: the
 * splash of a logged-in user, the mine tab and its login, the profile, contacts, notices, the messages tab, pushes
 * and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	@Test
	public void splashChecksALoggedInUsersAccessIdThenOpensTheMainScreen() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		JSONObject alice = TestHost.post("/api/user/register20",
				"name=Alice&email=alice.splash@example.org&password=alice123").getJSONObject("data");
		UserModel before = new UserModel();
		before.setU_id(alice.getString("u_id"));
		before.setU_password("alice123");
		SharedPreferenesManager.saveLogin(before);
		SharedPreferenesManager.saveVlaueByKey("isfirstopen", GlobalData.APP_VERSION);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(TestHost.idleUntil(() -> !SharedPreferenesManager.getVlaueByKey("accessid").isEmpty(), 10000));
		TestHost.idle(3100);
		TestHost.follow(splash, MainActivity.class);
		assertEquals(alice.getString("u_access_id"), SharedPreferenesManager.getVlaueByKey("accessid"));
		assertEquals("Alice", SharedPreferenesManager.getCurrentLogin().getU_name());
		// the chat login of the next start needs the password kept
		assertEquals("alice123", SharedPreferenesManager.getCurrentLogin().getU_password());

		// a saved login the backend doesn't know gets no access id: the splash waits 5 s more, then gives up
		UserModel gone = new UserModel();
		gone.setU_id("999999999999");
		SharedPreferenesManager.saveLogin(gone);
		SplashActivity stuck = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestHost.idleUntil(() -> false, 1000);
		TestHost.idle(8100);
		assertTrue(stuck.isFinishing());
		assertEquals("网络环境较差,请在网络环境较好时初始化本应用", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(stuck).getNextStartedActivity());
	}

	@Test
	public void logInFromTheMineTabThenAChatMessageArrivesInTheMessagesTab() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		JSONObject bob = TestHost.post("/api/user/register20", "name=Bob&email=bob.mine@example.org&password=bob12345")
				.getJSONObject("data");
		TestHost.post("/api/user/register20", "name=Mina&email=mina.mine@example.org&password=mina1234");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 4)).setup().get();
		MineMainActivity mine = (MineMainActivity) main.getLocalActivityManager().getCurrentActivity();

		mine.findViewById(R.id.mine_login).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		TestHost.type(login, R.id.et_email, "mina.mine@example.org");
		TestHost.type(login, R.id.et_password, "mina1234");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.idleUntil(login::isFinishing, 10000));
		returnToTab(main, "mine", toLogin, login);
		UserModel me = SharedPreferenesManager.getCurrentLogin();
		assertEquals(me.getU_id(), JPushInterface.sAlias);
		assertEquals("Mina", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
		assertTrue(mine.findViewById(R.id.mine_avatar).isShown());
		mine.findViewById(R.id.mine_page).performClick();
		assertEquals(me.getU_id(), shadowOf(main).getNextStartedActivity().getStringExtra(CommonSingle.EXTRA_U_ID));

		// the login started the chat connection: Bob's message reaches this user (the host plays its sound)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		XMPPTCPConnection chat = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(Constants.XMPP_DOMAIN).setHost("127.0.0.1").setPort(5222)
				.setSecurityMode(SecurityMode.disabled).build());
		chat.connect().login(bob.getString("u_id"), "bob12345");
		AppSingleton.unreadNoticeCount = 2;
		for (String text : new String[] { "你好", "明天见" }) {
			MessageBuilder mb = StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom(me.getU_id() + "@"
					+ Constants.XMPP_DOMAIN)).ofType(Message.Type.chat).setBody(text);
			JivePropertiesManager.addProperty(mb, "fromName", "Bob");
			chat.sendStanza(mb.build());
		}
		TextView tabBadge = (TextView) ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3)
				.findViewById(R.id.main_tab_badge);
		assertTrue(TestHost.idleUntil(() -> tabBadge.isShown() && !tabBadge.getText().toString().equals("2"), 15000));
		chat.disconnect();

		// the messages tab: the notice entries with the unread notice count, the conversation with its unread count
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
		MsgMainActivity msg = (MsgMainActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("2", ((TextView) msg.findViewById(R.id.msg_notice_count)).getText().toString());
		ListView threads = (ListView) msg.findViewById(R.id.threads_lv);
		assertTrue(TestHost.idleUntil(() -> threads.getAdapter().getCount() == 1 && "2".equals(
				text(threads.getAdapter().getView(0, null, threads), R.id.conversation_badge)), 15000));
		View row = threads.getAdapter().getView(0, null, threads);
		assertEquals("Bob", text(row, R.id.conversation_chat_to_name));
		assertEquals("明天见", text(row, R.id.conversation_text));
	}

	/** Hands the result of a screen that a tab started to that tab, as the system does for an ActivityGroup's child. */
	private static void returnToTab(MainActivity main, String tab, ShadowActivity.IntentForResult request, Activity done)
			throws Exception {
		java.lang.reflect.Method dispatch = android.app.ActivityGroup.class.getDeclaredMethod("dispatchActivityResult",
				String.class, int.class, int.class, Intent.class, android.app.ComponentCaller.class, String.class);
		dispatch.setAccessible(true);
		dispatch.invoke(main, tab, request.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent(),
				null, "ACTIVITY_RESULT");
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

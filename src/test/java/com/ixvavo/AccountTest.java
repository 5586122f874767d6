package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;

import com.ixvavo.stub.BackendServer;
import com.ixvavo.ui.login.LoginActivity;
import com.ixvavo.ui.login.RegisterActivity;
import com.yj.chat.Constants;
import com.yj.sharedpreferences.SharedPreferenesManager;

/** Register, then log in, against the backend stand-in; the chat server stand-in gets the user's account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerMakesTheUserAndTheirChatAccountThenLogInSavesTheLogin() throws Exception {
		BackendServer backend = TestHost.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = TestHost.follow(login, RegisterActivity.class);
		TestHost.type(register, R.id.et_username, "小明");
		TestHost.type(register, R.id.et_email, "ming@example.org");
		TestHost.type(register, R.id.et_password, "secret12");
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(TestHost.idleUntil(register::isFinishing, 10000));

		Map<String, Object> user = backend.store.users.values().stream()
				.filter(u -> "ming@example.org".equals(u.get("u_email"))).findFirst().get();
		String uid = (String) user.get("u_id");
		assertEquals("小明", user.get("u_name"));
		assertEquals(uid, SharedPreferenesManager.getCurrentLogin().getU_id());
		XMPPTCPConnection chat = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(Constants.XMPP_DOMAIN).setHostAddress(InetAddress.getByName("127.0.0.1"))
				.setPort(5222).setSecurityMode(SecurityMode.disabled).build());
		chat.connect().login(uid, "secret12");
		assertTrue(chat.isAuthenticated());
		chat.disconnect();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestHost.type(again, R.id.et_email, "ming@example.org");
		TestHost.type(again, R.id.et_password, "wrong-pass");
		again.findViewById(R.id.btn_login).performClick();
		TextView msg = (TextView) again.findViewById(R.id.tv_msg);
		assertTrue(TestHost.idleUntil(() -> msg.getText().length() > 0, 10000));
		assertEquals("邮箱或密码错误", msg.getText().toString());

		TestHost.type(again, R.id.et_password, "secret12");
		again.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.idleUntil(again::isFinishing, 10000));
		assertEquals(uid, SharedPreferenesManager.getCurrentLogin().getU_id());
		assertEquals(uid, JPushInterface.sAlias);
	}
}

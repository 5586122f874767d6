/*
 * Drives the account screens under Robolectric against the backend that TestHost starts. The tests
 * cover registering, which creates both the app user and a login on the chat server, and logging
 * in with a bad and then a good password. They also cover the proxy tunnel the login request
 * opens, the register form's field checks and terms box, the third-party buttons, and the
 * password-reset form. Each test builds LoginActivity, clicks through it, and takes over each
 * started screen with TestHost.follow. TestHost.idleUntil waits for results, and userByEmail reads
 * the backend's user store to check what the screens wrote.
 */
package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;

import com.ixvavo.stub.BackendServer;
import com.ixvavo.stub.Store;
import com.ixvavo.ui.login.ForgetPasswordActivity;
import com.ixvavo.ui.login.LoginActivity;
import com.ixvavo.ui.login.RegisterActivity;
import com.ixvavo.ui.login.XieYiActivity;
import com.ixvavo.wxapi.WXEntryActivity;
import com.yj.chat.Constants;
import com.yj.sharedpreferences.SharedPreferenesManager;

/**
 * The account jobs on the login screen and the screens it opens: register (the checks, the terms page), log in,
 * the third-party sign-in buttons, the password reset; against the backend stand-in, whose chat server stand-in
 * gets each new user's account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerMakesTheUserAndTheirChatAccountThenLogInSavesTheLogin() throws Exception {
		BackendServer backend = TestHost.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = TestHost.follow(login, RegisterActivity.class);
		assertFalse(login.isFinishing()); // it waits under the register screen for its result
		TestHost.type(register, R.id.et_username, "小明");
		TestHost.type(register, R.id.et_email, "ming@example.org");
		TestHost.type(register, R.id.et_password, "secret12");
		register.findViewById(R.id.btn_register).performClick();
		// The register screen finishing marks success; idleUntil gives it up to 10 s and returns
		// whether the condition held.
		assertTrue(TestHost.idleUntil(register::isFinishing, 10000));

		// The stored user's id is also the app's current login, so registering logs the user in.
		Map<String, Object> user = userByEmail("ming@example.org");
		String uid = (String) user.get("u_id");
		assertEquals("小明", user.get("u_name"));
		assertEquals(uid, SharedPreferenesManager.getCurrentLogin().getU_id());
		// A plain Smack connection to the local chat server, with TLS disabled, proves the chat
		// account exists. It logs in with the user id as the name and the password typed at
		// registration.
		XMPPTCPConnection chat = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(Constants.XMPP_DOMAIN).setHostAddress(InetAddress.getByName("127.0.0.1"))
				.setPort(5222).setSecurityMode(SecurityMode.disabled).build());
		chat.connect().login(uid, "secret12");
		assertTrue(chat.isAuthenticated());
		chat.disconnect();

		// A second login screen tries a wrong password first; the error appears in tv_msg once the
		// backend answers.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestHost.type(again, R.id.et_email, "ming@example.org");
		TestHost.type(again, R.id.et_password, "wrong-pass");
		again.findViewById(R.id.btn_login).performClick();
		TextView msg = (TextView) again.findViewById(R.id.tv_msg);
		assertTrue(TestHost.idleUntil(() -> msg.getText().length() > 0, 10000));
		assertEquals("邮箱或密码错误", msg.getText().toString());

		// The right password finishes the screen, saves the same user as the current login, and
		// sets the push alias JPushInterface records to that user id.
		TestHost.type(again, R.id.et_password, "secret12");
		again.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.idleUntil(again::isFinishing, 10000));
		assertEquals(uid, SharedPreferenesManager.getCurrentLogin().getU_id());
		assertEquals(uid, JPushInterface.sAlias);
	}

	@Test
	public void logInGoesOverTlsEvenThroughADevicesProxy() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestHost.type(login, R.id.et_email, "tls@example.org");
		TestHost.type(login, R.id.et_password, "secret12");
		// TestHost.deviceProxy gives the listening socket the device uses as its proxy;
		// try-with-resources closes it and the accepted socket even when an assertion fails.
		try (java.net.ServerSocket proxy = TestHost.deviceProxy()) {
			login.findViewById(R.id.btn_login).performClick();
			try (java.net.Socket asked = proxy.accept()) {
				// Only the first request line is read, as ASCII; it names the target of the tunnel
				// the login opens.
				String first = new java.io.BufferedReader(new java.io.InputStreamReader(asked.getInputStream(),
						"US-ASCII")).readLine();
				// a tunnel to the https port, not the form in clear
				assertEquals("CONNECT api.travelapp.example:443 HTTP/1.1", first);
			}
		}
	}

	@Test
	public void registerRefusesWhatItsChecksRefuseAndTheTermsPageTicksTheBox() throws Exception {
		TestHost.backend();
		// Registering straight through the backend makes the last refused row's email already
		// taken.
		TestHost.post("/api/user/register20", "name=Used&email=used@example.org&password=secret12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regbutton).performClick();
		RegisterActivity register = TestHost.follow(login, RegisterActivity.class);
		// Each row holds the nickname, email, password and expected toast. The long nickname has
		// 11 Chinese characters and the long email has 1 + 40 + 12 = 53 characters. The passwords
		// of 5 and 17 characters are refused, while the 8-character secret12 passes those checks.
		String[][] refused = { { "", "a@example.org", "secret12", "昵称不能为空" },
				{ "一二三四五六七八九十一", "a@example.org", "secret12", "昵称不能超过10汉字，30个字符" },
				{ "Ann", "", "secret12", "邮箱不能为空" }, { "Ann", "ann.example.org", "secret12", "邮件格式不正确" },
				{ "Ann", "a" + "x".repeat(40) + "@example.org", "secret12", "邮箱不能超过50个字符" },
				{ "Ann", "a@example.org", "", "密码不能为空" }, { "Ann", "a@example.org", "12345", "密码必须大于6位小于16位" },
				{ "Ann", "a@example.org", "12345678901234567", "密码必须大于6位小于16位" },
				{ "Ann", "used@example.org", "secret12", "该邮箱已被注册" } };
		for (String[] r : refused) {
			TestHost.type(register, R.id.et_username, r[0]);
			TestHost.type(register, R.id.et_email, r[1]);
			TestHost.type(register, R.id.et_password, r[2]);
			register.findViewById(R.id.btn_register).performClick();
			// The toast may only come after a backend round trip, so this waits for it; the
			// assertion after it reports a mismatch.
			TestHost.idleUntil(() -> r[3].equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
			// A refusal keeps the register screen open for the next row.
			assertFalse(register.isFinishing());
		}

		// unticked terms refuse; the terms page, left by its agree button, ticks the box again
		TestHost.type(register, R.id.et_email, "ann@example.org");
		// Only the email changed, so the name Ann and the password secret12 remain from the last
		// row. Clicking the box unticks it, and registering is refused with the terms toast.
		register.findViewById(R.id.img_check).performClick();
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("请阅读服务条款", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.tv_agree_des).performClick();
		// The click starts the terms screen. It is built from that same intent, and its result
		// code is handed back to the register screen as the system would do on return.
		Intent terms = shadowOf(register).getNextStartedActivity();
		XieYiActivity xieYi = Robolectric.buildActivity(XieYiActivity.class, terms).setup().get();
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) xieYi.findViewById(R.id.webview)).getLastLoadedUrl());
		xieYi.findViewById(R.id.btn_next).performClick();
		shadowOf(register).receiveResult(terms, shadowOf(xieYi).getResultCode(), null);
		register.findViewById(R.id.btn_register).performClick();
		// With the box ticked again, the form registers and finishes, leaving Ann as the current
		// login.
		assertTrue(TestHost.idleUntil(register::isFinishing, 10000));
		assertEquals("Ann", SharedPreferenesManager.getCurrentLogin().getU_name());
		// No refused row created a user, so the lookup for their shared email finds nothing.
		assertEquals(null, userByEmail("a@example.org"));
	}

	@Test
	public void signInButtonsRunTheirCodeAndStayOnTheLoginScreenWhenNoSignInComes() throws Exception {
		// The controller is kept so that the screen can later be paused and resumed.
		org.robolectric.android.controller.ActivityController<LoginActivity> controller = Robolectric
				.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.btn_qq_login).performClick();
		assertEquals("第三方登录暂不可用", ShadowToast.getTextOfLatestToast());
		// Clearing the recorded toast makes the next assertion see a toast from the next button,
		// not the first one's.
		ShadowToast.reset();
		login.findViewById(R.id.btn_weibo_login).performClick();
		assertEquals("第三方登录暂不可用", ShadowToast.getTextOfLatestToast());

		// WeChat: the SendAuth request goes to the (absent) WeChat app; no code comes back on resume
		login.findViewById(R.id.btn_weixin_login).performClick();
		// After the click, LoginActivity.logincode holds 1.
		assertEquals(1, LoginActivity.logincode);
		// Pausing and resuming runs the screen's resume path while WXEntryActivity.code is still
		// null. The screen starts nothing, stays open and saves no user id.
		controller.pause().resume();
		assertEquals(null, WXEntryActivity.code);
		assertFalse(login.isFinishing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals("", SharedPreferenesManager.getCurrentLogin().getU_id());
	}

	@Test
	public void resetPasswordRefusesEmptyAndMalformedEmailsAndSendsForAKnownOne() throws Exception {
		BackendServer backend = TestHost.backend();
		// Registering directly with the backend gives the form a known email.
		TestHost.post("/api/user/register20", "name=Reset&email=reset@example.org&password=secret12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_forget_pwd).performClick();
		ForgetPasswordActivity forget = TestHost.follow(login, ForgetPasswordActivity.class);
		// A blank email, an address with no at sign, and an unregistered address each get their
		// own toast.
		String[][] refused = { { " ", "邮件不能为空" }, { "reset.example.org", "邮件格式不正确" },
				{ "nobody@example.org", "该邮箱未注册" } };
		for (String[] r : refused) {
			TestHost.type(forget, R.id.et_email, r[0]);
			forget.findViewById(R.id.btn_submit).performClick();
			TestHost.idleUntil(() -> r[1].equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// The refused unregistered address leaves no reset record in the store.
		assertFalse(backend.store.passwordResets.contains("nobody@example.org"));
		TestHost.type(forget, R.id.et_email, "reset@example.org");
		forget.findViewById(R.id.btn_submit).performClick();
		// The known address finishes the screen, shows the success toast and records a reset in
		// the store.
		assertTrue(TestHost.idleUntil(forget::isFinishing, 10000));
		assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.store.passwordResets.contains("reset@example.org"));
	}

	/**
	 * Scans every user in the backend's store and returns the first whose u_email matches, or null
	 * when none does.
	 */
	private static Map<String, Object> userByEmail(String email) throws Exception {
		Store store = TestHost.backend().store;
		// Locks the store so the scan does not run while other code holding the same lock changes
		// the users.
		synchronized (store) {
			for (Map<String, Object> u : store.users.values()) {
				if (email.equals(u.get("u_email"))) {
					return u;
				}
			}
		}
		return null;
	}
}

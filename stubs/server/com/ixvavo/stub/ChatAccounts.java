package com.ixvavo.stub;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * Makes a user's chat account on the chat server stand-in (prosody, stubs/prosody) by in-band registration,
 * as the real backend did when a user registered: the account is JIDUtils.formatUid(u_id) with the user's password.
 * The server is found through the same settings as the app's: xmpp.host / xmpp.port (127.0.0.1:5222 by default).
 */
class ChatAccounts {

	static final String DOMAIN = "im.travelapp.example";

	static boolean create(String uid, String password) {
		XMPPTCPConnection c = null;
		try {
			XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(DOMAIN)
					.setHostAddress(InetAddress.getByName(System.getProperty("xmpp.host", "127.0.0.1")))
					.setPort(Integer.parseInt(System.getProperty("xmpp.port", "5222")))
					.setSecurityMode(SecurityMode.disabled)
					.build();
			c = new XMPPTCPConnection(conf);
			c.connect();
			AccountManager am = AccountManager.getInstance(c);
			am.sensitiveOperationOverInsecureConnection(true);
			am.createAccount(Localpart.from(uid), password);
			return true;
		} catch (Exception e) {
			System.err.println("chat account for " + uid + " not made: " + e);
			return false;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}

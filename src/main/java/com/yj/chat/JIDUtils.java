/*
 * Converts between bare uids and XMPP accounts of the form uid@domain, dropping any /resource
 * part. Both methods return "" for null input, so callers never receive null.
 */
package com.yj.chat;

/**
 * uid 与 XMPP 账号（uid@域名）之间的转换。
 */
public class JIDUtils {

	/** "123" -> "123@域名"；空值返回 ""，已是账号形式的原样返回（去掉资源名） */
	public static String formatUid(String uid) {
		if (uid == null || uid.length() == 0) {
			return "";
		}
		if (uid.indexOf('@') >= 0) {
			return stripResource(uid);
		}
		return uid + "@" + Constants.XMPP_DOMAIN;
	}

	/** "123@域名/资源" -> "123" */
	public static String getUid(String account) {
		if (account == null) {
			return "";
		}
		String s = stripResource(account);
		int at = s.indexOf('@');
		// For example, "42@domain/phone" becomes "42@domain" and then "42"; input without an @ is
		// returned unchanged.
		return at >= 0 ? s.substring(0, at) : s;
	}

	private static String stripResource(String jid) {
		int slash = jid.indexOf('/');
		return slash >= 0 ? jid.substring(0, slash) : jid;
	}
}

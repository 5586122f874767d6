/*
 * Holds the XMPP connection settings. XMPP_RES gets a random suffix chosen once per process when
 * the class loads, so each run uses its own resource name.
 */
package com.yj.chat;

import java.util.Random;

public class Constants {

	public final static String XMPP_SERVER = "im.travelapp.example";	
	public final static String XMPP_DOMAIN = "im.travelapp.example";
	public final static int XMPP_PORT = 5222;
	private static String SUFFIX = "";
	static {
		// nextInt(10000) yields a value from 0 to 9999, appended as text to the empty suffix.
		SUFFIX += (new Random()).nextInt(10000);
	}
	public static String XMPP_RES = "mobile_client_android_" + SUFFIX;
	public final static String PENGYOU = "wqtx";
	public static final String BUG_DIR = "BUG";
}

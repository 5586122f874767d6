// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): its intent constants and the
// calls this project makes. There is no push service here: calls only remember what they are given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** JPush entry points; no connection is made, the alias, tags and push time are kept in fields. */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** What the app last handed over (read by tests). */
	public static boolean sInited;
	public static boolean sDebugMode;
	public static int sLatestNotificationNumber;
	public static String sAlias;
	public static Set<String> sTags = Collections.emptySet();
	public static Set<Integer> sPushDays;
	public static int sPushStartHour = -1, sPushEndHour = -1;
	/** Message ids passed to reportNotificationOpened, in order. */
	public static final java.util.List<String> sOpenedMsgIds = new java.util.ArrayList<String>();

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static void init(Context context) {
		sInited = true;
	}

	/** Spelled as in the SDK version the app uses. */
	public static void setLatestNotifactionNumber(Context context, int maxNum) {
		sLatestNotificationNumber = maxNum;
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		sOpenedMsgIds.add(msgId);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			sAlias = alias;
		}
		if (tags != null) {
			sTags = new LinkedHashSet<String>(tags);
		}
	}

	public static void setAlias(Context context, String alias) {
		setAliasAndTags(context, alias, null);
	}

	public static void setTags(Context context, Set<String> tags) {
		setAliasAndTags(context, null, tags);
	}

	/** Push is allowed on weekDays (0 = Sunday) from startHour to endHour; null days turn push off. */
	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		sPushDays = weekDays == null ? null : new LinkedHashSet<Integer>(weekDays);
		sPushStartHour = startHour;
		sPushEndHour = endHour;
	}
}

/*
 * Keeps one summary row per (peer account, own account) pair in ChatDbHelper.T_THREADS through a
 * single lazily created instance. insertOrUpdateThread merges a Conversation into that row and
 * adds to its unread count. getAllThreads reads one account's rows back into Conversation objects,
 * and clearUnreadCount resets a count. Null account strings are written and queried as empty
 * strings, so reads and writes match on the same key. Errors are logged through CLog and
 * swallowed, which leaves no change or an empty list.
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yj.chat.CLog;
import com.yj.chat.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话表：每个 (对方账号, 自己账号) 一行，记最后一条消息和未读数。
 */
public class ThreadsDbAdapter {
	/**
	 * Created on the first getInstance call; because getInstance is synchronized on the class, two
	 * threads cannot create two instances.
	 */
	private static ThreadsDbAdapter sInstance;

	private ThreadsDbAdapter() {
	}

	public static synchronized ThreadsDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new ThreadsDbAdapter();
		}
		return sInstance;
	}

	private SQLiteDatabase db() {
		return ChatDbHelper.getInstance().getWritableDatabase();
	}

	/**
	 * 新会话插入；已有会话更新最后一条消息，名字非空时更新名字，未读数加上 c.getUnreadCount()。
	 */
	public synchronized void insertOrUpdateThread(Conversation c) {
		// A thread without a peer account is never stored; a null own account becomes an empty
		// string, both in the lookup key and in the inserted row.
		if (c == null || TextUtils.isEmpty(c.getChatToAccount())) {
			return;
		}
		SQLiteDatabase db = db();
		String[] key = new String[] { c.getChatToAccount(),
				nn(c.getMyAccout()) };
		try {
			// The old count is read and the new row written in one transaction, so the sum comes
			// from the row's current value. If anything throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back.
			db.beginTransaction();
			Cursor cur = db.rawQuery("SELECT unread_count FROM "
					+ ChatDbHelper.T_THREADS
					+ " WHERE chat_to_account = ? AND my_account = ?", key);
			boolean exists;
			int unread = 0;
			try {
				exists = cur.moveToFirst();
				if (exists) {
					unread = cur.getInt(0);
				}
			} finally {
				cur.close();
			}
			ContentValues cv = new ContentValues();
			cv.put("last_msg_text", nn(c.getLastMsgText()));
			cv.put("last_msg_time", c.getLastMsgTime());
			// Adds rather than replaces, and a negative incoming count counts as zero: stored 3
			// plus incoming 2 gives 5, while stored 3 plus incoming -1 stays 3.
			cv.put("unread_count", unread + Math.max(0, c.getUnreadCount()));
			// An update with an empty name keeps the stored name; an insert always writes a name,
			// empty when none is given.
			if (!TextUtils.isEmpty(c.getChatToUserName()) || !exists) {
				cv.put("chat_to_user_name", nn(c.getChatToUserName()));
			}
			if (exists) {
				db.update(ChatDbHelper.T_THREADS, cv,
						"chat_to_account = ? AND my_account = ?", key);
			} else {
				cv.put("chat_to_account", c.getChatToAccount());
				cv.put("my_account", nn(c.getMyAccout()));
				db.insert(ChatDbHelper.T_THREADS, null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			CLog.e(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 会话列表：自己账号（uid@域名）的全部会话，最近的在前；getUnreadCount() 为该会话的未读数。
	 */
	public List<Conversation> getAllThreads(String myAccount) {
		List<Conversation> list = new ArrayList<Conversation>();
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT chat_to_account, my_account, chat_to_user_name,"
					+ " last_msg_text, last_msg_time, unread_count FROM "
					+ ChatDbHelper.T_THREADS
					+ " WHERE my_account = ? ORDER BY last_msg_time DESC",
					new String[] { nn(myAccount) });
			// On a query failure the list built so far is returned, which may be empty.
			while (c.moveToNext()) {
				Conversation conv = new Conversation();
				conv.setChatToAccount(c.getString(0));
				conv.setMyAccout(c.getString(1));
				conv.setChatToUserName(nn(c.getString(2)));
				conv.setLastMsgText(nn(c.getString(3)));
				conv.setLastMsgTime(c.getLong(4));
				conv.setUnreadCount(c.getInt(5));
				list.add(conv);
			}
		} catch (Exception e) {
			CLog.e(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** 未读数清零（打开该会话时） */
	public synchronized void clearUnreadCount(String chatToAccount,
			String myAccount) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("unread_count", 0);
			// Updates nothing when no row matches the pair, and leaves every other column as it
			// was.
			db().update(ChatDbHelper.T_THREADS, cv,
					"chat_to_account = ? AND my_account = ?",
					new String[] { nn(chatToAccount), nn(myAccount) });
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}
}

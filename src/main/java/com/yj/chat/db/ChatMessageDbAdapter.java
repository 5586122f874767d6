/*
 * Stores and reads chat messages for the current login. Inserts skip duplicates through the
 * table's unique key. Reads go through one SELECT that left-joins the attachments table, and
 * fromCursor maps its columns by position into ChatMessage and Attachment objects. The two
 * conversation reads that return history then mark the conversation read, both in the messages
 * table and in its unread count through ThreadsDbAdapter.
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yj.chat.Attachment;
import com.yj.chat.ChatMessage;
import com.yj.chat.CLog;
import com.yj.chat.JIDUtils;
import com.yj.chat.ui.ChatActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息表。每条消息属于一个登录用户（owner_uid）和一个对方账号（account = uid@域名）。
 * 读出消息（进入聊天界面）即把该会话标为已读。
 */
public class ChatMessageDbAdapter {
	/** 每页条数 */
	public static final int PAGE_SIZE = 15;

	private static ChatMessageDbAdapter sInstance;

	/**
	 * Column order is fixed: fromCursor reads positions 0 to 17 from the message and 18 to 26 from
	 * the attachment, so adding or moving a column here means shifting those indices. The join is
	 * on msg_id only.
	 */
	private static final String SELECT = "SELECT m.msg_id, m.msg_type, m.from_account, m.from_uid,"
			+ " m.from_user_name, m.to_uid, m.to_user_name, m.thread, m.body, m.time, m.status,"
			+ " m.inbound, m.duration, m.width, m.height, m.draw, m.file_name, m.file_size,"
			+ " a.msg_id, a.local_file_path, a.att_key, a.duration, a.width, a.height, a.draw,"
			+ " a.file_name, a.file_size"
			+ " FROM " + ChatDbHelper.T_MESSAGES + " m LEFT JOIN "
			+ ChatDbHelper.T_ATTACHMENTS + " a ON a.msg_id = m.msg_id";

	private ChatMessageDbAdapter() {
	}

	public static synchronized ChatMessageDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new ChatMessageDbAdapter();
		}
		return sInstance;
	}

	/**
	 * The writable handle is used for reads as well as writes.
	 */
	private SQLiteDatabase db() {
		return ChatDbHelper.getInstance().getWritableDatabase();
	}

	/** 保存一条消息（同一消息只存一次）；回执不保存 */
	public long insertChatMessage(ChatMessage msg) {
		// Messages of type received are not stored and return -1, just like a failed insert.
		if (msg == null
				|| msg.getMessageType() == ChatMessage.MESSAGE_TYPE.received) {
			return -1;
		}
		// owner_uid comes from the current login, so each account on the device sees only its own
		// messages; a missing uid is stored as "".
		String owner = SharedPreferenesManager.getCurrentLogin().getU_id();
		ContentValues cv = new ContentValues();
		cv.put("msg_id", msg.getMsgId());
		cv.put("owner_uid", owner == null ? "" : owner);
		// account is derived from thread through JIDUtils.formatUid, and every read in this class
		// filters on it.
		cv.put("account", JIDUtils.formatUid(msg.getThread()));
		cv.put("thread", msg.getThread());
		cv.put("msg_type", msg.getMessageType().name());
		cv.put("from_account", msg.getFrom());
		cv.put("from_uid", msg.getFromUid());
		cv.put("from_user_name", msg.getFromUserName());
		cv.put("to_uid", msg.getToUid());
		cv.put("to_user_name", msg.getToUserName());
		cv.put("body", msg.getBody());
		cv.put("time", msg.getTime());
		cv.put("status", msg.getMsgStatus());
		cv.put("inbound", msg.isInBound() ? 1 : 0);
		// 自己发的、或正开着与发送者的聊天界面时收到的，算已读
		boolean read = !msg.isInBound()
				|| ChatActivity.CHAT_TO_ACCOUNT.equals(msg.getFrom());
		cv.put("is_read", read ? 1 : 0);
		cv.put("duration", msg.getDuration());
		cv.put("width", msg.getWidth());
		cv.put("height", msg.getHeight());
		cv.put("draw", msg.getDraw());
		cv.put("file_name", msg.getFileName());
		cv.put("file_size", msg.getFileSize());
		try {
			// CONFLICT_IGNORE leaves an existing row with the same msg_id, to_uid and owner_uid
			// untouched and returns -1, so a repeated delivery does not overwrite status or read
			// state.
			return db().insertWithOnConflict(ChatDbHelper.T_MESSAGES, null,
					cv, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			CLog.e(e);
			return -1;
		}
	}

	/** 更新消息的状态（如送达回执后 status=100），body 非空时也更新 body */
	public int updateChatMessage(ChatMessage msg) {
		if (msg == null) {
			return 0;
		}
		ContentValues cv = new ContentValues();
		cv.put("status", msg.getMsgStatus());
		// Only a non-empty body overwrites the stored one, so a status-only update keeps the
		// existing text.
		if (msg.getBody().length() > 0) {
			cv.put("body", msg.getBody());
		}
		try {
			// Matches on msg_id and to_uid but not owner_uid; returns the number of rows changed,
			// or 0 on error.
			return db().update(ChatDbHelper.T_MESSAGES, cv,
					"msg_id = ? AND to_uid = ?",
					new String[] { msg.getMsgId(), msg.getToUid() });
		} catch (Exception e) {
			CLog.e(e);
			return 0;
		}
	}

	public int getUnreadChatMsgCount(String account, String myUid) {
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT COUNT(*) FROM "
					+ ChatDbHelper.T_MESSAGES
					+ " WHERE account = ? AND owner_uid = ? AND is_read = 0",
					new String[] { nn(account), nn(myUid) });
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			CLog.e(e);
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** 该会话全部未读消息（时间升序），读出后标为已读 */
	public List<ChatMessage> getAllUnReadChatMsgsOfAccount(String account,
			String myUid) {
		// Reads before markRead so the returned list still holds the messages that are about to be
		// flagged read.
		List<ChatMessage> list = query(SELECT
				+ " WHERE m.account = ? AND m.owner_uid = ? AND m.is_read = 0"
				+ " ORDER BY m.time ASC", new String[] { nn(account), nn(myUid) });
		markRead(account, myUid);
		return list;
	}

	/**
	 * 从最新一条往前数第 offset 条起的一页（时间降序），读出后该会话标为已读。
	 */
	public List<ChatMessage> getChatMsgsOfAccountOrderByTime(String account,
			int offset, String myUid) {
		// Pages back from the newest message: offset 0 gives the latest 15 and offset 15 gives the
		// 15 before them; a negative offset counts as 0.
		List<ChatMessage> list = query(SELECT
				+ " WHERE m.account = ? AND m.owner_uid = ?"
				+ " ORDER BY m.time DESC LIMIT ? OFFSET ?", new String[] {
				nn(account), nn(myUid), String.valueOf(PAGE_SIZE),
				String.valueOf(Math.max(0, offset)) });
		// Marks the whole conversation read, not only this page.
		markRead(account, myUid);
		return list;
	}

	/** 该会话的全部图片消息（时间升序），附件已填好 */
	public List<ChatMessage> getChatMsgsOfAccountOnlyImage(String account,
			String myUid) {
		// Unlike the other two reads, this one leaves read state unchanged.
		return query(SELECT
				+ " WHERE m.account = ? AND m.owner_uid = ? AND m.msg_type = ?"
				+ " ORDER BY m.time ASC", new String[] { nn(account),
				nn(myUid), ChatMessage.MESSAGE_TYPE.image.name() });
	}

	private void markRead(String account, String myUid) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			db().update(ChatDbHelper.T_MESSAGES, cv,
					"account = ? AND owner_uid = ? AND is_read = 0",
					new String[] { nn(account), nn(myUid) });
		} catch (Exception e) {
			CLog.e(e);
		}
		// Runs even when the update above fails; the conversation table is addressed with myUid
		// converted to account form by JIDUtils.formatUid.
		ThreadsDbAdapter.getInstance().clearUnreadCount(account,
				JIDUtils.formatUid(myUid));
	}

	/**
	 * Errors are logged and whatever was read so far is returned, so callers get an empty or
	 * partial list but never null.
	 */
	private List<ChatMessage> query(String sql, String[] args) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		Cursor c = null;
		try {
			c = db().rawQuery(sql, args);
			while (c.moveToNext()) {
				list.add(fromCursor(c));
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

	private static ChatMessage fromCursor(Cursor c) {
		ChatMessage m = new ChatMessage();
		m.setMsgId(c.getString(0));
		try {
			// An unknown or null type string makes valueOf throw, and the message then falls back
			// to text.
			m.setMessageType(ChatMessage.MESSAGE_TYPE.valueOf(c.getString(1)));
		} catch (Exception e) {
			m.setMessageType(ChatMessage.MESSAGE_TYPE.text);
		}
		m.setFrom(c.getString(2));
		m.setFromUid(c.getString(3));
		m.setFromUserName(c.getString(4));
		m.setToUid(c.getString(5));
		m.setToUserName(c.getString(6));
		m.setThread(c.getString(7));
		m.setBody(c.getString(8));
		m.setTime(c.getLong(9));
		m.setMsgStatus(c.getInt(10));
		m.setInBound(c.getInt(11) == 1);
		m.setDuration(c.getFloat(12));
		m.setWidth(c.getInt(13));
		m.setHeight(c.getInt(14));
		m.setDraw(c.getInt(15));
		m.setFileName(c.getString(16));
		m.setFileSize(c.getString(17));
		// With the LEFT JOIN, a.msg_id is null when the message has no attachment row, and then no
		// Attachment is set.
		if (!c.isNull(18)) {
			Attachment a = new Attachment();
			a.setMsgId(c.getString(18));
			// The attachment's type is copied from the message because att_type is not selected.
			a.setAttType(m.getMessageType());
			a.setLocalFilePath(c.getString(19));
			a.setAttKey(c.getString(20));
			a.setDuration(c.getFloat(21));
			a.setWidth(c.getInt(22));
			a.setHeight(c.getInt(23));
			a.setDraw(c.getInt(24));
			a.setFileName(c.getString(25));
			a.setFileSize(c.getString(26));
			m.setAttachment(a);
		}
		return m;
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}
}

/*
 * Opens the single SQLite database behind all chat storage and defines its schema. The adapters in
 * this package reach it through the package-private getInstance and the table-name constants. They
 * get readable or writable handles from it as they need them.
 */
package com.yj.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yj.chat.ChatApplication;
import com.yj.chat.GlobalData;

/**
 * 聊天数据库（消息、会话、附件、头像四张表），四个 DbAdapter 共用。
 */
public class ChatDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "yj_chat.db";
	/**
	 * Raising this version runs onUpgrade, which drops and recreates all four tables, so stored
	 * history is lost.
	 */
	private static final int DB_VERSION = 1;

	static final String T_MESSAGES = "chat_messages";
	static final String T_THREADS = "threads";
	static final String T_ATTACHMENTS = "attachments";
	static final String T_AVATARS = "avatars";

	private static ChatDbHelper sInstance;

	private ChatDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	static synchronized ChatDbHelper getInstance() {
		if (sInstance == null) {
			// Uses whichever global context is set, preferring GlobalData.sContext; the helper
			// keeps the application context, so it does not hold on to an Activity.
			Context ctx = GlobalData.sContext != null ? GlobalData.sContext
					: ChatApplication.mContext;
			sInstance = new ChatDbHelper(ctx.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every message row belongs to one logged-in owner_uid. The UNIQUE constraint on msg_id,
		// to_uid and owner_uid is what makes CONFLICT_IGNORE in ChatMessageDbAdapter skip repeated
		// copies of a message.
		db.execSQL("CREATE TABLE " + T_MESSAGES + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msg_id TEXT NOT NULL,"
				+ "owner_uid TEXT NOT NULL,"	// 当前登录用户 uid
				+ "account TEXT NOT NULL,"		// 对方账号 uid@域名
				+ "thread TEXT,"				// 对方 uid
				+ "msg_type TEXT,"
				+ "from_account TEXT,"
				+ "from_uid TEXT,"
				+ "from_user_name TEXT,"
				+ "to_uid TEXT,"
				+ "to_user_name TEXT,"
				+ "body TEXT,"
				+ "time INTEGER,"
				+ "status INTEGER DEFAULT 0,"
				+ "inbound INTEGER DEFAULT 0,"
				+ "is_read INTEGER DEFAULT 0,"
				+ "duration REAL DEFAULT 0,"
				+ "width INTEGER DEFAULT 0,"
				+ "height INTEGER DEFAULT 0,"
				+ "draw INTEGER DEFAULT 0,"
				+ "file_name TEXT,"
				+ "file_size TEXT,"
				+ "UNIQUE (msg_id, to_uid, owner_uid))");
		// The index matches the paging and unread queries, which filter on account and owner_uid
		// and sort by time.
		db.execSQL("CREATE INDEX idx_msg_account ON " + T_MESSAGES
				+ " (account, owner_uid, time)");
		// The unique pair allows only one conversation row for each partner account and local
		// account.
		db.execSQL("CREATE TABLE " + T_THREADS + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "chat_to_account TEXT NOT NULL,"
				+ "my_account TEXT NOT NULL,"
				+ "chat_to_user_name TEXT,"
				+ "last_msg_text TEXT,"
				+ "last_msg_time INTEGER,"
				+ "unread_count INTEGER DEFAULT 0,"
				+ "UNIQUE (chat_to_account, my_account))");
		// With msg_id as primary key, each message has at most one attachment, and
		// CONFLICT_REPLACE overwrites it.
		db.execSQL("CREATE TABLE " + T_ATTACHMENTS + " ("
				+ "msg_id TEXT PRIMARY KEY,"
				+ "att_type TEXT,"
				+ "local_file_path TEXT,"
				+ "att_key TEXT,"
				+ "duration REAL DEFAULT 0,"
				+ "width INTEGER DEFAULT 0,"
				+ "height INTEGER DEFAULT 0,"
				+ "draw INTEGER DEFAULT 0,"
				+ "file_name TEXT,"
				+ "file_size TEXT)");
		db.execSQL("CREATE TABLE " + T_AVATARS + " ("
				+ "uid TEXT PRIMARY KEY,"
				+ "avatar_qn TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + T_THREADS);
		db.execSQL("DROP TABLE IF EXISTS " + T_ATTACHMENTS);
		db.execSQL("DROP TABLE IF EXISTS " + T_AVATARS);
		onCreate(db);
	}
}

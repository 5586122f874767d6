/*
 * Singleton over the avatars table, with one row per uid. Rows are written with
 * replace-on-conflict and read by a parameterised lookup that reports a miss or an error as "".
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yj.chat.CLog;

/**
 * uid -> 头像 key（u_avatar_path_qn），聊天界面和会话列表用来显示对方头像。
 */
public class AvatarDbAdapter {
	private static AvatarDbAdapter sInstance;

	private AvatarDbAdapter() {
	}

	public static synchronized AvatarDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new AvatarDbAdapter();
		}
		return sInstance;
	}

	/** 保存（或覆盖）uid 的头像 */
	public long insertOrUpdateThread(String uid, String avatarQn) {
		if (TextUtils.isEmpty(uid)) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		// A null avatar is stored as "", so getAvatar does not have to tell null apart from
		// missing.
		cv.put("avatar_qn", avatarQn == null ? "" : avatarQn);
		try {
			// uid is the primary key, so saving again for the same uid replaces the old row
			// instead of adding another.
			return ChatDbHelper.getInstance().getWritableDatabase()
					.insertWithOnConflict(ChatDbHelper.T_AVATARS, null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			CLog.e(e);
			return -1;
		}
	}

	/** uid 的头像 key，没有时返回 "" */
	public String getAvatar(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return "";
		}
		Cursor c = null;
		try {
			c = ChatDbHelper.getInstance().getReadableDatabase().rawQuery(
					"SELECT avatar_qn FROM " + ChatDbHelper.T_AVATARS
							+ " WHERE uid = ?", new String[] { uid });
			// Reads only the first row; uid is unique, so there is at most one.
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} catch (Exception e) {
			CLog.e(e);
			return "";
		} finally {
			if (c != null) {
				// The cursor is closed in finally, so it is released on the normal return and on
				// errors as well.
				c.close();
			}
		}
	}
}

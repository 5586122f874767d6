/*
 * Process-wide singleton that writes Attachment rows into the attachments table, keyed by msg_id;
 * ChatMessageDbAdapter later joins these rows back onto their messages.
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yj.chat.Attachment;
import com.yj.chat.CLog;

/**
 * 附件表，按 msgId 一行；再次保存同一附件时覆盖（上传后补上 key）。
 */
public class AttachmentDbAdapter {
	private static AttachmentDbAdapter sInstance;

	private AttachmentDbAdapter() {
	}

	public static synchronized AttachmentDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new AttachmentDbAdapter();
		}
		return sInstance;
	}

	public long insertAttachment(Attachment att) {
		// msg_id is both the primary key and the join column, so an attachment without one is
		// rejected with -1.
		if (att == null || TextUtils.isEmpty(att.getMsgId())) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("msg_id", att.getMsgId());
		// A missing type is stored as ""; reads take the type from the message instead.
		cv.put("att_type", att.getAttType() == null ? "" : att.getAttType()
				.name());
		cv.put("local_file_path", att.getLocalFilePath());
		cv.put("att_key", att.getAttKey());
		cv.put("duration", att.getDuration());
		cv.put("width", att.getWidth());
		cv.put("height", att.getHeight());
		cv.put("draw", att.getDraw());
		cv.put("file_name", att.getFileName());
		cv.put("file_size", att.getFileSize());
		try {
			// CONFLICT_REPLACE deletes any existing row with the same msg_id and inserts this one,
			// so every column comes from this Attachment; the call returns the new row id or -1.
			return ChatDbHelper.getInstance().getWritableDatabase()
					.insertWithOnConflict(ChatDbHelper.T_ATTACHMENTS, null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			CLog.e(e);
			return -1;
		}
	}
}

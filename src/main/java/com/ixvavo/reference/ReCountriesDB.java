/*
 * Copies the countries database from the app assets into the app's database directory when it is
 * not there yet. The bytes are written to a .tmp file next to the target, and that file is renamed
 * to the database name only after the whole asset has been read. An interrupted copy is therefore
 * not left at the database path. Failures are logged and the temporary file is deleted.
 */
package com.ixvavo.reference;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 国家/地区区号数据库：首次启动时把 assets/countries.db 复制到应用的数据库目录
 */
public class ReCountriesDB {
	private static final String TAG = "ReCountriesDB";
	/** assets 中与数据库目录中的文件名 */
	public static final String DB_NAME = "countries.db";

	private Context context;

	public ReCountriesDB(Context context) {
		this.context = context;
	}

	/**
	 * 数据库不存在时从 assets 复制（已存在则不动）
	 */
	public void copy() {
		File dbFile = context.getDatabasePath(DB_NAME);
		// An existing zero-length file does not stop the copy.
		if (dbFile.exists() && dbFile.length() > 0) {
			return;
		}
		File dir = dbFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File tmp = new File(dbFile.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(DB_NAME);
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The stream is closed and set to null before the rename so the data is flushed and
			// finally does not close it a second time.
			out.close();
			out = null;
			if (!tmp.renameTo(dbFile)) {
				Log.e(TAG, "rename failed: " + dbFile);
				tmp.delete();
			}
		} catch (IOException e) {
			Log.e(TAG, "copy countries db failed", e);
			tmp.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Only close errors are swallowed. A null stream is skipped.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}

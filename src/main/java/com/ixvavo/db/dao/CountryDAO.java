/*
 * Returns the country codes flagged as top in the bundled countries database, keyed by code. If
 * the database file is missing, ReCountriesDB first copies it in from assets. The file is then
 * opened read-only for one query, and the cursor and database are closed before the map is
 * returned.
 */
package com.ixvavo.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixvavo.reference.ReCountriesDB;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取国家/地区区号（countries 表：code, name, is_top）
 */
public class CountryDAO {
	private static final String TAG = "CountryDAO";
	private Context context;

	public CountryDAO(Context context) {
		this.context = context;
	}

	/**
	 * 所有热门地区：区号 -> "(+区号)名称"，按表中顺序
	 */
	public Map<String, String> getAllTopLocalNum() {
		// LinkedHashMap keeps the rows in ORDER BY _id order for callers that show the list.
		Map<String, String> map = new LinkedHashMap<String, String>();
		File dbFile = context.getDatabasePath(ReCountriesDB.DB_NAME);
		if (!dbFile.exists()) {
			// 升级安装时可能还没复制
			new ReCountriesDB(context).copy();
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			c = db.rawQuery(
					"SELECT code, name FROM countries WHERE is_top = ? ORDER BY _id",
					new String[] { "1" });
			while (c.moveToNext()) {
				String code = c.getString(0);
				// A code repeated in later rows keeps the name from its first row, so two rows
				// with code 1 give one entry.
				if (!map.containsKey(code)) {
					map.put(code, "(+" + code + ")" + c.getString(1));
				}
			}
		} catch (SQLiteException e) {
			// After a failed open or query the map holds only the rows read before the error,
			// which may be none.
			Log.e(TAG, "read countries failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return map;
	}
}

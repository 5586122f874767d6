/*
 * Reads every image in the device media store and publishes them as FileModel entries in the
 * shared AppSingleton.listFileImgAll list, which the album picker groups by folder. A single
 * lazily created instance does the work. Each call builds a fresh list and assigns it only at the
 * end, so a reader never sees a half-filled list.
 */
package com.yj.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.yj.model.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台读取本机数据
 */
public class YJDataFetch {

	private static YJDataFetch instance;

	private YJDataFetch() {
	}

	/**
	 * Synchronized so two threads racing on the first call still get one instance.
	 */
	public static synchronized YJDataFetch getInstance() {
		if (instance == null) {
			instance = new YJDataFetch();
		}
		return instance;
	}

	/**
	 * 从媒体库读出全部图片放进 AppSingleton.listFileImgAll（file_name 为所在文件夹名，
	 * file_rotate 为旋转角度，file_id 为 "0" 未选中）。在后台线程调用。
	 */
	public void browseAlbum() {
		Context context = CommonAndroid.getAppContext();
		// Without an app context it returns early and leaves the previous list in place.
		if (context == null) {
			return;
		}
		List<FileModel> list = new ArrayList<FileModel>();
		Cursor cursor = null;
		try {
			// Results are ordered newest-modified first, and that order reaches the folder picker.
			// Column 0 is the file path and column 1 the orientation.
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.ORIENTATION },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Skips rows whose file is missing on disk, so the list holds only existing
					// files.
					if (path == null || !new File(path).exists()) {
						continue;
					}
					FileModel model = new FileModel();
					model.setfile_id("0");
					model.setfile_path(path);
					File parent = new File(path).getParentFile();
					model.setfile_name(parent == null ? "" : parent.getName());
					model.setfile_rotate(cursor.getInt(1));
					list.add(model);
				}
			}
		} catch (Exception e) {
			// After a failure the rows read so far are still published below.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Swaps in a new list object instead of filling the old one, so code holding the old
		// reference keeps an unchanged list.
		AppSingleton.listFileImgAll = list;
	}
}

/*
 * Lets the installer read downloaded update packages through content URIs built by uriFor. These
 * URIs carry only the file name. openFile resolves that name inside UpdateService.downloadDir and
 * opens the file read-only. query and insert return null, delete and update return 0, and every
 * URI reports the package-archive type.
 */
package com.ixvavo.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把 UpdateService 下载的安装包以 content:// 地址交给安装程序（7.0 起 file:// 不能交给其他应用）。
 * 不导出，只有收到授权的地址可读，且只读下载目录里的文件
 */
public class UpdateFileProvider extends ContentProvider {
	public static final String AUTHORITY = "com.ixvavo.update";
	public static final String APK_TYPE = "application/vnd.android.package-archive";

	/** 下载目录里 file 的地址 */
	public static Uri uriFor(File file) {
		return new Uri.Builder().scheme("content").authority(AUTHORITY)
				.appendPath(file.getName()).build();
	}

	@Override
	public boolean onCreate() {
		// There is nothing to set up, and returning true reports the provider as loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// 只取文件名，地址指不到下载目录以外
		File file = new File(UpdateService.downloadDir(getContext()),
				new File(uri.getLastPathSegment()).getName());
		// ParcelFileDescriptor.open throws FileNotFoundException when no file of that name exists.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return APK_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

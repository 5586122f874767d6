package com.yj.common;

import com.yj.model.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内共享的状态
 */
public class AppSingleton {
	/** 应用是否在前台（BaseActivity.onResume 置 true，按 Home 键置 false） */
	public static boolean isForeceground;
	/** 最近一条通知的来源：1 聊天，2 通知 */
	public static int isFromNotify;
	/** 未读通知数 */
	public static int unreadNoticeCount;
	public static boolean isClearCache;
	/** 本机相册里的全部图片（YJDataFetch.browseAlbum 填充），file_name 为所在文件夹名 */
	public static List<FileModel> listFileImgAll = new ArrayList<FileModel>();
	/** 选中待发送的图片 */
	public static List<FileModel> listFileImgSend = new ArrayList<FileModel>();
}

/*
 * MIME types for uploading chat attachments, and URL formats whose single %s takes the attachment
 * key, as in String.format(IMAGE_VIEW_URL, key).
 */
package com.yj.chat;

/**
 * 聊天附件上传/下载用到的常量。
 */
public class HttpConstants {
	/** 录音为 AMR 格式（见 CwChatWorker） */
	public static final String AUDIO_FILE_TYPE = "audio/amr";
	public static final String IMG_FILE_TYPE = "image/jpeg";

	/** 附件按上传返回的 key 下载；图片地址与 ImagesBrowse 一致，语音与文件按同样的规则（推测） */
	public static final String IMAGE_VIEW_URL = "http://api.imageservice.example/message_image/view/%s";
	public static final String SOUND_VIEW_URL = "http://api.imageservice.example/message_sound/view/%s";
	public static final String FILE_VIEW_URL = "http://api.imageservice.example/message_file/view/%s";
}

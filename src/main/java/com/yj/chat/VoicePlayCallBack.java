package com.yj.chat;

/**
 * 一条语音的播放任务：ChatAdapter 为每个语音气泡创建，CwChatWorker 播放它并在主线程通知开始/结束。
 */
public interface VoicePlayCallBack {
	/** 本地文件路径或下载地址 */
	String getAudioPath();

	void onPlayStart();

	void onPlayStop();
}

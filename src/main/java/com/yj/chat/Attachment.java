/*
 * Holds the attachment data of one voice, image or file message, keyed by msgId;
 * ChatMessage.generateAttachment fills it from the message's fields. String setters except
 * setMsgId turn null into an empty string, so those getters never return null. attType starts as
 * null.
 */
package com.yj.chat;

/**
 * 消息的附件（语音、图片、文件），按 msgId 与消息对应。
 */
public class Attachment {
	private String msgId = "";
	private ChatMessage.MESSAGE_TYPE attType;
	/** 本机文件路径，没有时为 "" */
	private String localFilePath = "";
	/** 上传后服务器返回的 key，下载地址由它拼出 */
	private String attKey = "";
	/** 语音时长，秒（一位小数） */
	private float duration;
	/**
	 * Width and height are copied from the message as they are and stay 0 when the sender gave
	 * none.
	 */
	private int width;
	private int height;
	/** 1 表示涂鸦 */
	private int draw;
	private String fileName = "";
	/** 字节数 */
	private String fileSize = "";

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public ChatMessage.MESSAGE_TYPE getAttType() {
		return attType;
	}

	public void setAttType(ChatMessage.MESSAGE_TYPE attType) {
		this.attType = attType;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath == null ? "" : localFilePath;
	}

	public String getAttKey() {
		return attKey;
	}

	public void setAttKey(String attKey) {
		// generateAttachment treats an empty key as unset and fills it from the message body, so
		// null is stored as "" to keep that test meaningful.
		this.attKey = attKey == null ? "" : attKey;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "" : fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize == null ? "" : fileSize;
	}
}

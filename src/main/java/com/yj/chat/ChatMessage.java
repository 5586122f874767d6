/*
 * Models one chat message, outgoing or received, with fields for addressing, body, status and the
 * media details that travel with it. Every String setter, and also setMessageType, replaces null
 * with a default ("" or text), so these getters never return null. getMsgKey joins msgId and toUid
 * into the key that MsgCacheManager uses to keep one entry per message. generateAttachment turns
 * the flat media fields into an Attachment, so it has to run after the type, body and those fields
 * are set.
 */
package com.yj.chat;

/**
 * 一条聊天消息。
 * <p>
 * thread 是对方的 uid（会话的键）；from 是发送者账号（uid@域名）。
 * 语音、图片、文件消息的 body 是上传后得到的 key，附件信息（时长、宽高、文件名…）随消息一起传输，
 * 接收方用 generateAttachment() 重建附件。
 */
public class ChatMessage {

	public enum MESSAGE_TYPE {
		/** 文字（含表情标签） */
		text,
		/** 语音 */
		sound,
		/** 图片 */
		image,
		/** 文件 */
		file,
		/** 推荐向导，body 为 IMGuideModel 的 JSON（或 uid） */
		guide,
		/** 推荐旅行，body 为含 mt_id 的 JSON（或 mt_id） */
		travel,
		/** 特价线路，body 为 IMItineraryModel 的 JSON（或 url） */
		itinerary,
		/** 系统消息，不进会话列表 */
		notice,
		/** 送达回执，msgId 为被确认的消息 */
		received
	}

	/** 送达 */
	public static final int STATUS_DELIVERED = 100;
	/** 未能发出 */
	public static final int STATUS_FAILED = -1;

	private String msgId = "";
	private MESSAGE_TYPE messageType = MESSAGE_TYPE.text;
	private String from = "";
	private String fromUid = "";
	private String fromUserName = "";
	private String toUid = "";
	private String toUserName = "";
	private String thread = "";
	private String body = "";
	/** 毫秒 */
	private long time;
	/**
	 * Starts at 0, which is neither STATUS_DELIVERED nor STATUS_FAILED.
	 */
	private int msgStatus;
	/**
	 * True for received messages; ChatMessageBuilder sets it to false for messages being sent.
	 */
	private boolean inBound;
	/**
	 * Defaults to true, so a message counts as uploaded unless a caller marks it as pending.
	 */
	private boolean isUpload = true;
	/**
	 * The fields from duration to fileSize mirror Attachment; generateAttachment copies them only
	 * when it builds a new one.
	 */
	private float duration;
	private int width;
	private int height;
	private int draw;
	private String fileName = "";
	private String fileSize = "";
	private Attachment attachment;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId == null ? "" : msgId;
	}

	/** 消息在缓存中的键：msgId_toUid（与送达回执的查找一致） */
	public String getMsgKey() {
		// For example, msgId "ab12" sent to uid "42" gives "ab12_42", so the same id sent to
		// different recipients gives different keys.
		return msgId + "_" + toUid;
	}

	public MESSAGE_TYPE getMessageType() {
		return messageType;
	}

	public void setMessageType(MESSAGE_TYPE messageType) {
		this.messageType = messageType == null ? MESSAGE_TYPE.text
				: messageType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from == null ? "" : from;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid == null ? "" : fromUid;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName == null ? "" : fromUserName;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid == null ? "" : toUid;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName == null ? "" : toUserName;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread == null ? "" : thread;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body == null ? "" : body;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public boolean isInBound() {
		return inBound;
	}

	public void setInBound(boolean inBound) {
		this.inBound = inBound;
	}

	/** 附件是否已上传完成（未上传的消息只在界面显示，尚未发出） */
	public boolean isUpload() {
		return isUpload;
	}

	public void setIsUpload(boolean isUpload) {
		this.isUpload = isUpload;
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

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * 语音、图片、文件消息：按消息字段生成附件（已有附件时补上 key 等字段）。其他类型没有附件。
	 */
	public void generateAttachment() {
		// Only the three media types get an attachment. Text, guide, travel, itinerary, notice and
		// received messages return here and leave any existing attachment as it is.
		if (messageType != MESSAGE_TYPE.sound
				&& messageType != MESSAGE_TYPE.image
				&& messageType != MESSAGE_TYPE.file) {
			return;
		}
		Attachment att = attachment;
		// An existing attachment keeps its own duration, size and file fields; the message's flat
		// fields are used only when building a new one.
		if (att == null) {
			att = new Attachment();
			att.setDuration(duration);
			att.setWidth(width);
			att.setHeight(height);
			att.setDraw(draw);
			att.setFileName(fileName);
			att.setFileSize(fileSize);
			attachment = att;
		}
		att.setMsgId(msgId);
		att.setAttType(messageType);
		// For media messages the body holds the upload key. It becomes the attachment key only
		// when none is set, so a key already stored on the attachment wins.
		if ("".equals(att.getAttKey())) {
			att.setAttKey(body);
		}
	}

	@Override
	public String toString() {
		// Lists the main fields for logging; the attachment and the media fields are left out.
		return "ChatMessage{msgId=" + msgId + ", type=" + messageType
				+ ", from=" + from + ", fromUid=" + fromUid + ", toUid="
				+ toUid + ", thread=" + thread + ", inBound=" + inBound
				+ ", status=" + msgStatus + ", time=" + time + ", body="
				+ body + "}";
	}
}
